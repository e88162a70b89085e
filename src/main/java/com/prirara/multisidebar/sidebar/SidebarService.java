/*
 * Runs a floating vertical strip of app icons as its own overlay window. onCreate adds an empty
 * strip to the window manager and registers for a toggle broadcast that hides or shows it. Each
 * onStartCommand rereads the side from main_pref and the apps from apps_pref, rebuilds the icons
 * and reapplies the layout, so a plain startService refreshes a bar that is already running.
 * onDestroy undoes both registrations. The static isRunning flag lets other code see whether the
 * bar exists without binding to the service.
 */
package com.prirara.multisidebar.sidebar;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.IBinder;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.prirara.multisidebar.Common;
import com.prirara.multisidebar.Util;
import com.prirara.touch.R;

import java.util.Map;

/**
 * Shows the chosen apps in a window of its own on the screen's left or right edge
 */
public class SidebarService extends Service {

	/**
	 * Set to true in onCreate and to false in onDestroy; shared process-wide and read by
	 * Util.refreshService.
	 */
	public static boolean isRunning = false;

	private WindowManager mWindowManager;
	private WindowManager.LayoutParams mParams;
	private LinearLayout mBar;

	/**
	 * Each broadcast flips the strip between VISIBLE and GONE; the window stays added either way.
	 */
	private final BroadcastReceiver mToggleReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mBar.setVisibility(mBar.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	};

	public static void stopSidebar(Context context) {
		context.stopService(new Intent(context, SidebarService.class));
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate() {
		super.onCreate();
		isRunning = true;
		mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		mBar = new LinearLayout(this);
		mBar.setOrientation(LinearLayout.VERTICAL);
		// WRAP_CONTENT sizes the window to the icons, and FLAG_NOT_FOCUSABLE keeps key input with
		// whatever is underneath. From API 26 a window drawn over other apps must be
		// TYPE_APPLICATION_OVERLAY; earlier versions use TYPE_PHONE.
		mParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= 26 ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
						: WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		mWindowManager.addView(mBar, mParams);
		IntentFilter filter = new IntentFilter(Common.PKG_THIS + ".TOGGLE");
		if (Build.VERSION.SDK_INT >= 26) {
			// From API 26 the overload of registerReceiver that takes flags is used, which marks
			// the receiver as not exported.
			registerReceiver(mToggleReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mToggleReceiver, filter);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Any stored value other than "right", a missing one included, puts the bar on the left.
		String position = getSharedPreferences("main_pref", MODE_PRIVATE).getString("sidebar_position", "left");
		mParams.gravity = ("right".equals(position) ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL;
		loadApps();
		// Applies the new gravity after the icons have already been replaced, so one layout pass
		// shows both changes.
		mWindowManager.updateViewLayout(mBar, mParams);
		// START_STICKY asks the system to recreate the service after it is killed; the intent may
		// then be null, and this method never reads it.
		return START_STICKY;
	}

	@SuppressWarnings("unchecked")
	private void loadApps() {
		SharedPreferences appsPref = getSharedPreferences("apps_pref", MODE_PRIVATE);
		// getAll returns every key in the file; the unchecked cast assumes each value is an
		// Integer position.
		Map<String, Integer> apps = (Map<String, Integer>) appsPref.getAll();
		// Each icon is a square of this dimension, in pixels.
		int size = getResources().getDimensionPixelSize(R.dimen.image_gridview_width);
		final PackageManager pm = getPackageManager();
		mBar.removeAllViews();
		for (final String pkg : Util.sortByPosition(apps)) {
			ImageView icon = new ImageView(this);
			try {
				icon.setImageDrawable(pm.getApplicationIcon(pkg));
			} catch (PackageManager.NameNotFoundException e) {
				// A package that is no longer installed is skipped, so the bar can show fewer
				// icons than apps_pref has entries.
				continue;
			}
			icon.setTag(pkg);
			icon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The launch intent is looked up at tap time; if the package has no launcher
					// entry any more, the tap does nothing.
					Intent launch = pm.getLaunchIntentForPackage(pkg);
					if (launch != null) {
						// A service has no task of its own, so starting an activity from it needs
						// FLAG_ACTIVITY_NEW_TASK.
						startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
					}
				}
			});
			mBar.addView(icon, new LinearLayout.LayoutParams(size, size));
		}
	}

	@Override
	public void onDestroy() {
		// Unregisters the receiver before removing the window, the reverse of the order used in
		// onCreate.
		unregisterReceiver(mToggleReceiver);
		mWindowManager.removeView(mBar);
		isRunning = false;
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only ever started, never bound.
		return null;
	}
}
