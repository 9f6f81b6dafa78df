/*
 * Stand-in for Firebase's RemoteMessage at the old API this code uses (not served any more): a
 * message as it arrives, read from its extras ("from", "google.message_id", "collapse_key", the
 * "gcm.notification.*" payload, every other string is data).
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage {
    private final Bundle mBundle;

    public RemoteMessage(Bundle bundle) {
        mBundle = bundle;
    }

    public String getFrom() {
        return mBundle.getString("from");
    }

    public String getMessageId() {
        return mBundle.getString("google.message_id");
    }

    public String getCollapseKey() {
        return mBundle.getString("collapse_key");
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : mBundle.keySet()) {
            Object value = mBundle.get(key);
            if (value instanceof String && !key.equals("from") && !key.equals("collapse_key")
                    && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    /** The notification payload, or null when the message has none. */
    public Notification getNotification() {
        if (mBundle.getString("gcm.notification.title") == null && mBundle.getString("gcm.notification.body") == null) {
            return null;
        }
        return new Notification();
    }

    public class Notification {
        public String getTitle() {
            return mBundle.getString("gcm.notification.title");
        }

        public String getBody() {
            return mBundle.getString("gcm.notification.body");
        }
    }
}
