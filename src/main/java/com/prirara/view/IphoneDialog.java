/*
 * A title-less dialog built from one layout, holding a title, a content text and one confirm
 * button. Clicking the button passes this dialog to the listener set through
 * setOnAffirmClickListener. With no listener the click does nothing, and the dialog never
 * dismisses itself, so the listener has to do that.
 */
package com.prirara.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prirara.touch.R;

/**
 * Dialog with a title, a content and one confirm button that hands the dialog to its listener
 */
public class IphoneDialog extends Dialog {
	private OnDialogConfirmListener mListener;

	public IphoneDialog(Context context, String title, String content, String confirm) {
		super(context);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.iphone_dialog);
		((TextView) findViewById(R.id.iphone_dialog_title)).setText(title);
		((TextView) findViewById(R.id.iphone_dialog_content)).setText(content);
		Button confirmBtn = (Button) findViewById(R.id.iphone_dialog_confirm);
		confirmBtn.setText(confirm);
		confirmBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mListener != null) {
					mListener.onDialogConfir(IphoneDialog.this);
				}
			}
		});
	}

	public void setOnAffirmClickListener(OnDialogConfirmListener listener) {
		// Replaces any earlier listener; the click reads the field each time, so setting it after
		// construction works.
		mListener = listener;
	}
}
