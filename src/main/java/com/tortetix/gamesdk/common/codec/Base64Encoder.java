package com.tortetix.gamesdk.common.codec;

import android.util.Base64;

public class Base64Encoder {
    // Standard alphabet, padded, on one line.
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}
