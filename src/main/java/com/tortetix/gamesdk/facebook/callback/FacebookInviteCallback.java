/*
 * Receives the outcome of an app invite: the dialog's result, a failure message, or a cancel.
 */
package com.tortetix.gamesdk.facebook.callback;

import com.facebook.share.widget.AppInviteDialog;

public interface FacebookInviteCallback {
    void onSuccess(AppInviteDialog.Result result);

    void onFailure(String message);

    void onCancel();
}
