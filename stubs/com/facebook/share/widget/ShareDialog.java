/*
 * Stand-in for the Facebook SDK's ShareDialog (a sign-in service). show() completes at once
 * (so no CallbackManager is needed): a link share gives a result; content without a link fails.
 */
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> mCallback;

    public ShareDialog(Activity activity) {
    }

    public void registerCallback(FacebookCallback<Sharer.Result> callback) {
        mCallback = callback;
    }

    public void show(ShareLinkContent content) {
        if (content.getContentUrl() == null) {
            mCallback.onError(new FacebookException("A link share needs a content url"));
            return;
        }
        mCallback.onSuccess(new Sharer.Result());
    }
}
