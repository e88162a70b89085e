/*
 * Robolectric tests of FeedbackActivity against a StandInServer that answers with version 1.0 and
 * records each posted feedback as a map of form fields. Each test sets up phone details, starts
 * the server and the activity, types some text, presses send and waits for a toast, because the
 * post completes asynchronously. Tear-down stops the server after every test.
 */
package com.prirara.touch;

import static com.prirara.touch.TestSupport.app;
import static com.prirara.touch.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {
    private StandInServer server;
    private FeedbackActivity feedback;

    @Before
    public void setUp() throws Exception {
        // Sets up the phone details, among them TestSupport.DEVICE_ID, which the sent feedback
        // carries as imei.
        TestSupport.givePhone();
        server = new StandInServer("1.0").start();
        feedback = Robolectric.setupActivity(FeedbackActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void send(String text) throws InterruptedException {
        ((EditText) feedback.findViewById(R.id.id_edit_feedback)).setText(text);
        feedback.findViewById(R.id.id_btn_feedback_send).performClick();
        // Waits on the toast because both success and failure end with one.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void sendsTheTextWithThePhonesDetails() throws Exception {
        ((EditText) feedback.findViewById(R.id.id_edit_feedback)).setText("hello");
        // The counter shows typed characters over a limit of 200, so "hello" gives 5/200.
        assertEquals("5/200", ((TextView) feedback.findViewById(R.id.id_text_notice)).getText().toString());
        send("It works");
        assertEquals(app().getString(R.string.feedback_send_success), ShadowToast.getTextOfLatestToast());
        assertTrue(feedback.isFinishing());
        Map<String, String> received = server.feedback.get(0);
        assertEquals(TestSupport.DEVICE_ID, received.get("imei"));
        // content joins the text, Build.DISPLAY and the version 1.0 with commas.
        assertEquals("It works," + Build.DISPLAY + ",1.0", received.get("content"));
    }

    @Test
    public void anEmptyFieldSendsNothing() throws Exception {
        // An empty text is refused on the device: a fail toast appears, the screen stays open and
        // the server receives nothing.
        send("");
        assertEquals(app().getString(R.string.feedback_send_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.feedback.isEmpty());
        feedback.findViewById(R.id.id_btn_feedback_back).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aFailedPostSaysSo() throws Exception {
        // Stopping the server first makes the post fail, which must also leave the screen open.
        server.stop();
        send("It works");
        assertEquals(app().getString(R.string.feedback_send_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
    }
}
