/*
 * Lets the user pick a language from the language_entries array and stores its index as "language"
 * in "main_pref". showChoiceDialog saves the choice on every tap, and OK starts ChooseListActivity
 * and then ends the process, so the next launch reads the new value. getCurrentLanguage reads the
 * same index back as a display name.
 */
package com.prirara.multisidebar;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.prirara.touch.ChooseListActivity;
import com.prirara.touch.R;

public class LanguageChoice {
	
	private static final String TAG = "LanguageChoice";
	public static void showChoiceDialog(final Context context){
		Log.i(TAG,"showChoiceDialog");
		String[] langs = context.getResources().getStringArray(R.array.language_entries);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.str_setting_language );
		final SharedPreferences languagePre = context.getSharedPreferences("main_pref", Context.MODE_PRIVATE);
		
		int currentChoice = languagePre.getInt("language", 0);
		builder.setSingleChoiceItems(langs, currentChoice, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saved at once on selection, so closing the dialog without pressing OK still
				// keeps the change.
				languagePre.edit().putInt("language", which).commit();
			}
		});
		
		builder.setPositiveButton(R.string.update_new_notice_ok, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				intent.setClass(context, ChooseListActivity.class);
				context.startActivity(intent);
				System.exit(0);
			}
		});
		
		builder.show();
		
	}
	
	public static String getCurrentLanguage(final Context context){
		String[] langs = context.getResources().getStringArray(R.array.language_entries);
		SharedPreferences languagePre = context.getSharedPreferences("main_pref", Context.MODE_PRIVATE);
		int currentChoice = languagePre.getInt("language", 0);
		// Index 0 and out-of-range values both give str_language_en; for example, a stored 2 with
		// a three-entry array returns langs[2].
		return (currentChoice > 0 && currentChoice < langs.length) ? langs[currentChoice]:context.getResources().getString( R.string.str_language_en );
	}
}
