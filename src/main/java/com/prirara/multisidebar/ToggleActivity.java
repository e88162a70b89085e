/*
 * Sends the PKG_THIS ".TOGGLE" broadcast and calls finish inside onCreate, so the activity closes
 * at once without setting any layout.
 */
package com.prirara.multisidebar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Activity to toggle the service
 * 
 */
public class ToggleActivity extends Activity {

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		sendBroadcast(new Intent(Common.PKG_THIS + ".TOGGLE"));
		super.onCreate(savedInstanceState);
		finish();
	}

}
