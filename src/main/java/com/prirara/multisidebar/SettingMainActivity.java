/*
 * Hosts the settings screen, backed by the "main_pref" file and R.xml.main_pref. Changing
 * "keep_app_bg" or "sidebar_position" starts the sidebar when the new value is true and then asks
 * Util to refresh the service. onPreferenceClick opens the about and feedback screens, the version
 * check or the language dialog. An options menu item reads SidebarService.isRunning to stop or
 * start the service, and its icon shows the action the next tap will take.
 */
package com.prirara.multisidebar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.prirara.multisidebar.sidebar.SidebarService;
import com.prirara.touch.AboutActivity;
import com.prirara.touch.FeedbackActivity;
import com.prirara.touch.R;

/**
 * Class used to handle the settings screen
 *
 */
public class SettingMainActivity extends PreferenceActivity implements  OnPreferenceClickListener,
OnPreferenceChangeListener  {

    /**
     * Item id of the single menu entry; onOptionsItemSelected matches on it.
     */
    public static final int MENU_TOGGLE = Menu.FIRST;
    /**
     * Listener that starts the sidebar when enabled and refreshes the service
     */
    final OnPreferenceChangeListener sRefreshChangeListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
        	
        	Log.i("devtag","devtag--services---newValue =="+newValue);
        	// Only a Boolean true starts the service; any non-Boolean value goes straight to the
        	// refresh.
        	if(newValue instanceof Boolean){
				if((Boolean)newValue){
					startSlider();
				}
			}
        	// Called on every change, after any start request.
        	Util.refreshService(SettingMainActivity.this.getActivity());
            return true;
        }
    };

    final OnPreferenceChangeListener sResetChangeListener = new OnPreferenceChangeListener() {
        @Override
        public boolean onPreferenceChange(final Preference preference, final Object newValue) {
            Util.resetService(SettingMainActivity.this.getActivity());
            return true;
        }
    };


    /*
     * (non-Javadoc)
     * @see android.preference.PreferenceActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// this load the preferences from the XML file
    	requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        // The custom title feature has to be requested before content is added, so it comes before
        // super.onCreate and addPreferencesFromResource.
        super.onCreate(savedInstanceState);
        // Pointing the manager at "main_pref" before loading the XML makes these preferences read
        // and write the same file that BootReceiver and LanguageChoice use.
        getPreferenceManager().setSharedPreferencesName("main_pref");
        addPreferencesFromResource(R.xml.main_pref);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.setting_title);
        // Shows the installed version name under the update entry. Every key looked up here must
        // exist in main_pref.xml, or findPreference returns null and onCreate throws.
        findPreference("software_update").setSummary(getResources().getString(R.string.update_current_version) + UpdateApk.getInstance(this).getCurrentVersionName() );
        this.findPreference("software_update").setOnPreferenceClickListener(this);
        // setup the listener for the preferences
        findPreference("keep_app_bg").setOnPreferenceChangeListener(sRefreshChangeListener);
        findPreference("sidebar_position").setOnPreferenceChangeListener(sRefreshChangeListener);
        this.findPreference("software_about").setOnPreferenceClickListener(this); 
        this.findPreference("feedback").setOnPreferenceClickListener(this);
        this.findPreference("language").setOnPreferenceClickListener(this);
    }
    
    /**
     * Closes the screen; the View parameter matches the signature of a click handler.
     */
    public void backEvent(View v){
    System.out.println("dd");
    	this.finish();
    	
    }
    /*
     * (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // add the toggle item to the activity menu
        menu.add(Menu.NONE, MENU_TOGGLE, 0, R.string.pref_toggle_service_title)
        .setIcon(SidebarService.isRunning ? R.drawable.ic_menu_toggle_off : R.drawable.ic_menu_toggle_on)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    /*
     * (non-Javadoc)
     * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // handle button clicks
        switch (item.getItemId()) {
        case MENU_TOGGLE:
            // Stops through SidebarService.stopSidebar but starts with a plain startService, and
            // swaps the icon at once rather than waiting for isRunning to change.
            if (SidebarService.isRunning) {
                SidebarService.stopSidebar(this);
                item.setIcon(R.drawable.ic_menu_toggle_on);
            } else {
                startService(new Intent(this, SidebarService.class));
                item.setIcon(R.drawable.ic_menu_toggle_off);
            }
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
     * (non-Javadoc)
     * @see
     * android.preference.Preference.OnPreferenceChangeListener#onPreferenceChange(android.preference.Preference,
     * java.lang.Object)
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }
    
    @Override
	public boolean onPreferenceClick(Preference preference){
    	// Any key not listed returns false, which leaves the click to the default preference
    	// handling.
    	boolean result = true;
        String key = preference.getKey();
        if (key.equals("software_about")) {
        	Intent intent = new Intent(this, AboutActivity.class);
        	startActivity(intent);
        }else if (key.equals("feedback")) {
        	Intent intent = new Intent(this, FeedbackActivity.class);
        	startActivity(intent);
        }else if(key.equals("software_update")){
        	UpdateApk.getInstance(this).checkVersion();
        }else if(key.equals("language")){
        	LanguageChoice.showChoiceDialog(this);
        	
        }else{
        	result = false;
        }
        return result;
    }
    
    /**
     * Returns this activity so the anonymous listeners, where "this" means the listener, can pass
     * a Context to Util.
     */
    protected Context getActivity() {
    	return this;
    }
    private void startSlider(){
    	 startService(new Intent(this, SidebarService.class));
    }
}
