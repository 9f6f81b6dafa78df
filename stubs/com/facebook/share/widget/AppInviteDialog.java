/*
 * Stand-in for the Facebook SDK's AppInviteDialog (a sign-in service). show() completes at once
 * (so no CallbackManager is needed): an invite with an app link gives a completed result, one
 * without fails.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    private FacebookCallback<Result> mCallback;

    public AppInviteDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Result> callback) {
        mCallback = callback;
    }

    public void show(AppInviteContent content) {
        String link = content.getApplinkUrl();
        if (link == null || link.isEmpty()) {
            mCallback.onError(new FacebookException("An invite needs an app link"));
            return;
        }
        mCallback.onSuccess(new Result());
    }

    public static final class Result {
    }
}
