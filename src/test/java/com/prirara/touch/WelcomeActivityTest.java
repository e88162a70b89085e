package com.prirara.touch;

import static com.prirara.touch.TestSupport.app;
import static com.prirara.touch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.prirara.multisidebar.DialogHelper;
import com.prirara.view.IphoneDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {
    /**
     * Stays null in tests that start no server, so the activation request cannot connect. tearDown
     * stops it only when it was started, which frees the ports for the next test.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        TestSupport.givePhone();
    }

    @After
    public void tearDown() {
        if (server != null) {
            server.stop();
        }
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Launches and waits for the activation dialog. */
    private static Dialog launch(ActivityController<welcomeActivity> controller) throws InterruptedException {
        controller.setup();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Lets the start animation and its delay end, and says whether the progress overlay is up then. */
    private static boolean progressAfterAnimation(Activity activity) {
        // Advances the looper clock 3 s, then looks for a view tagged "SVProgressHUD" under the
        // content view.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return activity.findViewById(android.R.id.content).findViewWithTag("SVProgressHUD") != null;
    }

    @Test
    public void firstLaunchSeedsTheAppsAndTheActivationServerRefuses() throws Exception {
        TestSupport.installApp("com.android.email", "Email");
        TestSupport.installApp("com.google.android.youtube", "YouTube");
        server = new StandInServer("1.0").start();
        ActivityController<welcomeActivity> controller = Robolectric.buildActivity(welcomeActivity.class);
        Dialog dialog = launch(controller);

        assertEquals(app().getString(R.string.str_first_notice), ShadowToast.getTextOfLatestToast());
        SharedPreferences main = app().getSharedPreferences("main_pref", Context.MODE_PRIVATE);
        assertTrue(main.getBoolean("first_entry", false));
        // getAll must equal exactly this map: only the two installed apps get entries, with values
        // 1 and 6.
        Map<String, Object> seeded = new HashMap<>();
        seeded.put("com.android.email", 1);
        seeded.put("com.google.android.youtube", 6);
        assertEquals(seeded, app().getSharedPreferences("apps_pref", Context.MODE_PRIVATE).getAll());

        assertFalse(progressAfterAnimation(controller.get()));
        assertEquals("0", main.getString("imei_legitimate", null));
        assertEquals(app().getString(R.string.str_activate_notice), text(dialog, R.id.ky_dialog_message));
        assertEquals(View.GONE, dialog.findViewById(R.id.ky_dialog_negative).getVisibility());
        dialog.findViewById(R.id.ky_dialog_positive).performClick();
        assertTrue(controller.get().isFinishing());

        // Clearing the toast first keeps a stale one from passing the check. The second launch
        // shows none because first_entry is now set.
        ShadowToast.reset();
        launch(Robolectric.buildActivity(welcomeActivity.class));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unreachableServerOffersToActivateAgain() throws Exception {
        ActivityController<welcomeActivity> controller = Robolectric.buildActivity(welcomeActivity.class);
        Dialog dialog = launch(controller);
        // With no server the request fails, and the not-activated notice gets both buttons, with
        // the divider between them shown.
        assertEquals(app().getString(R.string.str_not_activate_notcie), text(dialog, R.id.ky_dialog_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ky_dialog_divider).getVisibility());

        dialog.findViewById(R.id.ky_dialog_negative).performClick();
        // The negative button retries. The new dialog is told apart by identity, since its text
        // equals the old one.
        waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.str_not_activate_notcie), text(again, R.id.ky_dialog_message));
        again.findViewById(R.id.ky_dialog_positive).performClick();
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void withoutNetworkOrDeviceIdNoCheckStartsAndSaysSo() {
        ConnectivityManager connectivity = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The original network is kept so that it can be restored for the device-id half.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        Activity activity = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        // The dialog is there right after setup, with no waitFor, and no progress overlay follows,
        // so no request was started.
        assertEquals(app().getString(R.string.str_no_internet_notice),
                text(ShadowDialog.getLatestDialog(), R.id.ky_dialog_message));
        assertFalse(progressAfterAnimation(activity));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // With a network but no device id, the activation notice is shown without a progress
        // overlay.
        shadowOf((TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(null);
        activity = Robolectric.buildActivity(welcomeActivity.class).setup().get();
        assertEquals(app().getString(R.string.str_activate_notice),
                text(ShadowDialog.getLatestDialog(), R.id.ky_dialog_message));
        assertFalse(progressAfterAnimation(activity));
    }

    @Test
    public void activationDialogConfirmCallsTheListener() {
        // A plain Activity hosts the dialog, so only DialogHelper is tested. The one-element array
        // lets the lambda record the dialog it was handed.
        Activity activity = Robolectric.setupActivity(Activity.class);
        Dialog[] confirmed = new Dialog[1];
        DialogHelper.showActivitionDialog(activity, dialog -> confirmed[0] = dialog);
        IphoneDialog dialog = (IphoneDialog) ShadowDialog.getLatestDialog();
        assertEquals(app().getString(R.string.app_name), text(dialog, R.id.iphone_dialog_title));
        assertEquals(app().getString(R.string.dialog_activition_content), text(dialog, R.id.iphone_dialog_content));
        assertEquals(app().getString(R.string.dialog_activition_confirm), text(dialog, R.id.iphone_dialog_confirm));
        dialog.findViewById(R.id.iphone_dialog_confirm).performClick();
        assertSame(dialog, confirmed[0]);
    }
}
