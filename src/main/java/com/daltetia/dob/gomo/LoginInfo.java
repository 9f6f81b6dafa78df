/*
 * Holds a login outcome together with the user's name, avatar URL and Facebook id, and serializes
 * them into the JSON string sent to Unity with OnLogin.
 */
package com.daltetia.dob.gomo;

import android.util.Log;

import com.daltetia.dob.Utility;
import com.tortetix.gamesdk.common.bean.GomoUser;

import org.json.JSONObject;

public class LoginInfo {
    public enum LoginResult{
        SuccessLogin,
        AlreadyLogin,
        FailedLogin
    }

    public LoginResult result;
    public String errorMsg;
    public String name;
    /**
     * Spelled avaterUrl both here and in the JSON key, so the receiving side must read that exact
     * key.
     */
    public String avaterUrl;
    public String facebookID;

    /**
     * Copies only the user fields; the caller must set result separately.
     */
    public void GetUserInfo(GomoUser user) {
        name = user.getName();
        avaterUrl = user.getAvatarUrl();
        facebookID = user.getFacebookId();
    }

    public String ToJson() {
        JSONObject jsonObject = new JSONObject();
        try {
            Utility.JsonPutString(jsonObject, "result", result);
            Utility.JsonPutString(jsonObject, "errorMsg", errorMsg);
            Utility.JsonPutString(jsonObject, "name", name);
            Utility.JsonPutString(jsonObject, "avaterUrl", avaterUrl);
            Utility.JsonPutString(jsonObject, "facebookID", facebookID);
        } catch (Exception e) {
            Log.e("Gravity", e.toString());
        }
        return jsonObject.toString();
    }

}
