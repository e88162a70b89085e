/*
 * Runs one launch of welcomeActivity against a StandInServer and prints the dialog's message. The
 * server is stopped in finally, so the ports are freed even when waitFor fails.
 */
package com.prirara.touch;

import static com.prirara.touch.TestSupport.waitFor;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.StandInServer;

/**
 * The app's start (the README's start command): Robolectric is its host here. Launches welcomeActivity as the
 * launcher does, on a phone with READ_PHONE_STATE and a device id, with the stand-ins running, and prints what
 * it shows. Not one of the tests: its name keeps it out of `mvn test`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void launch() throws Exception {
        TestSupport.givePhone();
        StandInServer server = new StandInServer("1.0").start();
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup() takes the activity through create, start and resume. The dialog comes only
            // after the network answer, which waitFor pumps through the main looper.
            Robolectric.buildActivity(welcomeActivity.class, launcher).setup();
            waitFor(() -> ShadowDialog.getLatestDialog() != null);
            TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.ky_dialog_message);
            System.out.println("welcomeActivity shows: " + message.getText());
        } finally {
            server.stop();
        }
    }
}
