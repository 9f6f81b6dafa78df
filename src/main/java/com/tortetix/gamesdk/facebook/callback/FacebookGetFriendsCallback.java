package com.tortetix.gamesdk.facebook.callback;

import com.tortetix.gamesdk.common.bean.GomoUser;

import java.util.List;

/**
 * The Facebook friends who play the game. The failure code is Facebook's error code, or -1
 * when the game server did not answer.
 */
public interface FacebookGetFriendsCallback {
    void onSuccess(List<GomoUser> users);

    void onFailure(String errorInfo, int code);
}
