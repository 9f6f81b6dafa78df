/*
 * Holds the outcome of a Facebook share or invite and serializes it into a JSON string for
 * delivery to Unity.
 */
package com.daltetia.dob.gomo;

import android.util.Log;

import com.daltetia.dob.Utility;

import org.json.JSONObject;

public class FacebookStateInfo {
    public enum Result {
        Failed,
        Cancel,
        Success
    }

    public Result result;
    public String message;

    public String ToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "result", result);
            Utility.JsonPutString(jsonObject, "message", message);
        } catch (Exception e) {
            // A failed put is only logged, so the returned JSON holds just the keys added before
            // the failure.
            Log.e("Gravity", e.toString());
        }
        return jsonObject.toString();
    }
}
