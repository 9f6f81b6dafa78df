/*
 * Does the same click handling as an IntentService, so onHandleIntent runs on the service's worker
 * thread. It opens the activity in the "clickIntent" extra and then reports the click for the
 * "messageId" extra: first to the server when uploads are enabled, then as a protocol 27
 * "firebase_click" event. NotificationDispatcher attaches this service as each notification's tap
 * action.
 */
package com.tortetix.firebasesdk.notification;

import android.app.IntentService;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.firebasesdk.utils.ServerApi;

/**
 * <pre>
 *     desc   : ClickService
 * </pre>
 */

public class ClickService extends IntentService {

     String messageId = "";


    public ClickService(){
        super("ClickService");
    }

    @Override
    protected void onHandleIntent( Intent intent) {

        if(intent==null){
            return;
        }
        Intent clickIntent=intent.getParcelableExtra("clickIntent");
        try {
            startActivity(clickIntent);
        }catch (ActivityNotFoundException e){
            startActivity(getPackageManager().getLaunchIntentForPackage(getPackageName()));
        }

        messageId=intent.getStringExtra("messageId");
        if(!TextUtils.isEmpty(messageId)){
            if(FirebaseSdkApi.sIsUploadStaticToServer){
                ServerApi.reportMessageClicked(messageId);
            }

            Protocol27Reporter.sendProtocol27(this, messageId, "firebase_click");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("ClickService服务停止");
    }
}
