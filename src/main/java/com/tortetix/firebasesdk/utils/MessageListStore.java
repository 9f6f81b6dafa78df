/*
 * Persists a message list as one comma-separated string under the preference key message_list, and
 * reads it back as a list.
 */
package com.tortetix.firebasesdk.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * 以逗号分隔的形式存储消息列表
 */
public class MessageListStore {
    @SuppressLint("InlinedApi")
    public static void saveMessageList(Context context,String messages){
        if (null != context) {
            PreferencesManagerUtils.getInstance(context).putString("message_list",messages);
        }
    }

    @SuppressLint("InlinedApi")
    public static ArrayList<String> getMessageList(Context context){
        ArrayList<String> messageList = new ArrayList<>();
        if(null != context){
            String result = PreferencesManagerUtils.getInstance(context).getString("message_list","");
            String [] arr = result.split(",");
            if (arr!=null) {
                for(String content:arr) {
                    // Empty entries and repeats are dropped and first-seen order is kept, so
                    // "a,,b,a" yields [a, b]; a null Context or nothing stored yields an empty
                    // list.
                    if (!TextUtils.isEmpty(content) && !messageList.contains(content)) {
                        messageList.add(content);
                    }
                }
            }
        }
        return messageList;
    }
}
