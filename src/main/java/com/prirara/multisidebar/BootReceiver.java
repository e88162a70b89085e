/*
 * Starts SidebarService whenever a broadcast arrives, unless the user turned off "start_on_boot"
 * in the "main_pref" preferences. The intent's action is not checked, so every broadcast routed
 * here is handled the same way.
 */
package com.prirara.multisidebar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.prirara.multisidebar.sidebar.SidebarService;

/**
 * Class used to receive message when some events happen, so we can start our service or do what ever
 * 
 */
public class BootReceiver extends BroadcastReceiver {

    /*
     * (non-Javadoc)
     * @see android.content.BroadcastReceiver#onReceive(android.content.Context, android.content.Intent)
     */
    @Override
    public void onReceive(Context context, Intent i) {
        // get the settings
        SharedPreferences settingsUI = context.getSharedPreferences("main_pref", Context.MODE_PRIVATE);

        // should we start on boot
        boolean boot = settingsUI.getBoolean("start_on_boot", true);
        // A missing key counts as true, so the service starts by default.
        if (boot) {
            // start service
            Intent intent = new Intent(context, SidebarService.class);
            context.startService(intent);
        }
    }
}
