/*
 * Reacts to Firebase instance-ID token refreshes by giving the new token to the subclass and then
 * reporting it. onTokenRefresh reads the token and calls onTokenUpdate. It then passes the token
 * to sendRegistrationToServer, which uploads and reports it.
 */
package com.tortetix.firebasesdk.firebase;

import android.text.TextUtils;

import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.statistic.Protocol28Reporter;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.firebasesdk.utils.ServerApi;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * 用于处理当token更新时做相应的操作
 */
public abstract class FirebaseSdkInstanceIdService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();

        // Get updated InstanceID token.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        if (refreshedToken != null) {
            // The subclass hook is skipped while no token is available.
            onTokenUpdate(refreshedToken);
        }
        LogUtil.d("Refreshed token: " + refreshedToken);

        // Send the Instance ID token to the server.
        sendRegistrationToServer(refreshedToken);
    }

    private void sendRegistrationToServer(String token) {

        // A null or empty token skips both the upload and the report.
        if (!TextUtils.isEmpty(token)) {
            if (FirebaseSdkApi.sIsUploadStaticToServer) {
                ServerApi.commitUserInfo(token);
            }
            // The report uses the token held by FirebaseSdkApi, not the parameter.
            Protocol28Reporter.sendProtocol28(this, FirebaseSdkApi.getToken(), "");
        }
    }

    /**
     * 当token更新时让调用者自己处理相应的操作
     */
    public abstract void onTokenUpdate(String token);

}
