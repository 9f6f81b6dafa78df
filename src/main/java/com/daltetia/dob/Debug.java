package com.daltetia.dob;

import android.util.Log;

/**
 * Logging for the Java side of the game, named like Unity's Debug.Log.
 */
public class Debug {
    private static final String TAG = "Gravity";

    public static void Log(String message) {
        Log.d(TAG, message);
    }
}
