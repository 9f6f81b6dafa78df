/*
 * Collects the device and app values that DeviceInfo sends. Most getters hand off to Machine; the
 * device type, network type and system version are worked out here. Every getter reads the current
 * state when called and keeps nothing.
 */
package com.tortetix.gamesdk.common.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.tortetix.http.common.Machine;

/**
 * The values that DeviceInfo sends with each request.
 */
public class DeviceProperties {

    public static String getDeviceId(Context context) {
        return Machine.getDeviceId(context);
    }

    /**
     * A fixed value that does not depend on the device.
     */
    public static String getDeviceType() {
        return "android";
    }

    public static String getLanguage(Context context) {
        return Machine.getLanguage(context);
    }

    public static String getCountry(Context context) {
        return Machine.getCountry(context);
    }

    // The country of the SIM's carrier.
    public static String getCountryCm(Context context) {
        // When the SIM has no country, Machine falls back to the locale's country.
        return Machine.getCountryFromSim(context);
    }

    // WIFI, MOBILE and so on; NONE when offline.
    public static String getNetType(Context context) {
        // A missing ConnectivityManager and the absence of an active network both end in NONE.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is not connected also gives NONE; otherwise the platform's
        // label is used, such as WIFI or MOBILE.
        return info == null || !info.isConnected() ? "NONE" : info.getTypeName();
    }

    public static String getChannel(Context context) {
        return Machine.getChannel(context);
    }

    public static String getPhoneModel() {
        return Machine.getPhoneModel();
    }

    /**
     * Returns 0 when the package info cannot be read.
     */
    public static int getAppVersionNumber(Context context) {
        return Machine.getAppVersion(context);
    }

    public static String getSystemVersionName() {
        return Build.VERSION.RELEASE;
    }
}
