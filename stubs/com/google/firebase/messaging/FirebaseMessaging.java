/*
 * Stand-in for Firebase Cloud Messaging at the old API this code uses (not served any more):
 * remembers the topics the device is subscribed to, in place of telling Firebase.
 */
package com.google.firebase.messaging;

import android.util.Log;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final String TAG = "FirebaseMessaging";
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> mTopics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        Log.i(TAG, "subscribe " + topic);
        mTopics.add(topic);
    }

    public void unsubscribeFromTopic(String topic) {
        Log.i(TAG, "unsubscribe " + topic);
        mTopics.remove(topic);
    }

    /** The topics subscribed now. */
    public Set<String> getTopics() {
        synchronized (mTopics) {
            return new LinkedHashSet<>(mTopics);
        }
    }
}
