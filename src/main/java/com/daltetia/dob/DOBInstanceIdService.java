package com.daltetia.dob;

import com.tortetix.firebasesdk.firebase.FirebaseSdkInstanceIdService;

/**
 * The game's push token service: the push SDK tells it each new token.
 */
public class DOBInstanceIdService extends FirebaseSdkInstanceIdService {
    @Override
    public void onTokenUpdate(String token) {
        Debug.Log("push token: " + token);
    }
}
