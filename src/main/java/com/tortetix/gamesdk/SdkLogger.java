/*
 * Writes the game SDK's messages to the Android log under one tag, with an optional source prefix
 * such as "init: ...".
 */
package com.tortetix.gamesdk;

import android.util.Log;

public class SdkLogger {
    private static final String TAG = "GameSdk";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * The tag argument only prefixes the text; the log tag stays GameSdk.
     */
    public static void log(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }

    // Written only in test mode.
    public static void debug(String msg) {
        if (GameSdkApi.isTest()) {
            Log.d(TAG, msg);
        }
    }
}
