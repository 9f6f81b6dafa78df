/*
 * Stand-in for the maker's network health plugin (not served): on its own thread, asks the address
 * that a ping message's extra names and logs whether and how fast it answered.
 */
package com.tortetix.health.plugin.detect;

import android.content.Context;
import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkHealthDetector {
    private static final String TAG = "NetworkHealthDetector";

    private final int mId;
    private final String mExtra;

    public NetworkHealthDetector(Context context, int id, String extra) {
        mId = id;
        mExtra = extra;
    }

    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long begin = System.currentTimeMillis();
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mExtra).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    Log.i(TAG, mId + ": " + mExtra + " answered " + code + " in " + (System.currentTimeMillis() - begin) + " ms");
                } catch (Exception e) {
                    Log.w(TAG, mId + ": " + mExtra + " unreachable: " + e);
                }
            }
        }).start();
    }
}
