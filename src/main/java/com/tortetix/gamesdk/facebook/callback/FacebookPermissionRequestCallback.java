/*
 * Reports whether a Facebook permission request was granted; neither method carries any detail.
 */
package com.tortetix.gamesdk.facebook.callback;

public interface FacebookPermissionRequestCallback {
    void onSuccess();

    void onFailure();
}
