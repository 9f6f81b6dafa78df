/*
 * Success gives back the subscribe string; failure gives the exception.
 */
package com.tortetix.firebasesdk.firebase.callback;

/**
 * 订阅、退订主题及其统计的结果回调
 */
public interface SubscriberCallback {
    void onSuccess(String subscribe);

    void onFailure(Exception e);
}
