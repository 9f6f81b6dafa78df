package com.daltetia.dob;

import android.util.Log;

import com.tortetix.firebasesdk.firebase.FirebaseSdkInstanceIdService;

/**
 * The game's push token service: the push SDK tells it each new token.
 */
public class DOBInstanceIdService extends FirebaseSdkInstanceIdService {
    // TODO(lead): log through Debug.Log

    @Override
    public void onTokenUpdate(String token) {
        Log.d("DOB", "push token: " + token);
    }
}
