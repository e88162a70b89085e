/*
 * Acts as a splash screen that also gates entry on a device activation check. onCreate seeds a
 * default app list on first run, and then checks the device ID through ParseHandle unless the
 * imei_legitimate flag in main_pref already equals CHECK_OK. Results arrive through the
 * checkSuccess and checkFailure callbacks. After the fade-in animation plus half a second, an
 * already activated device goes straight to ChooseListActivity, while a check that is still
 * running shows a progress indicator. Success stores the flag and shows a confirmation dialog that
 * leads home; rejection or no network shows a dialog that can only close the activity, and failure
 * offers a retry.
 */
package com.prirara.touch;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Toast;

import com.prirara.ParseHttp.ParseHandle;
import com.prirara.multisidebar.DialogHelper;
import com.prirara.multisidebar.Util;
import com.prirara.view.KyDialogBuilder;
import com.prirara.view.OnDialogConfirmListener;
import com.prirara.view.SVProgressHUD;

public class welcomeActivity extends Activity implements ParseHandle.Listener {
	private Handler mHandler = new Handler();
	private SharedPreferences mPref;
	private SharedPreferences mAppPref;
	/**
	 * Value stored under imei_legitimate once a device passes; any other value, including the
	 * empty default, triggers a new check.
	 */
	private static final String CHECK_OK = "1";
	/**
	 * Compared with the product of the display width and height in checkPhone.
	 */
	private static final int SCREEN_SIZE = 409920;
	private int mValue;
	private ParseHandle mParseHandle;
	/**
	 * Copy of the stored flag read in onCreate. checkSuccess does not update it, so the delayed
	 * runnable decides only from the value at startup.
	 */
	private String isCheck = null;
	/**
	 * True while a ParseHandle check is outstanding; both callbacks clear it, and the delayed
	 * runnable reads it to decide whether to show progress.
	 */
	private boolean isChecking = false;
    private String name;
    private String pwd;

    /**
     * Packages seeded into apps_pref on first run, each keyed by package name with its index in
     * this array as the value; packages that are not installed are skipped.
     */
    private String[] appList = {
    		"com.android.music",
    		"com.android.email",
    		"com.google.android.gm",
    		"com.android.providers.downloads.ui",
    		"com.mediatek.filemanager",
    		"com.android.fmradio",
    		"com.google.android.youtube"
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View view = View.inflate(this, R.layout.start_activity, null);
		setContentView(view);
		mParseHandle = new ParseHandle();
		mParseHandle.setChangeListener(this);

		mPref = getSharedPreferences("main_pref", 0);
		mAppPref = getSharedPreferences("apps_pref", 0);
		isCheck = mPref.getString("imei_legitimate", "");
		isCheck = mPref.getString("imei_legitimate", "");
		// The first-run toast appears only once, because showNetInfo sets first_entry to true.
		if (!mPref.getBoolean("first_entry", false)) {
			showNetInfo();
		}

		initDefaultList();

		Log.i("xiwanli", "xiwanli---parse-----check---isCheck == " + isCheck);
		// isCheck is never null here because getString was given an empty default, so both a blank
		// flag and "0" lead to a check.
		if (isCheck != null && !isCheck.equals(CHECK_OK)) {
			Log.i("xiwanli", "xiwanli---parse-----check---isCheck imei== ");
			checkIMEI();
		}

		Animation scale = AnimationUtils.loadAnimation(this, R.anim.alpha);
		view.startAnimation(scale);
		scale.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				// Waits a further 500 ms after the animation. If the check is still pending, the
				// progress indicator is shown; if it has already finished, the callback's dialog
				// is left alone and the app does not navigate home.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (isCheck != null && !isCheck.equals(CHECK_OK)) {
							if (isChecking) {
								showProgress();
							}
						} else {
							goHome();// home activity
						}
					}
				}, 500);
			}
		});
	}
	private void initDefaultList(){
		// Any existing entry means the list was already seeded, so it is kept as is; an empty
		// store is seeded again.
		int len = mAppPref.getAll().size();
		if (len > 0) {
			return;
		}
		SharedPreferences.Editor editor = mAppPref.edit().clear();
		for(int i = 0; i < appList.length; i++){
			if(checkApplication(appList[i])){
				editor.putInt(appList[i], i);
			}
		}

		// Commits synchronously, so the values are written before Util.refreshService is called.
		editor.commit();
		Util.refreshService(this);
	}

	/**
	 * Reports whether the package manager knows the package; GET_UNINSTALLED_PACKAGES also matches
	 * packages that were uninstalled but kept their data.
	 */
	public boolean checkApplication(String pkgName) {
		if (pkgName == null)
			return false;
		try {
			getPackageManager().getApplicationInfo(pkgName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true; // 存在
		} catch (NameNotFoundException e) {
			return false; // 不存在
		}
	}

	/**
	 * The network is tested before the device ID. With no network, or with a null ID, a quit-only
	 * dialog is shown and no check starts; isChecking is set just before the ID is handed to
	 * ParseHandle.
	 */
	private void checkIMEI() {
		TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String imei = mTelephonyMgr.getDeviceId();
		if (!checkNetwork()) {
			showQuitError(getResources().getString(R.string.str_no_internet_notice));
 		} else if (imei != null){
			isChecking = true;
			mParseHandle.check(imei);
		} else {
			showQuitError(getResources().getString(R.string.str_activate_notice));
		}
	}

	/**
	 * Returns true only when an active network exists, reports itself connected and has state
	 * CONNECTED; a missing ConnectivityManager gives false.
	 */
	public boolean checkNetwork() {
		Context context = getApplicationContext();
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
		} else {
			NetworkInfo network = manager.getActiveNetworkInfo();
			if (network != null && network.isConnected()) {
				State state = network.getState();
				if (state == State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Starts from true, so a model name containing the first tested substring always passes. For
	 * other models, only the listed model substrings give true, and the all-capitals variant also
	 * needs width*height to equal SCREEN_SIZE.
	 */
	private boolean checkPhone() {
		boolean bMatch = false;
		boolean result = true;
		String phoneName = Build.MODEL;
		WindowManager wm = getWindowManager();
		int width = wm.getDefaultDisplay().getWidth();
		int height = wm.getDefaultDisplay().getHeight();
		Log.i("xiwanli", "xiwanli--getphone==" + phoneName + " width=" + width + " height==" + height);
		if (!phoneName.contains("DOOV")) {
			if ((width * height) == SCREEN_SIZE) {
				bMatch = true;
			} else {
				bMatch = false;
			}
			if (phoneName.contains("Panasonic_T50")) {
				result = true;
			} else if (phoneName.contains("magic")) {
				result = true;
			} else if (phoneName.contains("Magic")) {
				result = true;
			} else if (phoneName.contains("MAGIC") && bMatch) {
				result = true;
			} else {
				result = false;
			}
		}
		return result;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * finish removes the splash screen from the back stack, so pressing Back from the home list
	 * does not return here.
	 */
	private void goHome() {
		Intent intent = new Intent(welcomeActivity.this,
				ChooseListActivity.class);
		startActivity(intent);
		finish();
	}

	private void showProgress() {
		SVProgressHUD.show(this);
	}

	private void hideProgress() {
		SVProgressHUD.dismiss(this);
	}

	private void showNetInfo() {
		Toast.makeText(this, getResources().getString(R.string.str_first_notice), Toast.LENGTH_LONG).show();
		Editor editor = mPref.edit();
		editor.putBoolean("first_entry", true);
		editor.commit();
	}

	@Override
	public void checkSuccess(String name) {
		isChecking = false;
		hideProgress();
		Log.i("xiwanli", "xiwanli---parse----checkSuccess---="+ name + " checkPhone==" + checkPhone());
		if (name != null && (name.trim()).equalsIgnoreCase((CHECK_OK.trim()))) {
			Log.i("xiwanli", "xiwanli---parse----checkSuccess---22222222222="+ name);
 			Editor editor = mPref.edit();
 			editor.putString("imei_legitimate", CHECK_OK);
 			editor.commit();
			showDialogForPer();
		} else {
			Log.i("xiwanli", "xiwanli---parse----checkSuccess---3333333="+ name);
			Editor editor = mPref.edit();
			editor.putString("imei_legitimate", "0");
			editor.commit();
			showQuitError(getResources().getString(R.string.str_activate_notice));
		}
	}

	 /**
	  * Home opens only after the user confirms the activation dialog.
	  */
	 public void showDialogForPer() {
			DialogHelper.showActivitionDialog(this, new OnDialogConfirmListener() {

				@Override
				public void onDialogConfir(Dialog dialog) {
					goHome();
					dialog.dismiss();
				}
			});
	 }

	@Override
	public void checkFailure() {
		isChecking = false;
		hideProgress();
		Log.i("xiwanli", "xiwanli---parse----checkFailure---");
		showQuitwithActivate(getResources().getString(R.string.str_not_activate_notcie));
	}

	/**
	 * The single button dismisses the dialog and finishes the activity, so the user cannot get
	 * past this screen from here.
	 */
	public void showQuitError(String info) {
		final KyDialogBuilder builder = new KyDialogBuilder(welcomeActivity.this);
		builder.setTitle(getResources().getString(R.string.str_activate_app));
		builder.setMessage(info);
		builder.setPositiveButton(false, getResources().getString(R.string.str_cancel), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
				finish();
			}
		});
		builder.setBackgroundAlpha(160);
		builder.show();
	}

	/**
	 * Two-button variant: activate dismisses the dialog and retries checkIMEI, while cancel closes
	 * the activity.
	 */
	public void showQuitwithActivate(String info) {
		final KyDialogBuilder builder = new KyDialogBuilder(welcomeActivity.this);
		builder.setTitle(getResources().getString(R.string.str_activate_app));
		builder.setMessage(info);
		builder.setNegativeButton(getResources().getString(R.string.str_activate), new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				builder.dismiss();
				checkIMEI();
			}
		});
		builder.setPositiveButton(true, getResources().getString(R.string.str_cancel), new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				builder.dismiss();
				finish();
			}
		});
		builder.setBackgroundAlpha(160);
		builder.show();
	}
}
