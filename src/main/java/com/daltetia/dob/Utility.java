package com.daltetia.dob;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {

    /**
     * Puts the value under key as a string (enums by name, numbers as digits). A JSON array or
     * object is put as it is, and a null value leaves the key out.
     */
    public static void JsonPutString(JSONObject json, String key, Object value) throws JSONException {
        if (value == null || value instanceof JSONArray || value instanceof JSONObject) {
            json.put(key, value);
        } else {
            json.put(key, value.toString());
        }
    }

    /**
     * The one string Unity's NotifyCallback gets: the event name and its parameter (the event's
     * JSON, or a plain value such as "true"), e.g. {"eventName":"OnExitGame","param":"true"}.
     */
    public static String GetJavaMessage(String eventName, String param) {
        JSONObject message = new JSONObject();
        try {
            JsonPutString(message, "eventName", eventName);
            JsonPutString(message, "param", param);
        } catch (JSONException e) {
            Log.e("Gravity", e.toString());
        }
        return message.toString();
    }
}
