/*
 * Static entry point of the SDK, with Firebase topic messaging, token reporting and crash logging
 * behind one facade. init must run first: it stores the application context in sContext, starts
 * the statistics module, loads the credentials, subscribes the default topics once, reports a
 * changed token, commits user info and moves the version topic after an app upgrade. Later calls
 * read sContext, and their preference flags live in PreferencesManagerUtils. Subscribing and
 * unsubscribing either act locally or first check the topic name against the server's topic list.
 */
package com.tortetix.firebasesdk;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tortetix.firebasesdk.error.ErrorLogger;
import com.tortetix.firebasesdk.firebase.callback.SubscriberCallback;
import com.tortetix.firebasesdk.firebase.callback.TopicCallback;
import com.tortetix.firebasesdk.model.TopicBean;
import com.tortetix.firebasesdk.statistic.BaseStatistic;
import com.tortetix.firebasesdk.statistic.Protocol27Reporter;
import com.tortetix.firebasesdk.statistic.Protocol28Reporter;
import com.tortetix.firebasesdk.statistic.UserInfoReporter;
import com.tortetix.firebasesdk.utils.AppUtil;
import com.tortetix.firebasesdk.utils.DeviceParams;
import com.tortetix.firebasesdk.utils.ListJoiner;
import com.tortetix.firebasesdk.utils.LogUtil;
import com.tortetix.firebasesdk.utils.PreferencesManagerUtils;
import com.tortetix.firebasesdk.utils.ServerApi;
import com.tortetix.http.common.Machine;
import com.google.firebase.crash.FirebaseCrash;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseSdkApi {
    public static Context sContext;

    /**
     * Action codes sent with ServerApi.reportTopicSubscription: "1" for subscribe and "2" for
     * unsubscribe.
     */
    private static final String UN_SUBSCRIBE_TOPIC = "2";
    private static final String SUBSCRIBE_TOPIC = "1";

    /**
     * Returned by getDefaultNotification and changed only through setDefaultNotification.
     */
    public static boolean sIsDefaultNotification = true;
    /**
     * Preference key for the flag that records a successful default-topic report.
     */
    public static final String DEFAULT_SUBSCRIBE_TOPIC = "defaultSubscribeTopic";
    public static final String COMMIT_USERINFO_TIME = "commitUserinfoTime";
    public static final String CURRENT_VERSIONCODE = "verisoncode";
    /**
     * 8 × 60 × 60 × 1000 = 28,800,000 milliseconds, which is eight hours.
     */
    public static final int TIME_INTERVAL = 8 * 60 * 60 * 1000;

    /**
     * sIsUploadStaticToServer用于控制是否统计用户信息到firebasesdk的服务器
     */
    public static boolean sIsUploadStaticToServer = false;

    /**
     * sIsTest 为true 时用于测试
     */
    public static boolean sIsTest = false;

    /**
     * Steps run in a fixed order. sContext is set before anything reads it, and
     * defaultSubscribeTopic stores the current version code before updateVersionCode compares
     * against it.
     */
    public static void init(@NonNull Application context) {
        try {
            // A missing statistics class is only logged; init carries on.
            Class.forName("com.sytadex.go.gostaticsdk.StatisticsManager");
        } catch (ClassNotFoundException e) {
            ErrorLogger.error("Need to add staticssdk_vxxx_svnxxx.jar in mode");
        }
        // Creating a folder named firebasesdk at the root of external storage switches logging on
        // for that device without a code change.
        if (AppUtil.isFileExists(Environment.getExternalStorageDirectory() + "/firebasesdk")) {
            LogUtil.enable(true);
        }
        // A null context is only logged, so sContext becomes null and the later steps still run
        // with it.
        if (context == null) {
            ErrorLogger.error("context can not be null");
        }
        sContext = context;
        //统计SDK内部初始化
        BaseStatistic.initStatistics(sContext);
        //加载配置信息
        ConfigLoader.loadConfig(sContext);

        //如果第一次就默认订阅主题
        if (!PreferencesManagerUtils.getInstance(sContext).getBoolean(DEFAULT_SUBSCRIBE_TOPIC, false)) {
            defaultSubscribeTopic(sContext);
        }

        updateUserInfo();

        commitUserInfo(sContext);

        updateVersionCode(sContext);
    }

    /**
     * 获取FirebaseSDK的内部上下文
     *
     * @return
     */
    public static Context getContext() {
        return sContext;
    }

    private static void commitUserInfo(Context context) {
        UserInfoReporter.getInstance(context).commit();
    }


    /**
     * Acts only when a version code was stored earlier, since 0 means none. Example: stored 12 and
     * the app now reports 13, so it leaves version_12, joins version_13, reports both changes and
     * stores 13. If the stored code equals the current one, it just rewrites the same value.
     */
    private static void updateVersionCode(Context context) {
        //如果用户升级后版本号改变
        if (PreferencesManagerUtils.getInstance(context).getInt(CURRENT_VERSIONCODE, 0) != 0) {
            int versionCode = PreferencesManagerUtils.getInstance(context).getInt(CURRENT_VERSIONCODE, 0);
            if (Machine.getAppVersion(context) != versionCode) {
                LogUtil.i("更新用户版本订阅主题");
                FirebaseMessaging.getInstance().unsubscribeFromTopic("version_" + versionCode);
                ServerApi.reportTopicSubscription("version_" + versionCode, UN_SUBSCRIBE_TOPIC, null);
                FirebaseMessaging.getInstance().subscribeToTopic("version_" + Machine.getAppVersion(context));
                ServerApi.reportTopicSubscription("version_" + Machine.getAppVersion(context), SUBSCRIBE_TOPIC, null);

            }
            PreferencesManagerUtils.getInstance(context).putInt(CURRENT_VERSIONCODE, Machine.getAppVersion(context));
        }
    }

    /**
     * Reports the token to the server only when an earlier token is stored under "token" and
     * differs from the current one. A first token, with nothing stored, is not reported here.
     */
    private static void updateUserInfo() {
        // getToken may return null while Firebase has not yet issued a token, and then nothing is
        // reported.
        if (getToken() != null) {
            String tokenBefore = PreferencesManagerUtils.getInstance(sContext).getString("token", "");
            if (!TextUtils.isEmpty(tokenBefore)) {
                if (!tokenBefore.equals(getToken())) {
                    if (sIsUploadStaticToServer) {
                        ServerApi.commitUserInfo(getToken());
                    }

                    if (sContext != null) {
                        Protocol28Reporter.sendProtocol28(sContext, getToken(), "");
                    }
                    LogUtil.i("token 提交服务器");
                }
            }
        }
    }

    /**
     * Enable/Disable all logs for the sdk.
     */
    public static void enableLog(boolean enable) {
        LogUtil.enable(enable);
    }


    /**
     * Enable/Disable test for the sdk.
     */
    public static void enableTest(boolean enable) {
        sIsTest = enable;
    }

    public static boolean getDefaultNotification() {
        return sIsDefaultNotification;
    }

    /**
     * 是否自定义通知样式
     *
     * @param isDefaultNotification 默认为true使用默认通知
     */
    public static void setDefaultNotification(boolean isDefaultNotification) {
        sIsDefaultNotification = isDefaultNotification;
    }

    /**
     * 订阅默认主题并上报
     */
    public static void defaultSubscribeTopic(final Context context) {

        if (context != null) {
            final List<String> defaultTopicList = new ArrayList<String>();
            FirebaseMessaging.getInstance().subscribeToTopic(DeviceParams.getChannelTag(context));
            LogUtil.i("订阅主题：" + DeviceParams.getChannelTag(context));
            defaultTopicList.add(DeviceParams.getChannelTag(context));
            FirebaseMessaging.getInstance().subscribeToTopic(DeviceParams.getCountryTag(context));
            LogUtil.i("订阅主题：" + DeviceParams.getCountryTag(context));
            defaultTopicList.add(DeviceParams.getCountryTag(context));
            FirebaseMessaging.getInstance().subscribeToTopic(DeviceParams.getLanguageTag(context));
            LogUtil.i("订阅主题：" + DeviceParams.getLanguageTag(context));
            defaultTopicList.add(DeviceParams.getLanguageTag(context));
            FirebaseMessaging.getInstance().subscribeToTopic(DeviceParams.getVersionTag(context));
            LogUtil.i("订阅主题：" + DeviceParams.getVersionTag(context));
            defaultTopicList.add(DeviceParams.getVersionTag(context));
            //版本号
            PreferencesManagerUtils.getInstance(context).putInt(CURRENT_VERSIONCODE, Machine.getAppVersion(context));
            //全部
            FirebaseMessaging.getInstance().subscribeToTopic("All");
            LogUtil.i("订阅主题：" + "All");
            defaultTopicList.add("All");

            String gmt = DeviceParams.getGmtOffsetTag();
            FirebaseMessaging.getInstance().subscribeToTopic(gmt);
            LogUtil.i("订阅主题：" + gmt);
            defaultTopicList.add(gmt);

            final String topicjson = ListJoiner.join(defaultTopicList);
            LogUtil.d(String.valueOf(defaultTopicList));
            ServerApi.reportTopicSubscription(topicjson, SUBSCRIBE_TOPIC, new SubscriberCallback() {
                @Override
                public void onSuccess(String subscribe) {
                    PreferencesManagerUtils.getInstance(context).putBoolean(DEFAULT_SUBSCRIBE_TOPIC, true);
                }

                @Override
                public void onFailure(Exception e) {
                    LogUtil.e("默认主题统计异常:" + e);
                }
            });

            // The joined topic string is saved whether or not the server report succeeds.
            PreferencesManagerUtils.getInstance(context).putString("defaultTopic", topicjson);
        }
    }

    /**
     * 订阅主题
     *
     * @param topic
     * @param isServer 是否通知后台:true 通知后台主题服务 false 不通知
     */
    public static void subscribeTopic(final String topic, final boolean isServer, final SubscriberCallback callback) {
        if (TextUtils.isEmpty(topic)) {
            LogUtil.e("topic 为空");
            return;
        }
        if (isServer) {
            // The topic is subscribed only if the server's list contains that exact name. An empty
            // list and a list without the name each end in onFailure.
            ServerApi.getTopics(new TopicCallback() {
                @Override
                public void onSuccess(List<TopicBean> topics) {
                    List<String> topicNames = new ArrayList<String>();
                    if (topics.size() == 0) {
                        callback.onFailure(new Exception("后台主题为空"));
                        LogUtil.e("后台主题为空");
                        return;
                    } else {
                        // Each matching entry subscribes, calls onSuccess and reports again, so a
                        // name listed twice triggers two success callbacks.
                        for (TopicBean topicBean : topics) {
                            if (topicBean.getTopic_name().equals(topic)) {
                                topicNames.add(topicBean.getTopic_name());
                                FirebaseMessaging.getInstance().subscribeToTopic(topic);
                                callback.onSuccess("success");
                                if (getToken() != null) {
                                    Protocol28Reporter.sendProtocol28(sContext, getToken(), topic);
                                }
                                ServerApi.reportTopicSubscription(topic, SUBSCRIBE_TOPIC, null);
                            }
                        }

                        if (topicNames.size() == 0) {
                            callback.onFailure(new Exception("后台没有该主题"));
                            return;
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } else {
            FirebaseMessaging.getInstance().subscribeToTopic(topic);
            callback.onSuccess("success");
            if (getToken() != null) {
                Protocol28Reporter.sendProtocol28(sContext, getToken(), topic);
            }
        }
    }

    /**
     * 取消订阅主题
     *
     * @param topic
     * @param isServer 是否通知后台
     * @param callback
     */
    public static void unSubscribeTopic(final String topic, final boolean isServer, final SubscriberCallback callback) {
        if (TextUtils.isEmpty(topic)) {
            LogUtil.e("topic 为空");
            return;
        }
        if (isServer) {
            ServerApi.getTopics(new TopicCallback() {
                @Override
                public void onSuccess(List<TopicBean> topics) {
                    List<String> topicNames = new ArrayList<String>();
                    if (topics.size() == 0) {
                        callback.onFailure(new Exception("后台主题为空"));
                        LogUtil.e("后台主题为空");
                        return;
                    } else {
                        // Each list entry whose name matches unsubscribes and reports action "2";
                        // if none matches, onFailure follows.
                        for (TopicBean topicBean : topics) {
                            if (topicBean.getTopic_name().equals(topic)) {
                                topicNames.add(topicBean.getTopic_name());
                                FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
                                callback.onSuccess("success");
                                ServerApi.reportTopicSubscription(topic, UN_SUBSCRIBE_TOPIC, null);
                            }
                        }

                        if (topicNames.size() == 0) {
                            callback.onFailure(new Exception("后台没有该主题"));
                            return;
                        }
                    }
                }

                @Override
                public void onFailure(Exception e) {
                    callback.onFailure(e);
                }
            });
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
            callback.onSuccess("success");
        }

    }

    /**
     * 获取自己后台上有的主题
     *
     * @param topicCallback topicCallback 为null时请设置回调
     */
    public static void getCustomizeTopics(TopicCallback topicCallback) {
        if (topicCallback == null) {
            LogUtil.e("topicCallback 为空");
            return;
        }
        ServerApi.getTopics(topicCallback);
    }

    /**
     * Returns whatever FirebaseInstanceId currently holds, which may be null before registration
     * completes.
     */
    public static String getToken() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    /**
     * 上报异常
     *
     * @param throwable
     */
    public static void crashReport(Throwable throwable) {
        FirebaseCrash.report(throwable);
    }

    /**
     * 添加用户自定义log
     *
     * @param message
     */
    public static void customizeCrashLog(String message) {
        FirebaseCrash.log(message);
    }

    /**
     * 用户自定义崩溃日志
     *
     * @param priority
     * @param tag
     * @param message
     */
    public static void customizeCrashLogcat(int priority, String tag, String message) {
        FirebaseCrash.logcat(priority, tag, message);
    }

    /**
     * push消息点击统计
     *
     * @param context
     * @param messageId
     */
    public static void messageClickStatic(@NonNull Context context, String messageId) {

        if (context == null || TextUtils.isEmpty(messageId)) {
            LogUtil.i("messageStaticClick的context和messageId 不能为空");
            return;
        }

        if (sIsUploadStaticToServer) {
            ServerApi.reportMessageClicked(messageId);
        }

        Protocol27Reporter.sendProtocol27(context, messageId, "firebase_click");
        LogUtil.d("点击统计");
    }

    /**
     * push消息清除通知统计
     *
     * @param context
     * @param messageId
     */
    public static void messageClearStatic(@NonNull Context context, String messageId) {

        if (context == null || TextUtils.isEmpty(messageId)) {
            LogUtil.i("messageClearStatic的context和messageId 不能为空");
            return;
        }

        Protocol27Reporter.sendProtocol27(context, messageId, "firebase_clear");
    }

    /**
     * push消息展示统计
     *
     * @param context
     * @param messageId
     */
    public static void messageShowStatic(@NonNull Context context, String messageId) {

        if (context == null || TextUtils.isEmpty(messageId)) {
            LogUtil.i("messageShowStatic的context和messageId 不能为空");
            return;
        }

        Protocol27Reporter.sendProtocol27(context, messageId, "firebase_show");
    }

}
