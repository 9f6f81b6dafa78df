package com.tortetix.firebasesdk.error;

import android.util.Log;

/**
 * Mistakes in how the app sets the SDK up: always logged, whether or not LogUtil is enabled.
 */
public class ErrorLogger {
    private static final String TAG = "FirebaseSdk";

    public static void error(String message) {
        Log.e(TAG, message);
    }
}
