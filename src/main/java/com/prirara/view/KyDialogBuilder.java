/*
 * Wraps a title-less Dialog built from one layout and fills in its title, message and buttons.
 * Each setter writes straight into the dialog's views, so the calls may come in any order before
 * show, and a second call overwrites the earlier text and listener. A button becomes visible only
 * through setButton, while the divider between the buttons is set by setPositiveButton alone.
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
 * Dialog with a title, a message and one or two buttons; a button that is not set is not shown
 */
public class KyDialogBuilder {
	private Dialog mDialog;

	public KyDialogBuilder(Context context) {
		mDialog = new Dialog(context);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The layout must contain every id used below, or findViewById returns null and the
		// setters throw.
		mDialog.setContentView(R.layout.ky_dialog);
	}

	public void setTitle(String title) {
		((TextView) mDialog.findViewById(R.id.ky_dialog_title)).setText(title);
	}

	public void setMessage(String message) {
		((TextView) mDialog.findViewById(R.id.ky_dialog_message)).setText(message);
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {
		setButton(R.id.ky_dialog_negative, text, listener);
	}

	/**
	 * @param withDivider true where a negative button stands beside this one
	 */
	public void setPositiveButton(boolean withDivider, String text, View.OnClickListener listener) {
		setButton(R.id.ky_dialog_positive, text, listener);
		mDialog.findViewById(R.id.ky_dialog_divider).setVisibility(withDivider ? View.VISIBLE : View.GONE);
	}

	/**
	 * The button is shown even with a null listener; clicking never dismisses the dialog unless
	 * the listener calls dismiss.
	 */
	private void setButton(int id, String text, View.OnClickListener listener) {
		Button button = (Button) mDialog.findViewById(id);
		button.setText(text);
		button.setOnClickListener(listener);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * @param alpha 0-255, the alpha of the dialog's background
	 */
	public void setBackgroundAlpha(int alpha) {
		// mutate gives this view its own drawable state, so the alpha does not spread to other
		// views that share the same background resource.
		mDialog.findViewById(R.id.ky_dialog_root).getBackground().mutate().setAlpha(alpha);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
