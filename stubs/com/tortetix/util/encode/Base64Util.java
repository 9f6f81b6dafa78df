/*
 * Stand-in for the maker's encoding library (not served): standard Base64 on one line.
 */
package com.tortetix.util.encode;

import android.util.Base64;

public class Base64Util {

    public static String encodeToString(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
