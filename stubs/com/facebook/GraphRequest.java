/*
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service), only the "my friends"
 * request. It answers at once: the friends are the Facebook user ids that a test or a run gave in
 * the system property "facebook.friends" (comma-separated); without a current, unexpired token it
 * fails with Facebook's error 190.
 */
package com.facebook;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public static final String FRIENDS = "facebook.friends";

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mToken;
    private final GraphJSONArrayCallback mCallback;

    private GraphRequest(AccessToken token, GraphJSONArrayCallback callback) {
        this.mToken = token;
        this.mCallback = callback;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void executeAsync() {
        if (mToken == null || mToken.isExpired()) {
            mCallback.onCompleted(null, new GraphResponse(new FacebookRequestError(190, "An active access token must be used")));
            return;
        }
        JSONArray friends = new JSONArray();
        try {
            for (String id : System.getProperty(FRIENDS, "").split(",")) {
                if (!id.trim().isEmpty()) {
                    friends.put(new JSONObject().put("id", id.trim()));
                }
            }
        } catch (JSONException e) {
            throw new FacebookException(e.toString());
        }
        mCallback.onCompleted(friends, new GraphResponse(null));
    }
}
