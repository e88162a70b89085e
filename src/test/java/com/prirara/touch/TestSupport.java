/*
 * Static helpers over Robolectric's application, which app() returns. givePhone and installApp set
 * up the telephony and package-manager shadows, and they must run before an activity or service
 * reads them. waitFor pumps the main looper so that callbacks posted from background threads run.
 * windows() and sidebar() read the views added to the WindowManager.
 */
package com.prirara.touch;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests share: a phone as the app finds it, installed apps, and waiting for answers from the network. */
public class TestSupport {
    /**
     * givePhone hands this id to the TelephonyManager shadow. WelcomeActivityTest later replaces
     * it with null to test the path with no id.
     */
    public static final String DEVICE_ID = "356938035643809";

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** READ_PHONE_STATE granted and a device id, as a phone has them. */
    public static void givePhone() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE_ID);
    }

    /** Installs an app with a launcher activity. */
    public static void installApp(String pkg, String label) {
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        // The label and icon let the sidebar draw the app. The activity with a MAIN/LAUNCHER
        // filter makes it show up in launcher queries, under the name pkg + ".Main" that
        // SidebarTest expects.
        pm.installPackage(info);
        pm.setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the main looper until the condition holds: answers from the network come back through it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s. A condition that already holds returns at once, without any idle.
        // Otherwise each round sleeps 20 ms so that a background request can progress, then runs
        // whatever it posted. fail throws, which ends the loop.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static List<View> windows() {
        // Robolectric's WindowManager shadow keeps every view passed to addView: activity windows
        // as well as the overlay.
        return ((ShadowWindowManagerImpl) Shadow.extract(app().getSystemService(Context.WINDOW_SERVICE))).getViews();
    }

    /** The sidebar's window, among the activities' windows. */
    public static ViewGroup sidebar() {
        for (View window : windows()) {
            // The first overlay-typed window is taken as the sidebar. Once it is removed the call
            // throws, so tests must not call it after destroy().
            if (((WindowManager.LayoutParams) window.getLayoutParams()).type == WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY) {
                return (ViewGroup) window;
            }
        }
        throw new AssertionError("no sidebar");
    }
}
