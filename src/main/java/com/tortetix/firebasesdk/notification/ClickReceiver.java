/*
 * Handles a notification click delivered as a broadcast. It opens the activity carried in the
 * "clickIntent" extra. When a non-empty "messageId" extra is present, it reports the click to the
 * server if FirebaseSdkApi.sIsUploadStaticToServer is set, and in every such case it also sends a
 * protocol 27 "firebase_click" event.
 */
package com.tortetix.firebasesdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.utils.ServerApi;

public class ClickReceiver extends BroadcastReceiver {

    String messageId = "";

    @Override
    public void onReceive(Context context, Intent intent) {

        if(intent!=null){

            Intent clickIntent=intent.getParcelableExtra("clickIntent");
            context.startActivity(clickIntent);

            messageId=intent.getStringExtra("messageId");
            if(!TextUtils.isEmpty(messageId)){
                if(FirebaseSdkApi.sIsUploadStaticToServer){
                    ServerApi.reportMessageClicked(messageId);
                }

                Protocol27Reporter.sendProtocol27(context, messageId, "firebase_click");
            }
        }
    }
}
