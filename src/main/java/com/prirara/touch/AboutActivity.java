/*
 * Shows the about screen, with the installed version name appended directly to a localized label;
 * when the name cannot be read, nothing follows the label.
 */
package com.prirara.touch;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.prirara.multisidebar.UpdateApk;

public class AboutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		((TextView) findViewById(R.id.about_version)).setText(getResources().getString(R.string.update_current_version)
				+ UpdateApk.getInstance(this).getCurrentVersionName());
	}
}
