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
        JSONObject brInfo = null;
        try {
            brInfo = new JSONObject();
            brInfo.put("did", DeviceProperties.getDeviceId(context));
            brInfo.put("dtype", DeviceProperties.getDeviceType());
            brInfo.put("lang", DeviceProperties.getLanguage(context));
            brInfo.put("country", DeviceProperties.getCountry(context));
            brInfo.put("country_cm", DeviceProperties.getCountryCm(context));
            brInfo.put("net_type", DeviceProperties.getNetType(context));
            brInfo.put("channel", DeviceProperties.getChannel(context));
            brInfo.put("phone_model", DeviceProperties.getPhoneModel());
            brInfo.put("app_version_number", DeviceProperties.getAppVersionNumber(context));
            brInfo.put("system_version_name", DeviceProperties.getSystemVersionName());
            brInfo.put("sdk_version_number", "10");

            String goid = StatisticsManager.getGOID(context);
            if (isAlphanumeric(goid)) {
                SdkLogger.debug("goid : " + goid);
                brInfo.put("token", goid);
            }

        } catch (JSONException e) {
            SdkLogger.log("DeviceBase64", e.toString());
            brInfo = null;
        }
        return brInfo;
    }

    private static boolean isAlphanumeric(String string) {
        return Pattern.matches("^[A-Za-z0-9]+$", string);
    }

}
