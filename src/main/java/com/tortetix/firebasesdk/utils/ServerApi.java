/*
 * Sends signed requests to a backend that register the Firebase token, report topic subscription
 * changes and message arrivals and clicks, and fetch the topic list. Each request is built the
 * same way: a base URL chosen once when the class loads, an X-Auth-Token signature from the API
 * secret, and app_key, timestamp and encoded device parameters. The POST methods send a small JSON
 * body. Calls go through HttpClient asynchronously, and methods that take a callback hand it their
 * result on the main thread through the shared mainHandler.
 */
package com.tortetix.firebasesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tortetix.firebasesdk.ConfigLoader;
import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.device.DeviceInfo;
import com.tortetix.firebasesdk.firebase.callback.SubscriberCallback;
import com.tortetix.firebasesdk.firebase.callback.TopicCallback;
import com.tortetix.firebasesdk.model.TopicBean;
import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerApi  {
    /**
     * Base URL for all endpoints; the static block below replaces this initial value in both of
     * its branches.
     */
    private static  String baseUrl = "https://gameapi.stage.example";

    static {
        // FirebaseSdkApi.sIsTest is read only once, at class initialization, so changing it after
        // ServerApi is first used does not change the URL.
        if(FirebaseSdkApi.sIsTest){
            baseUrl = "http://testserver.example:8088"; //测试
        }else{
            baseUrl = "https://firebase.api.example"; //正式
        }
        // A gomo.server system property overrides the chosen URL; when the property is unset,
        // getProperty returns the current value unchanged.
        baseUrl = System.getProperty("gomo.server", baseUrl); // the stand-in server, when set
    }
    //region FirebaseTokenReport
    public static void commitUserInfo(final String token){
        JSONObject map = new JSONObject();
        String content = "";
        LogUtil.d("FirebaseSdkApi.mContext:" + FirebaseSdkApi.sContext);
        // Reads FirebaseSdkApi.sContext, the same shared context the response handler uses for
        // preferences.
        String encodedDeviceInfo = DeviceInfo.getEncodedInfo(FirebaseSdkApi.sContext);
        try {
            LogUtil.i("最新提交服务器的token：" + token);
            map.put("firebase_client_id",token);
            map.put("activate",1);
            // If building the JSON fails, content stays an empty string and the request is still
            // sent with an empty body.
            content = map.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The timestamp is taken when the request is built, in milliseconds since the epoch.
        Request request = Http.post().url(baseUrl)
                .path("/api/v1/userInfo")
                .sign(true, "X-Auth-Token", ConfigLoader.getApiSecret())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ConfigLoader.getApiKey())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParams("device", encodedDeviceInfo)
                .content(content)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // Only status 200 counts as success; any other code, such as 201 or 204, is logged
                // as an error.
                if(response.getCode() == 200){
                    LogUtil.i("向服务器提交用户信息成功");
                    // Stores the token FirebaseSdkApi holds when the response arrives, not the
                    // token argument, together with the time of that response.
                    if(FirebaseSdkApi.getToken() != null){
                        PreferencesManagerUtils.getInstance(FirebaseSdkApi.sContext).putString("token",FirebaseSdkApi.getToken());
                        PreferencesManagerUtils.getInstance(FirebaseSdkApi.sContext).putLong("commitUserinfoTime",System.currentTimeMillis());
                    }

                }else{
                    LogUtil.e("请求网络返回状态码：" + response.getCode());
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(String.valueOf(e));
            }
        });
        // Returns without waiting for the response; the outcome shows only through the callback.
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }
    //endregion


    //region subscription
    public static void reportTopicSubscription(final String topicNames, final String type, final SubscriberCallback callback){
        JSONObject map = new JSONObject();
        String content = "";
        String encodedDeviceInfo = DeviceInfo.getEncodedInfo(FirebaseSdkApi.sContext);
        try {
            map.put("topic_names",topicNames);
            map.put("type",type);
            content = map.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = Http.post().url(baseUrl)
                .path("/api/v1/statistics/subscriber/topic")
                .sign(true, "X-Auth-Token", ConfigLoader.getApiSecret())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ConfigLoader.getApiKey())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParams("device", encodedDeviceInfo)
                .content(content)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                LogUtil.d(response.getBody());
                if (response.getCode() == 200) {
                    // A null type would throw here, since equals is called on it. For a 200 with a
                    // type other than "1" or "2", the callback is never invoked.
                    if (type.equals("1")) {
                        LogUtil.i("主题：" + topicNames + ",订阅统计成功");
                        // Posting to mainHandler moves the callback onto the main thread,
                        // whichever thread delivered the response.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess("Statistics are successful");
                                }
                            }
                        });
                    }
                    if (type.equals("2")) {
                        LogUtil.i("主题：" + topicNames + ",退订统计成功");
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (callback != null) {
                                    callback.onSuccess("Statistics are successful");
                                }
                            }
                        });
                    }
                }else{
                    LogUtil.e("请求网络返回状态码：" + response.getCode());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                // Any non-200 code, for example 500, becomes onFailure with an
                                // exception whose message carries that code.
                                callback.onFailure(new Exception("状态码：" + response.getCode()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                LogUtil.e(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
            }
        });
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }
    //endregion

    //region message
    public static void reportMessageReceived(final String messageId){
        JSONObject map = new JSONObject();
        String content = "";
        String encodedDeviceInfo = DeviceInfo.getEncodedInfo(FirebaseSdkApi.sContext);
        try {
            map.put("message_id",messageId);
            content = map.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request request = Http.post().url(baseUrl)
                .path("/api/v1/statistics/message/send")
                .sign(true, "X-Auth-Token", ConfigLoader.getApiSecret())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ConfigLoader.getApiKey())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParams("device", encodedDeviceInfo)
                .content(content)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                if(response.getCode() == 200){
                    LogUtil.i("消息id："+messageId+"向服务端统计到达成功");
                }else{
                    LogUtil.e("请求网络返回状态码：" + response.getCode());
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(String.valueOf(e));
            }
        });
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }

    /**
     * Same request shape as reportMessageReceived, but sent to the click endpoint; a JSON failure
     * is also logged through LogUtil.
     */
    public static  void reportMessageClicked(final String messageId){
        JSONObject map = new JSONObject();
        String content = "";
        String encodedDeviceInfo = DeviceInfo.getEncodedInfo(FirebaseSdkApi.sContext);
        try {
            map.put("message_id",messageId);
            content = map.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtil.e(String.valueOf(e));
        }
        Request request = Http.post().url(baseUrl)
                .path("/api/v1/statistics/message/click")
                .sign(true, "X-Auth-Token", ConfigLoader.getApiSecret())
                .addHeader("Content-Type", "application/json")
                .addParams("app_key", ConfigLoader.getApiKey())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParams("device", encodedDeviceInfo)
                .content(content)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                if(response.getCode() == 200){
                    LogUtil.i("消息id：" + messageId + ",向服务端统计点击成功");
                }else{
                    LogUtil.e("请求网络返回状态码：" + response.getCode());
                }
            }

            @Override
            public void onError(Exception e) {
                LogUtil.e(String.valueOf(e));
            }
        });
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }
    //endregion

    static Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fetches the topic list with a GET and no body. Callbacks run on the main thread through
     * mainHandler, which is bound to the main looper. A 200 whose body is empty, an empty array or
     * not a JSON array of objects is reported as onFailure.
     */
    public static void getTopics(final TopicCallback callback){
        // Filled on the thread that delivers the response, then handed to the callback inside the
        // Runnable posted afterwards.
        final List<TopicBean> topics = new ArrayList<>();
        String encodedDeviceInfo = DeviceInfo.getEncodedInfo(FirebaseSdkApi.sContext);
        // This GET sends no Content-Type header and no body, only the signature and the
        // parameters.
        Request request = Http.get().url(baseUrl)
                .path("/api/v1/statistics/topics")
                .sign(true, "X-Auth-Token", ConfigLoader.getApiSecret())
                .addParams("app_key", ConfigLoader.getApiKey())
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .addParams("device", encodedDeviceInfo)
                .build();
        AsyncCall asyncCall = new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                if(response.getCode() == 200){
                    if (!TextUtils.isEmpty(response.getBody())) {
                        try {
                            LogUtil.e("内容："+response.getBody());
                            // The body must be a JSON array; anything else throws JSONException,
                            // which is routed to onError below.
                            JSONArray jsonArray = new JSONArray(response.getBody());
                            int id;
                            String topicName;
                            int productId;
                            for(int i = 0;i < jsonArray.length();i++){
                                // getJSONObject throws if an element is not an object, which fails
                                // the whole list; missing fields fall back to 0 and an empty
                                // string through optInt and optString.
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                id = jsonObject.optInt("id");
                                topicName = jsonObject.optString("topicName");
                                productId = jsonObject.optInt("productId");
                                // For example {"id":3,"topicName":"news","productId":7} becomes a
                                // TopicBean with id 3, topic name news and product id 7.
                                TopicBean topic = new TopicBean();
                                topic.setId(id);
                                topic.setTopic_name(topicName);
                                topic.setProductId(productId);
                                topics.add(topic);
                            }
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callback != null) {
                                        if(topics.size() > 0){
                                            callback.onSuccess(topics);
                                        }else{
                                            callback.onFailure(new Exception("后台主题为空"));
                                        }
                                    }
                                }
                            });
                        } catch (JSONException e) {
                            e.printStackTrace();
                            LogUtil.e(String.valueOf(e));
                            // Calls this callback's own onError, so parse failures reach the
                            // caller on the main thread the same way network errors do.
                            onError(e);
                        }
                    }else{
                        LogUtil.i("自定义主题内容为空");
                        // Reuses onError so that this failure is also posted to the main thread
                        // like any other error.
                        onError(new Exception("后台主题为空"));
                    }
                }else{
                    LogUtil.e("请求网络返回状态码：" + response.getCode());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callback != null) {
                                callback.onFailure(new Exception("状态码：" + response.getCode()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                LogUtil.d(String.valueOf(e));
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback != null) {
                            callback.onFailure(e);
                        }
                    }
                });
            }
        });
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }
}
