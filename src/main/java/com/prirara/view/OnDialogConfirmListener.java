/*
 * Callback for IphoneDialog's confirm button; it receives the dialog that was confirmed.
 */
package com.prirara.view;

import android.app.Dialog;

public interface OnDialogConfirmListener {
	public void onDialogConfir(Dialog dialog);
}
