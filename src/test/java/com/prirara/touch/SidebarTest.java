/*
 * Robolectric tests of the sidebar: each test installs apps through TestSupport and writes the
 * prefs that SidebarService reads. The service is then driven by hand through a ServiceController.
 * The tests inspect the overlay window that TestSupport.sidebar() finds among the WindowManager's
 * views, and the static SidebarService.isRunning flag. Intents the app sends to start or stop the
 * service are only recorded by Robolectric, so each test then calls startCommand or destroy itself
 * to make them take effect.
 */
package com.prirara.touch;

import static com.prirara.touch.TestSupport.app;
import static com.prirara.touch.TestSupport.sidebar;
import static com.prirara.touch.TestSupport.windows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.prirara.multisidebar.ToggleActivity;
import com.prirara.multisidebar.Util;
import com.prirara.multisidebar.sidebar.SidebarService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class SidebarTest {

    /**
     * Joins each icon's tag with spaces and trims the last one, so three icons give "a b c" and an
     * empty sidebar gives "".
     */
    private static String iconPackages() {
        StringBuilder packages = new StringBuilder();
        for (int i = 0; i < sidebar().getChildCount(); i++) {
            packages.append(sidebar().getChildAt(i).getTag()).append(' ');
        }
        return packages.toString().trim();
    }

    @Test
    public void sidebarShowsTheChosenAppsAndStartsThem() {
        TestSupport.installApp("com.example.alpha", "Alpha");
        TestSupport.installApp("com.example.beta", "Beta");
        TestSupport.installApp("com.example.gamma", "Gamma");
        // apps_pref maps a package to a number, and the icons come out in ascending order: beta 0,
        // gamma 1, alpha 2 gives "beta gamma alpha" below.
        app().getSharedPreferences("apps_pref", Context.MODE_PRIVATE).edit()
                .putInt("com.example.alpha", 2).putInt("com.example.beta", 0).putInt("com.example.gamma", 1).commit();
        app().getSharedPreferences("main_pref", Context.MODE_PRIVATE).edit().putString("sidebar_position", "right").commit();
        ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class).create().startCommand(0, 1);
        assertTrue(SidebarService.isRunning);
        assertEquals("com.example.beta com.example.gamma com.example.alpha", iconPackages());
        // The mask drops the vertical bits, so only the left or right placement is compared.
        assertEquals(Gravity.RIGHT, ((WindowManager.LayoutParams) sidebar().getLayoutParams()).gravity & Gravity.HORIZONTAL_GRAVITY_MASK);

        // Child 1 is gamma in the order above, so the intent must name the ".Main" activity that
        // installApp registered for gamma.
        sidebar().getChildAt(1).performClick();
        Intent started = shadowOf(app()).getNextStartedActivity();
        assertEquals(new ComponentName("com.example.gamma", "com.example.gamma.Main"), started.getComponent());
        // Starting an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        app().getSharedPreferences("apps_pref", Context.MODE_PRIVATE).edit().remove("com.example.beta").commit();
        // refreshService only sends a start intent, and Robolectric records it without running it,
        // so the test delivers the second start itself.
        Util.refreshService(app());
        assertEquals(SidebarService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        service.startCommand(0, 2);
        assertEquals("com.example.gamma com.example.alpha", iconPackages());

        // stopSidebar likewise only records a stop, so destroy() is what must remove the window
        // and clear isRunning.
        SidebarService.stopSidebar(app());
        assertEquals(SidebarService.class.getName(), shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(windows().isEmpty());
        assertFalse(SidebarService.isRunning);
    }

    @Test
    public void toggleHidesAndShowsTheSidebar() {
        ServiceController<SidebarService> service = Robolectric.buildService(SidebarService.class).create().startCommand(0, 1);
        // ToggleActivity finishes right away, and the visibility changes only once the main looper
        // runs, so idle() comes before each check.
        assertTrue(Robolectric.setupActivity(ToggleActivity.class).isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, sidebar().getVisibility());
        Robolectric.setupActivity(ToggleActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, sidebar().getVisibility());
        service.destroy();
    }

    @Test
    public void bootStartsTheSidebarUnlessTheSettingsSayNo() {
        // No start_on_boot value is set yet, so the first boot starts the service.
        // getNextStartedService consumes that intent, and the null below reflects only the second
        // boot.
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(SidebarService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());

        app().getSharedPreferences("main_pref", Context.MODE_PRIVATE).edit().putBoolean("start_on_boot", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app()).getNextStartedService());
    }
}
