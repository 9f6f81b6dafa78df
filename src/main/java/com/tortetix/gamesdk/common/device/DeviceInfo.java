/*
 * Gathers device, locale, network, app and SDK version details into one JSON object, and can also
 * hand it over as Base64 of its UTF-8 text for sending with requests. encodeDeviceInfo builds on
 * buildDeviceInfo, and both return null instead of throwing when building or encoding fails.
 */
package com.tortetix.gamesdk.common.device;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.SdkLogger;
import com.tortetix.gamesdk.common.codec.Base64Encoder;

import java.io.UnsupportedEncodingException;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo {

    /**
     * Returns null when buildDeviceInfo yields null or UTF-8 encoding is unavailable; otherwise
     * returns the Base64 form of the object's compact JSON text.
     */
    public static String encodeDeviceInfo(Context context) {
        String device = null;
        try {
            JSONObject jsonObject = DeviceInfo.buildDeviceInfo(context);
            if (jsonObject != null) {
                byte[] bytes = jsonObject.toString().getBytes("utf-8");
                device = Base64Encoder.encode(bytes);
            }

        } catch (UnsupportedEncodingException e) {
            SdkLogger.log("DeviceBase64", e.toString());
        }
        return device;

    }

    public static JSONObject buildDeviceInfo(Context context) {
        JSONObject info = null;
        try {
            info = new JSONObject();
            info.put("did", DeviceProperties.getDeviceId(context));
            info.put("dtype", DeviceProperties.getDeviceType());
            info.put("lang", DeviceProperties.getLanguage(context));
            info.put("country", DeviceProperties.getCountry(context));
            info.put("country_cm", DeviceProperties.getCountryCm(context));
            info.put("net_type", DeviceProperties.getNetType(context));
            info.put("channel", DeviceProperties.getChannel(context));
            info.put("phone_model", DeviceProperties.getPhoneModel());
            info.put("app_version_number", DeviceProperties.getAppVersionNumber(context));
            info.put("system_version_name", DeviceProperties.getSystemVersionName());
            // The SDK version is sent as a fixed string and is not read from the device.
            info.put("sdk_version_number", "10");

            String goid = StatisticsManager.getGOID(context);
            // The token key is added only when the GOID is one or more ASCII letters or digits:
            // "ab12" is sent, while "ab-12" is left out.
            if (isAlphanumeric(goid)) {
                SdkLogger.debug("goid : " + goid);
                info.put("token", goid);
            }

        } catch (JSONException e) {
            SdkLogger.log("DeviceBase64", e.toString());
            // A failing put discards the whole object, so callers get null rather than a partly
            // filled one.
            info = null;
        }
        return info;
    }

    private static boolean isAlphanumeric(String string) {
        return Pattern.matches("^[A-Za-z0-9]+$", string);
    }

}
