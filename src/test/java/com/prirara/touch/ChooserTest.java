/*
 * Robolectric tests of the two app choosers, ChooseListActivity and ChooseFavtListActivity, with
 * three test apps installed. They drive the screens only through views and menu items and then
 * check what landed in SharedPreferences, so the stored package-to-position maps are the main
 * thing asserted. Helpers tap a list row by package name, build a grid cell straight from the
 * adapter, fill a preference file with positions 0, 1, 2 and so on, and build the same kind of map
 * for comparison.
 */
package com.prirara.touch;

import static com.prirara.touch.TestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.prirara.multisidebar.SettingMainActivity;
import com.prirara.multisidebar.adapter.AppChooserAdapter;
import com.prirara.multisidebar.sidebar.SidebarService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChooserTest {

    @Before
    public void setUp() {
        // Installed out of label order, so alpha showing in the first row proves the sort.
        TestSupport.installApp("com.example.beta", "Beta");
        TestSupport.installApp("com.example.alpha", "Alpha");
        TestSupport.installApp("com.example.gamma", "Gamma");
    }

    /** Taps the app's row in the chooser's list. */
    private static void tap(Activity activity, String pkg) {
        // Matches rows by package name, not by index, so the check does not depend on the sort; a
        // package that is not listed fails the test.
        ListView list = (ListView) activity.findViewById(R.id.listView1);
        for (int i = 0; i < list.getCount(); i++) {
            if (((AppChooserAdapter.AppItem) list.getItemAtPosition(i)).packageName.equals(pkg)) {
                // performItemClick goes through the list's item-click listener, as a real tap
                // does.
                shadowOf(list).performItemClick(i);
                return;
            }
        }
        throw new AssertionError(pkg + " is not listed");
    }

    private static View cell(Activity activity, int position) {
        GridView grid = (GridView) activity.findViewById(R.id.grid_view);
        // Asks the adapter for a new cell with a null convertView, so the view carries the
        // listeners bound for that position without relying on the grid's own children.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static SharedPreferences prefs(String name) {
        return app().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    private static void store(String name, String... packages) {
        SharedPreferences.Editor editor = prefs(name).edit();
        for (int i = 0; i < packages.length; i++) {
            // Positions follow the order of the arguments: store(name, "a", "b") writes a=0 and
            // b=1.
            editor.putInt(packages[i], i);
        }
        // commit writes synchronously, so the activity started next reads these values.
        editor.commit();
    }

    private static Map<String, Object> positions(String... packages) {
        // Typed like the result of getAll, with Integer values, so equals compares it entry by
        // entry with a stored file.
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < packages.length; i++) {
            map.put(packages[i], i);
        }
        return map;
    }

    private static ComponentName nextStarted() {
        // Takes the oldest started activity not yet consumed, so each menu assertion checks
        // exactly the activity its own click started.
        return shadowOf(app()).getNextStartedActivity().getComponent();
    }

    @Test
    public void chooseListPicksTheSidebarsApps() throws InterruptedException {
        ChooseListActivity activity = Robolectric.setupActivity(ChooseListActivity.class);
        // With keep_app_bg unset, opening the chooser starts SidebarService, the opposite of the
        // next test.
        assertEquals(new ComponentName(app(), SidebarService.class), shadowOf(app()).getNextStartedService().getComponent());
        ListAdapter list = ((ListView) activity.findViewById(R.id.listView1)).getAdapter();
        // Alpha comes first although it was installed second, which shows the label sort.
        assertEquals("com.example.alpha", ((AppChooserAdapter.AppItem) list.getItem(0)).packageName);
        // choose_info is visible while nothing is chosen and is hidden once apps have been picked.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.choose_info).getVisibility());

        tap(activity, "com.example.gamma");
        tap(activity, "com.example.alpha");
        // Each pick takes the next position in tapping order, so gamma gets 0 and alpha gets 1.
        assertEquals(positions("com.example.gamma", "com.example.alpha"), prefs("apps_pref").getAll());
        // The title counts the chosen apps against a limit of 15.
        assertEquals(app().getString(R.string.app_name) + " (2/15)", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.choose_info).getVisibility());
        // Tapping a chosen app again drops it, and the remaining apps are renumbered from 0, so
        // alpha moves from 1 to 0.
        tap(activity, "com.example.gamma");
        assertEquals(positions("com.example.alpha"), prefs("apps_pref").getAll());

        shadowOf(activity).clickMenuItem(R.id.action_about);
        assertEquals(new ComponentName(app(), AboutActivity.class), nextStarted());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(new ComponentName(app(), SettingMainActivity.class), nextStarted());
        shadowOf(activity).clickMenuItem(R.id.action_feed);
        assertEquals(new ComponentName(app(), FeedbackActivity.class), nextStarted());
        // No update server runs in this test, so the check has to end in the failure toast;
        // waitFor polls because the reply arrives asynchronously.
        shadowOf(activity).clickMenuItem(R.id.action_update);
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app().getString(R.string.update_check_fail), ShadowToast.getTextOfLatestToast());

        // A denied camera permission under request code 999 must be answered with a toast.
        activity.onRequestPermissionsResult(999, new String[] {Manifest.permission.CAMERA},
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("You don't give the permission for the camera.", ShadowToast.getTextOfLatestToast());

        // The OK button closes the chooser.
        activity.findViewById(R.id.choose_ok).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void chooseListKeepsTheSidebarStoppedWhenTheSettingsSaySo() {
        // With keep_app_bg false, opening the chooser must not start the sidebar.
        prefs("main_pref").edit().putBoolean("keep_app_bg", false).commit();
        Robolectric.setupActivity(ChooseListActivity.class);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void chooseListStopsAtFifteenApps() {
        String[] fifteen = new String[15];
        for (int i = 0; i < 15; i++) {
            fifteen[i] = "com.example.app" + i;
        }
        // Fills all 15 slots with packages that are not installed, so the limit is already reached
        // before any tap.
        store("apps_pref", fifteen);
        ChooseListActivity activity = Robolectric.setupActivity(ChooseListActivity.class);
        tap(activity, "com.example.beta");
        // The refused pick shows str_item_select_info and leaves the stored map untouched.
        assertEquals(app().getString(R.string.str_item_select_info), ShadowToast.getTextOfLatestToast());
        assertEquals(positions(fifteen), prefs("apps_pref").getAll());
    }

    @Test
    public void gridSwapsAndRemovesApps() {
        store("apps_pref", "com.example.alpha", "com.example.beta", "com.example.gamma");
        ChooseListActivity activity = Robolectric.setupActivity(ChooseListActivity.class);
        // A long press on cell 0 and then a click on cell 2 swap alpha and gamma, and the new
        // order is saved with positions rewritten from 0.
        cell(activity, 0).performLongClick();
        cell(activity, 2).performClick();
        assertEquals(positions("com.example.gamma", "com.example.beta", "com.example.alpha"), prefs("apps_pref").getAll());
        // Removing the middle cell renumbers the rest, so alpha drops from 2 to 1.
        cell(activity, 1).findViewById(R.id.fav_remove).performClick();
        assertEquals(positions("com.example.gamma", "com.example.alpha"), prefs("apps_pref").getAll());
    }

    @Test
    public void keyedListPicksUpToEightApps() {
        // Seven of eight slots are taken in the file for key "k", named apps_pref followed by the
        // key.
        store("apps_prefk", "com.example.app0", "com.example.app1", "com.example.app2", "com.example.app3",
                "com.example.app4", "com.example.app5", "com.example.app6");
        Intent intent = new Intent(app(), ChooseFavtListActivity.class).putExtra("key", "k");
        ChooseFavtListActivity activity = Robolectric.buildActivity(ChooseFavtListActivity.class, intent).setup().get();
        tap(activity, "com.example.beta");
        // The new pick takes the next free position, 7.
        assertEquals(7, prefs("apps_prefk").getInt("com.example.beta", -1));
        // Here the title reads Settings(n/8), without the space that the main chooser's title
        // uses.
        assertEquals("Settings(8/8)", ((TextView) activity.findViewById(R.id.setting_title)).getText().toString());
        tap(activity, "com.example.gamma");
        assertEquals(app().getString(R.string.str_item_select_info), ShadowToast.getTextOfLatestToast());
        // A ninth pick is refused with the same toast, and nothing more is stored.
        assertEquals(8, prefs("apps_prefk").getAll().size());

        activity.findViewById(R.id.choose_ok).performClick();
        assertTrue(activity.isFinishing());
        // Confirming also writes pref_keyk, the key appended to pref_key, in main_pref, which is
        // asserted to be 2.
        assertEquals(2, prefs("main_pref").getInt("pref_keyk", 0));

        // A fresh activity for the same key checks that the return button finishes it as well.
        activity = Robolectric.buildActivity(ChooseFavtListActivity.class, intent).setup().get();
        activity.findViewById(R.id.returnBtn_Settings).performClick();
        assertTrue(activity.isFinishing());
    }
}
