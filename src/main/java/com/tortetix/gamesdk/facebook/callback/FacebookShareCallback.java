/*
 * Receives the outcome of a Facebook share: the sharer's result, a failure message, or a cancel.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.facebook.share.Sharer;

public interface FacebookShareCallback {
    void onSuccess(Sharer.Result result);

    void onFailure(String message);

    void onCancel();
}
