package com.daltetia.dob;

import android.util.Log;

import com.tortetix.firebasesdk.firebase.FirebaseSdkMessagingService;
import com.tortetix.firebasesdk.model.MessagingBean;

import java.util.Map;

/**
 * The game's push message service: the push SDK hands it the custom messages.
 */
public class DOBMessagingService extends FirebaseSdkMessagingService {
    // TODO(lead): log through Debug.Log

    @Override
    public void onMessage(Map<String, String> data) {
        Log.d("DOB", "push message: " + data);
    }

    @Override
    public void onMessageModel(MessagingBean messageBean) {
        Log.d("DOB", "push message model: " + messageBean);
    }
}
