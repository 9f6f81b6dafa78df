package com.daltetia.dob;

import com.tortetix.firebasesdk.firebase.FirebaseSdkMessagingService;
import com.tortetix.firebasesdk.model.MessagingBean;

import java.util.Map;

/**
 * The game's push message service: the push SDK hands it the custom messages.
 */
public class DOBMessagingService extends FirebaseSdkMessagingService {
    @Override
    public void onMessage(Map<String, String> data) {
        Debug.Log("push message: " + data);
    }

    @Override
    public void onMessageModel(MessagingBean messageBean) {
        Debug.Log("push message model: " + messageBean);
    }
}
