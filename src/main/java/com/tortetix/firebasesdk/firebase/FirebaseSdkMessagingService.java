/*
 * Receives Firebase messages, turns the data payload into a MessagingBean, drops ids already seen,
 * reports receipt, and dispatches by message type. The id list persisted through MessageListStore
 * is the only state shared between calls. Notification-type messages go to NotificationDispatcher,
 * custom ones to the subclass callbacks, and ping ones start a network health check. A
 * notification payload is only logged.
 */
package com.tortetix.firebasesdk.firebase;

import android.text.TextUtils;
import android.util.Log;

import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.model.MessagingBean;
import com.tortetix.firebasesdk.notification.NotificationDispatcher;
import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.firebasesdk.utils.MessageListStore;
import com.tortetix.firebasesdk.utils.ServerApi;
import com.tortetix.health.plugin.detect.NetworkHealthDetector;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Map;

public abstract class FirebaseSdkMessagingService extends FirebaseMessagingService {

    public static final String MESSAGE_LIST = "message_list";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        LogUtil.d("remoteMessage: " + remoteMessage);
        LogUtil.d("From: " + remoteMessage.getFrom());

        LogUtil.d("id: " + remoteMessage.getMessageId());

        LogUtil.d("CollapseKey: " + remoteMessage.getCollapseKey());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtil.d("MessageBean data payload: " + remoteMessage.getData());
            MessagingBean messageBean = new MessagingBean(remoteMessage.getData(), this);
            if (messageBean != null) {
                // 已处理过的消息id直接忽略，否则记录下来（最多保留约100条）
                ArrayList<String> messageIdList = MessageListStore.getMessageList(this);
                // A duplicate id returns before any report or dispatch, so a redelivered message
                // is handled once.
                if (messageIdList.contains(messageBean.getId())) {
                    return;
                } else {
                    // With 101 stored ids the oldest is dropped before the new one is added, so
                    // the list stays at 101 entries.
                    if (messageIdList.size() > 100) {
                        messageIdList.remove(0);
                    }
                    messageIdList.add(messageBean.getId());
                    StringBuffer idString = new StringBuffer();
                    for (String id : messageIdList) {
                        // Null or empty ids are left out of the saved comma-joined text, so
                        // messages without an id are never deduplicated.
                        if (TextUtils.isEmpty(id)) {
                            continue;
                        }

                        if (idString.length() > 0) {
                            idString.append(",");
                        }
                        idString.append(id);
                    }
                    MessageListStore.saveMessageList(this, idString.toString());
                }

            }

            if (messageBean != null &&
                    !TextUtils.isEmpty(messageBean.getId())) {
                // The server upload needs both a set SDK context and uploads enabled, while the
                // Protocol27 report below goes out for any non-empty id.
                if (FirebaseSdkApi.sContext != null &&
                        FirebaseSdkApi.sIsUploadStaticToServer) {
                    ServerApi.reportMessageReceived(messageBean.getId());
                }
                Protocol27Reporter.sendProtocol27(this, messageBean.getId(), "firebase_push");
            }

            LogUtil.i("messageBean:" + messageBean);
            // The type constants are instance fields and are read through the bean. A null type
            // matches no branch, so the message is only reported.
            if (messageBean.MESSAGE_TYPE_NOTIFICATION.equals(messageBean.getType())) {
                if (FirebaseSdkApi.sIsDefaultNotification) {
                    // With default notifications off, a notification-type message is received and
                    // reported but not shown.
                    NotificationDispatcher.show(this, messageBean);
                }
            } else if (messageBean.MESSAGE_TYPE_CUSTOM.equals(messageBean.getType())) {
                // The raw map is delivered first, then the parsed bean.
                onMessage(remoteMessage.getData());
                if (messageBean != null) {
                    onMessageModel(messageBean);
                }
            } else if (messageBean.MESSAGE_TYPE_PING.equals(messageBean.getType())) {
                try {
                    int messageId;
                    try {
                        // An id that is not a valid int falls back to a fixed id, so the check
                        // still runs.
                        messageId = Integer.parseInt(messageBean.getId());
                    } catch (NumberFormatException e) {
                        messageId = 0x000004D2;
                    }

                    new NetworkHealthDetector(this, messageId, messageBean.getExtra()).start();

                    LogUtil.i("消息id:" + messageId);
                    LogUtil.i("消息内容：" + messageBean.getExtra());
                } catch (Exception e) {
                    LogUtil.e("网络检测插件异常:" + e);
                    FirebaseSdkApi.customizeCrashLogcat(Log.DEBUG, "FirebaseSdk", "网络健康插件检测异常");
                }
            }

        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            LogUtil.d("MessageBean Notification Body: " + remoteMessage.getNotification().getBody());
            if (FirebaseSdkApi.sIsDefaultNotification) {
                LogUtil.d("接收到的通知标题：" + remoteMessage.getNotification().getTitle());
            }
        }
    }

    /**
     * 收到自定义消息时，使用该接口将原始数据回调给接收方
     */
    public abstract void onMessage(Map<String, String> data);

    public abstract void onMessageModel(MessagingBean messageBean);

}
