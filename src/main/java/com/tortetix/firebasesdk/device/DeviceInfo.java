/*
 * Gathers identifying device and app values into a JSON object and returns that object's UTF-8
 * text as a Base64 string. buildDeviceJson reads the values from Machine, AppUtil and
 * StatisticsManager. getEncodedInfo then serialises and encodes the result.
 */
package com.tortetix.firebasesdk.device;

import android.content.Context;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.util.encode.Base64Util;
import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.utils.AppUtil;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.http.common.Machine;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/** 将设备信息进行base64编码 */
public class DeviceInfo {

    /**
     * 获取通过base64编码后的设备信息
     *
     * @param context 上下文
     * @return 经过base64编码后的设备信息
     */
    public static String getEncodedInfo(Context context) {
        // Stays null when the JSON could not be built or UTF-8 is unavailable, so callers get null
        // instead of an exception.
        String deviceString = null;
        try {
            JSONObject deviceJson = buildDeviceJson(context);
            if (deviceJson != null) {
                deviceString = Base64Util.encodeToString(deviceJson.toString().getBytes("utf-8"));
            }
        } catch (UnsupportedEncodingException e) {
        }
        return deviceString;
    }

    /**
     * 构建设备信息Json对象
     *
     * @param context 上下文
     * @return 设备信息的Json对象
     */
    public static JSONObject buildDeviceJson(Context context) {
        if (context == null) {
            // A null caller context falls back to the SDK-wide context before any lookup runs.
            context = FirebaseSdkApi.getContext();
        }

        JSONObject deviceInfo;
        try {
            deviceInfo = new JSONObject();
            // org.json drops a key whose value is null, so a lookup that returns null leaves that
            // field out of the object.
            deviceInfo.put("aid", Machine.getDeviceId(context));
            deviceInfo.put("lang", Machine.getLanguage(context));
            deviceInfo.put("country", Machine.getCountry(context));
            deviceInfo.put("channel", AppUtil.getChannel(context));
            deviceInfo.put("version_number", Machine.getAppVersion(context));
            deviceInfo.put("goid", StatisticsManager.getGOID(context));
            deviceInfo.put("version_name", Machine.getVersionName(context));
        } catch (JSONException e) {
            LogUtil.e("DeviceBase64", e.toString());
            // A JSONException discards the partly filled object, and getEncodedInfo then returns
            // null.
            deviceInfo = null;
        }
        return deviceInfo;
    }
}
