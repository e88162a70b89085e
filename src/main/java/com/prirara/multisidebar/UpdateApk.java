/*
 * Compares the installed version name with the one an update server reports, and then either
 * toasts that the app is current or shows a dialog that opens the download link. getInstance keeps
 * one shared object but replaces its context on every call, so each method works with whichever
 * context was passed last. checkVersion captures that context when it is called, and the
 * asynchronous reply shows its toast or dialog through it.
 */
package com.prirara.multisidebar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.widget.Toast;

import com.prirara.touch.R;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the installed version and asks the update server for the newest one
 */
public class UpdateApk {
	/**
	 * Queried with a GET; the reply must be a JSON object with a "version" string and, when that
	 * differs from the installed one, a "url" string.
	 */
	public static String URL = "http://update.example/update/version";

	private static UpdateApk sInstance;
	private Context mContext;

	public static UpdateApk getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new UpdateApk();
		}
		sInstance.mContext = context;
		return sInstance;
	}

	/**
	 * Returns an empty string when the package manager cannot find this app's own package, so any
	 * non-empty server version then counts as different.
	 */
	public String getCurrentVersionName() {
		try {
			return mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public void checkVersion() {
		final Context context = mContext;
		new FinalHttp().get(URL, new AjaxCallBack<String>() {
			@Override
			public void onSuccess(String t) {
				try {
					JSONObject answer = new JSONObject(t);
					String version = answer.getString("version");
					// Any difference counts as a new version, not only a higher one: a server
					// "1.0" against an installed "2.0" still offers an update, while equal strings
					// give the up-to-date toast.
					if (version.equals(getCurrentVersionName())) {
						Toast.makeText(context, R.string.update_newest, Toast.LENGTH_SHORT).show();
					} else {
						showNewVersion(context, version, answer.getString("url"));
					}
				} catch (JSONException e) {
					// A reply that is not JSON, or that lacks a key, is reported like a network
					// failure, with error number 0.
					onFailure(e, 0, e.toString());
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				Toast.makeText(context, R.string.update_check_fail, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void showNewVersion(final Context context, String version, final String url) {
		new AlertDialog.Builder(context)
				.setMessage(context.getString(R.string.update_new_notice, version))
				.setPositiveButton(R.string.update_new_notice_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				})
				.show();
	}
}
