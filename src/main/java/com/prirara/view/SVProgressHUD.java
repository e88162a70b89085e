/*
 * Adds or removes one centered ProgressBar on top of an activity's content frame. The spinner is
 * found again by its tag, so show and dismiss need no stored reference.
 */
package com.prirara.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Spinner laid over an activity's own content, in the activity's window, so dialogs stay above it
 */
public class SVProgressHUD {
	private static final String TAG = "SVProgressHUD";

	public static void show(Context context) {
		// The context must be an Activity; the content view is a FrameLayout, and the layout
		// params below rely on that for centering.
		ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		// Checking the tag first means repeated show calls still add only one spinner.
		if (content.findViewWithTag(TAG) == null) {
			ProgressBar spinner = new ProgressBar(context);
			spinner.setTag(TAG);
			content.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public static void dismiss(Context context) {
		ViewGroup content = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);
		View spinner = content.findViewWithTag(TAG);
		// dismiss with no spinner showing does nothing.
		if (spinner != null) {
			content.removeView(spinner);
		}
	}
}
