/*
 * Robolectric tests of SettingMainActivity, LanguageChoice, UpdateApk and AboutActivity. The first
 * test follows one session through the preferences: keeping the sidebar in the background starts
 * SidebarService, choosing the right side restarts it and moves the overlay's gravity, and the
 * menu toggle stops and restarts the service while swapping its icon. The update tests start a
 * StandInServer with a given version, so checkVersion sees either a newer version or the same one;
 * tear-down stops any server still set.
 */
package com.prirara.touch;

import static com.prirara.touch.TestSupport.app;
import static com.prirara.touch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.TextView;

import com.prirara.multisidebar.LanguageChoice;
import com.prirara.multisidebar.SettingMainActivity;
import com.prirara.multisidebar.UpdateApk;
import com.prirara.multisidebar.sidebar.SidebarService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private StandInServer server;

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static void click(SettingMainActivity settings, String key) {
        // Calls the click listener directly instead of clicking a view, so the preference does not
        // need to be on screen.
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    private static String nextStartedService() {
        // Consumes one queued start, so checks made one after another see starts in the order they
        // happened.
        return shadowOf(app()).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void settingsDriveTheSidebarAndOpenTheOtherScreens() {
        SettingMainActivity settings = Robolectric.setupActivity(SettingMainActivity.class);
        assertEquals("Current version: 1.0", settings.findPreference("software_update").getSummary().toString());
        Preference keep = settings.findPreference("keep_app_bg");
        // Turning keep_app_bg on must accept the change and start the service.
        assertTrue(keep.getOnPreferenceChangeListener().onPreferenceChange(keep, true));
        assertEquals(SidebarService.class.getName(), nextStartedService());

        // A real service instance is created and started, so its overlay window exists for the
        // gravity check below.
        ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class).create().startCommand(0, 1);
        ListPreference position = (ListPreference) settings.findPreference("sidebar_position");
        // Mirrors ListPreference, which stores a new value only when the change listener returns
        // true.
        if (position.getOnPreferenceChangeListener().onPreferenceChange(position, "right")) {
            position.setValue("right");
        }
        assertEquals(SidebarService.class.getName(), nextStartedService());
        // A second onStartCommand rereads sidebar_position, now "right", and updates the window
        // layout.
        service.startCommand(0, 2);
        // Masks out CENTER_VERTICAL, which onStartCommand always adds, so only the side is
        // compared.
        assertEquals(Gravity.RIGHT, ((WindowManager.LayoutParams) TestSupport.sidebar().getLayoutParams()).gravity
                & Gravity.HORIZONTAL_GRAVITY_MASK);

        RoboMenu menu = new RoboMenu(settings);
        // Builds the menu by hand, so MENU_TOGGLE can be fetched and selected without a real
        // action bar.
        settings.onCreateOptionsMenu(menu);
        MenuItem toggle = menu.findItem(SettingMainActivity.MENU_TOGGLE);
        settings.onOptionsItemSelected(toggle);
        assertEquals(SidebarService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        // ConstantState compares the drawables by their source resource rather than by instance.
        assertEquals(app().getDrawable(R.drawable.ic_menu_toggle_on).getConstantState(), toggle.getIcon().getConstantState());
        // Destroying the controlled service clears isRunning before the second toggle, which then
        // starts the service and shows the off icon.
        service.destroy();
        settings.onOptionsItemSelected(toggle);
        assertEquals(SidebarService.class.getName(), nextStartedService());
        assertEquals(app().getDrawable(R.drawable.ic_menu_toggle_off).getConstantState(), toggle.getIcon().getConstantState());

        click(settings, "software_about");
        assertEquals(new ComponentName(app(), AboutActivity.class), shadowOf(app()).getNextStartedActivity().getComponent());
        click(settings, "feedback");
        assertEquals(new ComponentName(app(), FeedbackActivity.class), shadowOf(app()).getNextStartedActivity().getComponent());
        click(settings, "language");
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        // The back view finishes the settings screen.
        settings.findViewById(R.id.setting_back).performClick();
        assertTrue(settings.isFinishing());
    }

    @Test
    public void chosenLanguageAppliesToTheChooser() {
        SettingMainActivity settings = Robolectric.setupActivity(SettingMainActivity.class);
        LanguageChoice.showChoiceDialog(settings);
        // Item 3 of the language list is stored as 3 under main_pref's language key and reads back
        // as Deutsch.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(3, app().getSharedPreferences("main_pref", Context.MODE_PRIVATE).getInt("language", 0));
        assertEquals("Deutsch", LanguageChoice.getCurrentLanguage(settings));
        ChooseListActivity chooser = Robolectric.setupActivity(ChooseListActivity.class);
        // The choice carries over to a newly opened chooser as its German locale.
        assertEquals(Locale.GERMAN, chooser.getResources().getConfiguration().locale);
    }

    @Test
    public void updateCheckOffersTheNewerVersion() throws Exception {
        // The server reports 2.0 while the app is 1.0, so checkVersion takes the new-version
        // branch.
        server = new StandInServer("2.0").start();
        SettingMainActivity settings = Robolectric.setupActivity(SettingMainActivity.class);
        click(settings, "software_update");
        // The reply arrives asynchronously, so the test waits until any dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app().getString(R.string.update_new_notice, "2.0"), shadowOf(dialog).getMessage().toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so that work queued by the button click finishes before the
        // started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // The download link is the url that the server's JSON carried.
        assertEquals("http://update.example/download/touch-2.0.apk", download.getDataString());
    }

    @Test
    public void updateCheckSaysWhenThereIsNoneOrItFailed() throws Exception {
        server = new StandInServer("1.0").start();
        // With 1.0 on both sides, the check ends in the update_newest toast.
        UpdateApk.getInstance(Robolectric.setupActivity(AboutActivity.class)).checkVersion();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.update_newest), ShadowToast.getTextOfLatestToast());

        server.stop();
        // Setting server to null keeps tearDown from stopping it a second time.
        server = null;
        // Clears the earlier toast, so waitFor waits for the new one instead of returning at once.
        ShadowToast.reset();
        UpdateApk.getInstance(Robolectric.setupActivity(AboutActivity.class)).checkVersion();
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.update_check_fail), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
        // AboutActivity appends the version name directly, so update_current_version must supply
        // "Current version: " including its trailing space.
        assertEquals("Current version: 1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
    }
}
