/*
 * Builds short tag strings of the form prefix_value from the device time zone and from values that
 * Machine reads for a Context, joining a fixed prefix and the value with an underscore.
 */
package com.tortetix.firebasesdk.utils;

import android.content.Context;

import com.tortetix.http.common.Machine;

import java.util.Calendar;
import java.util.Locale;

public class DeviceParams {
    /**
     * 常规tag
     * GMT_x
     */
    public static String getGmtOffsetTag() {
        return "GMT_" + getTimeZoneOffsetHours();
    }

    public static int getTimeZoneOffsetHours() {
        Calendar cal = Calendar.getInstance(Locale.getDefault());

        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);

        // ZONE_OFFSET is in milliseconds and excludes daylight saving, and integer division
        // truncates toward zero, so +05:30 gives 5 and -03:30 gives -3.
        return zoneOffset / 60 / 60 / 1000;
    }

    /**
     * 常规tag
     * language_x
     */
    public static String getLanguageTag(Context context) {
        // Only this tag checks for a null Context, returning an empty string instead of a tag.
        if (null == context) {
            return "";
        }
        return "language_" + Machine.getLanguage(context);
    }

    /**
     * 常规tag
     * channel_x
     */
    public static String getChannelTag(Context context) {
        return "channel_" + Machine.getChannel(context);
    }

    /**
     * 常规tag
     * country_x
     */
    public static String getCountryTag(Context context) {
        return "country_" + Machine.getCountry(context);
    }

    /**
     * 常规tag
     * version_x
     */
    public static String getVersionTag(Context context) {
        return "version_" + Machine.getAppVersion(context);
    }
}
