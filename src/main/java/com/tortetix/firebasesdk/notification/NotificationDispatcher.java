/*
 * Turns a received MessagingBean into a posted notification. show() fills a NotificationFactory
 * with text, alert settings and icons, and builds the intent a tap should open. It wraps that
 * intent in ClickService and DeleteService PendingIntents, then either sends at once or leaves
 * sending to the icon download callback. sendNotification() builds and posts under the chosen id,
 * and reports "firebase_show" when the app's notifications are enabled. The static notificationId
 * is shared by every call.
 */
package com.tortetix.firebasesdk.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;

import com.tortetix.firebasesdk.download.IconDownloader;
import com.tortetix.firebasesdk.download.listener.DownloadListener;
import com.tortetix.firebasesdk.model.MessagingBean;
import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.utils.AppUtil;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.firebasesdk.utils.NetworkUtils;
import com.tortetix.firebasesdk.utils.StorageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 *     desc   : NotificationDispatcher
 * </pre>
 */

public class NotificationDispatcher {

    /**
     * Holds the last id used. A numeric message id replaces it, while a non-numeric id takes the
     * next value after it, so the first non-numeric message gets 1235.
     */
    public static int notificationId = 1234;

    public static void show(final Context context, final MessagingBean bean) {
        try {
            notificationId = Integer.parseInt(bean.getId());
        } catch (NumberFormatException e) {
            notificationId++;
        }
        // Copied to a final local so the download callbacks post under this call's id, even if a
        // later show() changes the static field meanwhile.
        final int id = notificationId;
        final NotificationFactory factory = new NotificationFactory(context);
        factory.setTitle(bean.getTitle());
        factory.setContentTitle(bean.getTitle());
        factory.setContentText(bean.getContent());
        factory.setLedEnabled(bean.isLedEnable());
        factory.setSoundEnabled(bean.isSoundEnable());
        factory.setVibrationEnabled(bean.isVibrationEnable());
        // Set when an icon download starts. The notification is then sent from the download
        // callback instead of at the end of show(), so it is posted only once.
        boolean downloading = false;
        if (bean.getLayout().equals(bean.LAYOUT_TEXT)) {
            factory.setLargeIcon(0);
            factory.setSmallIcon(AppUtil.getApplicationIcon(context));
        } else if (bean.getLayout().equals(bean.LAYOUT_ICON)) {
            // 先用应用图标显示;能下载的网络图标由下载回调换上图标并发送
            factory.setLargeIcon(0);
            factory.setSmallIcon(AppUtil.getApplicationIcon(context));
            // A download is tried only for an icon string containing an http or https scheme, with
            // external storage mounted and a network connection; otherwise the app-icon version is
            // sent right away.
            if (bean.getIcon() != null && (bean.getIcon().contains("http://") || bean.getIcon().contains("https://"))) {
                if (StorageUtil.isExternalStorageMounted()) {
                    if (NetworkUtils.isNetworkConnected(context)) {
                        downloading = true;
                        IconDownloader.downloadIcon(bean.getIcon(), new DownloadListener() {

                            @Override
                            public void onSuccess(final int responseCode) {
                                // The value -101 tells NotificationFactory to decode the
                                // downloaded file at IconDownloader.iconPath as the large icon.
                                factory.setLargeIcon(-101);
                                factory.setSmallIcon(AppUtil.getApplicationIcon(context));
                                sendNotification(id, factory, context, bean);
                                LogUtil.e("downLoadFinish");

                            }

                            @Override
                            public void onFailure(final int responseCode) {
                                // On failure or exception the notification is still sent, just
                                // without a large icon.
                                factory.setLargeIcon(0);
                                factory.setSmallIcon(AppUtil.getApplicationIcon(context));
                                sendNotification(id, factory, context, bean);
                                LogUtil.e("downLoadError,type");
                            }

                            @Override
                            public void onError(Exception e) {
                                factory.setLargeIcon(0);
                                factory.setSmallIcon(AppUtil.getApplicationIcon(context));
                                sendNotification(id, factory, context, bean);
                                LogUtil.e("downLoadError,excepiton");
                            }
                        });

                    }
                }
            }
        }

        Intent intent = null;

        // Type 1 opens an activity of this app, type 2 opens a store page or web link, and any
        // other type opens the app's launch activity.
        switch (bean.getIntent().getType()) {

            case 1:
                /**启动app,如果没有action默认启动app启动页
                 * 有则需要组装intent*/
                if (TextUtils.isEmpty(bean.getIntent().getAction())) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(
                            context.getPackageName());
                } else {

                    // The action is treated as a class name inside this app's package. The bundle
                    // string is a JSON array of key/value objects, so
                    // [{"key":"page","value":"news"}] becomes the string extra page="news". If
                    // parsing fails partway, the pairs read before the failure are still attached.
                    intent = new Intent();
                    if (!TextUtils.isEmpty(bean.getIntent().getBundle())) {
                        Bundle bundle = new Bundle();
                        try {
                            JSONArray pairs = new JSONArray(bean.getIntent().getBundle());
                            for (int i = 0; i < pairs.length(); i++) {
                                JSONObject pair = pairs.optJSONObject(i);
                                bundle.putString(pair.optString("key"), pair.optString("value"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        intent.putExtras(bundle);
                    }
                    if (!TextUtils.isEmpty(bean.getIntent().getAction())) {
                        intent.setClassName(context.getPackageName(), bean.getIntent().getAction());
                    }

                }
                break;

            case 2:
                if (TextUtils.isEmpty(bean.getIntent().getAction())) {
                    intent = context.getPackageManager().getLaunchIntentForPackage(
                            context.getPackageName());
                } else {
                    Uri uri;
                    // Any Play Store details link opens this app's own store page, whatever id the
                    // link names. It tries the market scheme first and falls back to the https
                    // page when nothing resolves market URIs.
                    if (bean.getIntent().getAction().startsWith("https://play.google.com/store/apps/details?")) {
                        // 本应用用市场跳转
                        intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("market://details?id=" + context.getPackageName()));
                        // 尝试是否可以跳转至市场
                        if (intent.resolveActivity(context.getPackageManager()) == null) {
                            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        }

                    } else {
                        if (!(bean.getIntent().getAction().contains("https://") || bean.getIntent().getAction().contains("http://"))) {
                            String url = "https://" + bean.getIntent().getAction();
                            bean.getIntent().setAction(url);
                        }

                        uri = Uri.parse(bean.getIntent().getAction());
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                    }
                }
                break;

            default:
                /**默认行为,打开app*/
                intent = context.getPackageManager().getLaunchIntentForPackage(
                        context.getPackageName());
                break;
        }
        // NEW_TASK is required because ClickService starts this intent from a service context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent clickServiceIntent=new Intent(context, ClickService.class);
        clickServiceIntent.putExtra("messageId", bean.getId());
        clickServiceIntent.putExtra("clickIntent", intent);
        // The request code is the clock in milliseconds cut to an int. Notifications shown at
        // different moments therefore get separate PendingIntents, rather than FLAG_UPDATE_CURRENT
        // overwriting the extras of one shared intent.
        PendingIntent click = PendingIntent.getService(context,
                (int)System.currentTimeMillis(), clickServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        factory.setContentIntent(click);


        Intent deleteServiceIntent=new Intent(context, DeleteService.class);
        deleteServiceIntent.putExtra("messageid", bean.getId());
        PendingIntent delete = PendingIntent.getService(context,
                (int)System.currentTimeMillis(), deleteServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        factory.setDeleteIntent(delete);



        if (!downloading) {
            sendNotification(id, factory, context, bean);
        }
    }

    /**
     * Builds from whatever icons and intents the factory holds at that moment. It is called either
     * directly from show() or from a download callback.
     */
    private static void sendNotification(int id, NotificationFactory factory, Context context, MessagingBean bean) {
        final Notification result = factory.build(context);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        LogUtil.i("notification:" + result);
        manager.notify(id, result);

        // The show event is reported only when notifications are enabled for the app; otherwise
        // the post is not displayed and only "false" is logged.
        NotificationManagerCompat managerCompat=NotificationManagerCompat.from(context);
        if(managerCompat.areNotificationsEnabled()){

            Protocol27Reporter.sendProtocol27(context,bean.getId(),"firebase_show");
        }else{
            LogUtil.d("false");
        }

        LogUtil.i("通知id："+id);
    }
}
