/*
 * Collects the result of a friends query, an error code, a message and a list of FriendInfo
 * entries, and serializes them into one JSON string in which the friends appear as an array of
 * objects.
 */
package com.daltetia.dob.gomo;

import android.util.Log;

import com.daltetia.dob.Utility;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFriendsInfo {
    public enum GetFriendResult {
        Failed,
        Cancel,
        Success
    }

    public GetFriendResult result;
    public String errorCode;
    public String message;
    /**
     * Starts empty and is filled by callers after construction; if nothing is added, ToJson writes
     * an empty array.
     */
    public ArrayList<FriendInfo> friendList = new ArrayList<FriendInfo>(10);

    private JSONArray GetFriendListString() {
        JSONArray json = new  JSONArray();
        for (FriendInfo f: friendList) {
            json.put(f.ToJSONObject());
        }

        return json;
    }

    public String ToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "result",result);
            Utility.JsonPutString(jsonObject, "errorCode",errorCode);
            Utility.JsonPutString(jsonObject, "message",message);
            Utility.JsonPutString(jsonObject, "friendList", GetFriendListString());
        } catch (Exception e) {
            Log.e("Gravity", e.toString());
        }
        return jsonObject.toString();
    }
}
