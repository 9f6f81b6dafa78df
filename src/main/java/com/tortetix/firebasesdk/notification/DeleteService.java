/*
 * Service form of the dismissal handler, and the one NotificationDispatcher sets as each
 * notification's delete action. On its worker thread it reads the lowercase "messageid" extra and,
 * when that is non-empty, sends a protocol 27 "firebase_clear" event; onDestroy only logs.
 */
package com.tortetix.firebasesdk.notification;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.utils.LogUtil;

public class DeleteService extends IntentService {
    public DeleteService() {

        super("DeleteService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent!=null){
            String  messageId=intent.getStringExtra("messageid");
            if(!TextUtils.isEmpty(messageId)){
                Protocol27Reporter.sendProtocol27(this, messageId, "firebase_clear");
                LogUtil.i("通知栏消息被清除上传27协议");
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i("DeleteService 服务停止");
    }
}
