/*
 * Collects the label text of each ticked checkbox, the description and the contact, and passes
 * them to GameApiClient.sendFeedback with a FeedbackListener. The send button is disabled while a
 * request is pending, and only the failure branch turns it back on. Both listener branches post
 * their work with runOnUiThread, so the toast, finish and setEnabled calls run on the main thread.
 */
package com.tortetix.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.daltetia.dob.R;
import com.tortetix.gamesdk.http.GameApiClient;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback screen: the user ticks what went wrong, describes it, leaves a contact and sends
 * it to the game server. Success closes the screen; a failure lets the user send again.
 */
public class GomoFeedbackActivity extends Activity {
    /**
     * Checkbox ids in the order their labels reach the server; each ticked box adds its visible
     * text, not its id.
     */
    private static final int[] OPTIONS = {R.id.gomo_feedback_crash, R.id.gomo_feedback_payment, R.id.gomo_feedback_other};

    private EditText mText;
    private EditText mContact;
    private Button mSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gomo_feedback);
        mText = (EditText) findViewById(R.id.gomo_feedback_text);
        mContact = (EditText) findViewById(R.id.gomo_feedback_contact);
        mSend = (Button) findViewById(R.id.gomo_feedback_send);
        mSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    private void send() {
        List<String> options = new ArrayList<>();
        // An unticked box adds nothing; with none ticked an empty list is sent.
        for (int id : OPTIONS) {
            CheckBox option = (CheckBox) findViewById(id);
            if (option.isChecked()) {
                options.add(option.getText().toString());
            }
        }
        // Disabled before the request so repeated taps cannot send the same feedback twice; on
        // success the screen closes instead of re-enabling it.
        mSend.setEnabled(false);
        GameApiClient.sendFeedback(options, mText.getText().toString(), mContact.getText().toString(), new FeedbackListener() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GomoFeedbackActivity.this, R.string.gomo_feedback_sent, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }

            @Override
            public void onFailure(Exception e) {
                // The failure is logged before the user sees the toast, so the exception's details
                // are kept.
                SdkLogger.log("feedback failed: " + e);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(GomoFeedbackActivity.this, R.string.gomo_feedback_failed, Toast.LENGTH_SHORT).show();
                        mSend.setEnabled(true);
                    }
                });
            }
        });
    }
}
