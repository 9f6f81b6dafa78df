/*
 * Stand-in for the Facebook SDK's LoginManager (a sign-in service). A login completes at once,
 * so no CallbackManager is needed: for the Facebook user id that a test or a run gave in the
 * system property "facebook.user" it sets the current token, granting the permissions asked for
 * (on top of those the same user already held), and is cancelled when none was given.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    public static final String USER = "facebook.user";
    private static final long TOKEN_LIFE = 60L * 24 * 60 * 60 * 1000;
    private static LoginManager sInstance;

    private FacebookCallback<LoginResult> mCallback;

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        logIn(permissions);
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void logIn(Collection<String> permissions) {
        String userId = System.getProperty(USER);
        if (userId == null || userId.isEmpty()) {
            mCallback.onCancel();
            return;
        }
        Set<String> granted = new HashSet<>(permissions);
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && userId.equals(current.getUserId())) {
            granted.addAll(current.getPermissions());
        }
        AccessToken token = new AccessToken(userId, granted, new Date(System.currentTimeMillis() + TOKEN_LIFE));
        AccessToken.setCurrentAccessToken(token);
        mCallback.onSuccess(new LoginResult(token));
    }
}
