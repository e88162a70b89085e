/*
 * Shows a one-button IphoneDialog built from the app name and activation string resources, and
 * attaches the confirm listener when one is given.
 */
package com.prirara.multisidebar;

import android.content.Context;
import android.util.Log;

import com.prirara.touch.R;
import com.prirara.view.IphoneDialog;
import com.prirara.view.OnDialogConfirmListener;

public class DialogHelper {
	public static void showActivitionDialog(Context context,OnDialogConfirmListener onConfirmListener){
		try {
			String title = context.getResources().getString(R.string.app_name);
			String content = context.getResources().getString(R.string.dialog_activition_content);
			String confirm = context.getResources().getString(R.string.dialog_activition_confirm);
			IphoneDialog dlg = new IphoneDialog(context, title, content, confirm);
			if(onConfirmListener != null){
				dlg.setOnAffirmClickListener(onConfirmListener);
			}
			dlg.show();
		} catch (Exception e) {
			// Any failure while loading resources or showing the dialog is logged and swallowed,
			// so the caller gets no error and no dialog.
			Log.d("\u00e9\u201d\u2122\u00e8\u00af\u00af", e.toString());
			e.printStackTrace();
		}
	}
}
