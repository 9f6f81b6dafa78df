/*
 * Success hands over TopicBean objects; failure hands over the exception that stopped the fetch.
 */
package com.tortetix.firebasesdk.firebase.callback;

import com.tortetix.firebasesdk.model.TopicBean;

import java.util.List;

/**
 * 获取后台主题列表的结果回调
 */
public interface TopicCallback {
    void onSuccess(List<TopicBean> topics);

    void onFailure(Exception e);
}
