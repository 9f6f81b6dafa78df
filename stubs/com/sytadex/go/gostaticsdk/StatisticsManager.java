/*
 * Stand-in for the statistics SDK jar (com.sytadex.go.gostaticsdk), which is not served: it keeps
 * a device's GOID and the basic info it was given, logs each uploaded statistics line and keeps it
 * readable, in place of sending it to the statistics server.
 */
package com.sytadex.go.gostaticsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class StatisticsManager {
    private static final String TAG = "StatisticsManager";
    private static final String PREFS = "gostaticsdk";
    private static StatisticsManager sInstance;
    private static String sBasicInfo;

    private final List<String> mUploaded = Collections.synchronizedList(new ArrayList<String>());

    /** The device's GOID: letters and digits, made once and kept. */
    public static synchronized String getGOID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String goid = prefs.getString("goid", null);
        if (goid == null) {
            goid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("goid", goid).apply();
        }
        return goid;
    }

    public static void initBasicInfo(String packageName, String channel, String deviceId, String authority) {
        sBasicInfo = packageName + "||" + channel + "||" + deviceId + "||" + authority;
        Log.i(TAG, "basic info: " + sBasicInfo);
    }

    public static synchronized StatisticsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new StatisticsManager();
        }
        return sInstance;
    }

    public void upLoadStaticData(String data) {
        Log.i(TAG, "upload: " + data);
        mUploaded.add(data);
    }

    /** The lines uploaded so far, oldest first. */
    public List<String> getUploaded() {
        synchronized (mUploaded) {
            return new ArrayList<>(mUploaded);
        }
    }
}
