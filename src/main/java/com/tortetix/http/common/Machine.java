/*
 * Reads facts about the app and the device from an Android Context: package version and name,
 * device id, locale language and country, SIM country, publishing channel and model. Each call
 * reads afresh and nothing is cached. A failed package lookup gives 0 or an empty string instead
 * of throwing.
 */
package com.tortetix.http.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;

/**
 * What the requests and reports say about the app and the device, read from the Android context.
 */
public class Machine {
    /**
     * The manifest meta-data key that getChannel reads.
     */
    private static final String CHANNEL = "gomo_firebase_channel";

    public static int getAppVersion(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the package info lookup fails.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * Returns the ANDROID_ID secure setting, read at each call.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLanguage(Context context) {
        // Lower-casing with Locale.US keeps the result independent of the device locale's case
        // rules; a Turkish locale, for example, would change how "I" is lowered.
        return context.getResources().getConfiguration().locale.getLanguage().toLowerCase(Locale.US);
    }

    public static String getCountry(Context context) {
        return context.getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
    }

    /**
     * The SIM's country, or the locale's when there is no SIM.
     */
    public static String getCountryFromSim(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String country = manager == null ? null : manager.getSimCountryIso();
        // A null SIM country and an empty one both fall back. For example, no SIM with an en_US
        // locale gives "us", while a SIM reporting "GB" gives "gb".
        return country == null || country.isEmpty() ? getCountry(context) : country.toLowerCase(Locale.US);
    }

    /**
     * The channel the app was published in, from the manifest's meta-data; "" when none is set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Meta-data values may be stored as non-strings, so String.valueOf turns them into
            // text; for example, a numeric value 42 gives "42".
            Object channel = info.metaData == null ? null : info.metaData.get(CHANNEL);
            return channel == null ? "" : String.valueOf(channel);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            // Flag 0 asks for the basic package info with no extra parts.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
