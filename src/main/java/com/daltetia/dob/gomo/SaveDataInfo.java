/*
 * Carries the success or failure of a cloud save or load plus the SDK's response or error text,
 * serialized into the JSON string sent to Unity.
 */
package com.daltetia.dob.gomo;

import android.util.Log;

import com.daltetia.dob.Utility;

import org.json.JSONObject;

public class SaveDataInfo {
    public enum Result {
        Success,
        Failed
    }
    public Result result;
    public String message;

    public String ToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "result", result);
            Utility.JsonPutString(jsonObject, "message", message);
        } catch (Exception e) {
            Log.e("Gravity", e.toString());
        }
        return jsonObject.toString();
    }
}
