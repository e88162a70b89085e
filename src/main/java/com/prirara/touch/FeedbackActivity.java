/*
 * Collects free-text feedback, shows a live count of typed characters against a resource-defined
 * maximum, and posts the text to a fixed HTTP endpoint. Pressing send first shows a non-cancelable
 * progress dialog, then posts MSG_SEND_BEGIN to mHandler. The handler starts a worker thread
 * running sendFeedbackAction, which performs the blocking POST. That thread reports back with
 * MSG_SEND_END, carrying SEND_RST_SUCC or SEND_RST_FAIL in arg1. Back in handleMessage the dialog
 * is dismissed and the outcome toasted, and the screen closes only on success; mProgressDialog and
 * mEditFeedback are shared across these steps.
 */
package com.prirara.touch;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.prirara.multisidebar.UpdateApk;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class FeedbackActivity extends Activity implements View.OnClickListener {
    private static final String TAG = "FeedbackActivity";
    private static final String FEEDBACK_URL = "http://feedback.example:8080/";
    private static final String FEEDBACK_CONT_SEP = ",";
    /**
     * Result codes carried in arg1 of MSG_SEND_END; handleMessage tests only for SEND_RST_FAIL, so
     * any other value is treated as success.
     */
    private static final int SEND_RST_SUCC = 1;
    private static final int SEND_RST_FAIL = 0;
    /**
     * Values for Message.what: BEGIN starts the worker thread, END carries the result back for the
     * UI update.
     */
    private final static int MSG_SEND_BEGIN = 0;
    private final static int MSG_SEND_END = 1;
    private ImageButton mBtnBack;
    private ImageButton mBtnSend;
    private EditText mEditFeedback;
    private TextView mEditNotice;
    private ProgressDialog mProgressDialog;
    /**
     * Last count shown by the notice, clamped so it never exceeds FEEDBACK_MAX_LENGTH.
     */
    private int mFeedbackLength = 0;
    /**
     * Static, but assigned from a resource in every onCreate; it is zero until the first onCreate
     * runs.
     */
    private static int FEEDBACK_MAX_LENGTH;
    /**
     * Version name appended to every feedback body; it is read once in onCreate.
     */
    private String mVersionName;
    private TextWatcher mEditWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            // Recomputes the counter on every edit, so the notice follows typing, pasting and
            // deletion alike.
            updateEditNotice();
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {}

        @Override
        public void afterTextChanged(Editable s) {}
    };

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case MSG_SEND_BEGIN:
                    // The POST blocks, so it runs on a new thread instead of inside the handler,
                    // which runs on the UI thread that constructed the activity.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            sendFeedbackAction();
                        }
                    }).start();
                    break;
                case MSG_SEND_END:
                    // arg1 holds the code that sendFeedback returned on the worker thread.
                    int rst = msg.arg1;
                    if(null != mProgressDialog) {
                        mProgressDialog.dismiss();
                    }
                    // On failure the screen stays open with the typed text intact, so the user can
                    // press send again.
                    if(rst == SEND_RST_FAIL) {
                        String value = getResources().getString(R.string.feedback_send_fail);
                        toastMsg(value);
                    } else {
                        String value = getResources().getString(R.string.feedback_send_success);
                        toastMsg(value);
                        finish();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, or the framework throws; here
        // it also runs before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // Loaded before updateEditNotice so the first notice already shows the real limit, e.g.
        // "0/500" if the resource held 500.
        FEEDBACK_MAX_LENGTH = getResources().getInteger(R.integer.feedback_edit_max_length);
        mVersionName = UpdateApk.getInstance(this).getCurrentVersionName();
        initView();
        updateEditNotice();
    }

    /**
     * Derives the counter from the current text length, then clamps it; with 520 characters and a
     * limit of 500 the notice reads 500/500. With no edit field yet the count is 0.
     */
    private void updateEditNotice() {
        if(mEditFeedback != null) {
            mFeedbackLength = mEditFeedback.getText().length();
        } else {
            mFeedbackLength = 0;
        }

        if(mFeedbackLength > FEEDBACK_MAX_LENGTH) {
            mFeedbackLength = FEEDBACK_MAX_LENGTH;
        }

        if(mEditNotice != null) {
            mEditNotice.setText(mFeedbackLength + "/" + FEEDBACK_MAX_LENGTH);
        }
    }

    /**
     * The back and send buttons are wired only if present, but the edit field is used without a
     * check, so the layout must contain id_edit_feedback.
     */
    private void initView() {

        mBtnBack = (ImageButton) findViewById(R.id.id_btn_feedback_back);
        if(null != mBtnBack) {
            mBtnBack.setOnClickListener(this);
        }

        mBtnSend = (ImageButton) findViewById(R.id.id_btn_feedback_send);
        if(null != mBtnSend) {
            mBtnSend.setOnClickListener(this);
        }

        mEditFeedback = (EditText) findViewById(R.id.id_edit_feedback);
        mEditFeedback.addTextChangedListener(mEditWatcher);
        mEditNotice = (TextView) findViewById(R.id.id_text_notice);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.id_btn_feedback_back:
                finish();
                break;
            case R.id.id_btn_feedback_send:
                sendFeedbackMsg();
                break;
            default:
                break;
        }
    }

    private void  toastMsg(String msg) {
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * The dialog is shown before the message is queued, so it is already up when MSG_SEND_END
     * arrives to dismiss it.
     */
    private void sendFeedbackMsg() {
        showProgress();
        mHandler.sendEmptyMessage(MSG_SEND_BEGIN);
    }

    /**
     * Runs on the worker thread: reads the text, sends it, and passes the result back as a message
     * because the toast and dialog are handled in handleMessage.
     */
    private void sendFeedbackAction() {
        String seedbackContent = "";
        if(mEditFeedback != null) {
            seedbackContent = mEditFeedback.getText().toString();
        }
        int rst = sendFeedback(seedbackContent);
        Message msg = new Message();
        msg.what = MSG_SEND_END;
        msg.arg1 = rst;
        mHandler.sendMessage(msg);
    }

    @SuppressWarnings("deprecation")
    private int sendFeedback(String content) {
        int rst = SEND_RST_FAIL;
        HttpClient httpClient;
        HttpPost httpPost;
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // TextUtils.isEmpty is also true for null, so an empty field sends nothing and is reported
        // as a failure.
        if(TextUtils.isEmpty(content)) {
            Log.i(TAG, "sendFeedback content null");
        } else {
            try {
                TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                String imei = mTelephonyMgr.getDeviceId();
                String type = Build.DISPLAY;
                // Joins the text, Build.DISPLAY and the version name with commas; content "slow"
                // on display build "B1" and version "1.2" gives "slow,B1,1.2".
                String s = content + FEEDBACK_CONT_SEP + type + FEEDBACK_CONT_SEP + mVersionName;
                Log.i(TAG, "sendFeedback imei:" + imei + ",content:" + s);
                httpClient = new DefaultHttpClient();
                httpPost = new HttpPost(FEEDBACK_URL);
                // Two form fields, imei and content, are URL-encoded into the POST body.
                params.add(new BasicNameValuePair("imei", imei));
                params.add(new BasicNameValuePair("content", s));
                httpPost.setEntity(new UrlEncodedFormEntity(params));
                HttpResponse httpResponse = httpClient.execute(httpPost);

                if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    rst = SEND_RST_SUCC;
                } else {
                    rst = SEND_RST_FAIL;
                    Log.i(TAG, "sendFeedback rst:" + httpResponse.getStatusLine().getStatusCode());
                }
                // Releases the client's connections once the response status has been read.
                httpClient.getConnectionManager().shutdown();

            } catch(MalformedURLException e) {
                e.printStackTrace();
                Log.e(TAG, "error:" + e.toString());
            } catch (IOException e) {
                e.printStackTrace();
                Log.e(TAG, "error:" + e.toString());
            }catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "error:" + e.toString());
            }
        }
        return rst;
    }

    /**
     * A new dialog is created on each send and replaces the field; setCancelable(false) stops the
     * user from dismissing it before the result arrives.
     */
    private void showProgress() {
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getResources().getString(R.string.feedback_sending));
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }
}
