/*
 * Thin wrappers that send debug and warning lines to the Android log under the caller's tag.
 */
package com.tortetix.http;

import android.util.Log;

public class HttpLogger {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
