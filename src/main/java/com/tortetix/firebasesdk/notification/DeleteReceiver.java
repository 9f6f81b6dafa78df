/*
 * Reacts to a dismissed notification by sending a protocol 27 "firebase_clear" event for the
 * message id; a missing or empty id sends nothing.
 */
package com.tortetix.firebasesdk.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.utils.LogUtil;

/**
 * <pre>
 *     desc   :删除接收器
 * </pre>
 */

public class DeleteReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent != null) {
            // The key is lowercase "messageid", unlike the click path's "messageId".
            String messageId = intent.getStringExtra("messageid");
            if(!TextUtils.isEmpty(messageId)){

                Protocol27Reporter.sendProtocol27(context, messageId, "firebase_clear");
                LogUtil.i("通知栏消息被清除上传27协议");
            }
        }
    }
}
