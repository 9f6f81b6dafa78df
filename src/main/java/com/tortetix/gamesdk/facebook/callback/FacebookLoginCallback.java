package com.tortetix.gamesdk.facebook.callback;

import com.tortetix.gamesdk.common.bean.GomoUser;

/**
 * Code 0 in onFailure: a Facebook user is already signed in.
 */
public interface FacebookLoginCallback {
    void onSuccess(GomoUser user);

    void onFailure(int code, String message);

    void onCancel();
}
