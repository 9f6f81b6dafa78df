/*
 * Holds one Facebook friend's name, avatar URL and Facebook id, copied from an SDK user object,
 * and serializes them either as a JSON string or as a JSONObject; GetFriendsInfo uses the object
 * form to build its friend array.
 */
package com.daltetia.dob.gomo;

import android.util.Log;

import com.daltetia.dob.Utility;
import com.tortetix.gamesdk.common.bean.GomoUser;

import org.json.JSONObject;

public class FriendInfo {
    public String name;
    public String avatarUrl;
    public String facebookId;

    /**
     * Copies all three fields from user; a null user throws before any field changes.
     */
    public void GetUserInfo(GomoUser user) {
        name = user.getName();
        avatarUrl = user.getAvatarUrl();
        facebookId = user.getFacebookId();
    }

    public String ToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "name", name);
            Utility.JsonPutString(jsonObject, "avatarUrl", avatarUrl);
            Utility.JsonPutString(jsonObject, "facebookId", facebookId);
        } catch (Exception e) {
            Log.e("Gravity", e.toString());
        }
        return jsonObject.toString();
    }
    /**
     * Writes the same keys as ToJson but returns the object itself, so it can be nested in a
     * JSONArray without reparsing a string.
     */
    public  JSONObject ToJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "name", name);
            Utility.JsonPutString(jsonObject, "avatarUrl", avatarUrl);
            Utility.JsonPutString(jsonObject, "facebookId", facebookId);
        } catch (Exception e) {
            Log.e("Gravity", e.toString());
        }
        return jsonObject;
    }


}
