package com.tortetix.gamesdk.account.token;

import com.tortetix.gamesdk.account.user.OpenIdProvider;
import com.tortetix.gamesdk.common.codec.Base64Encoder;

import java.nio.charset.Charset;

/**
 * Turns a user id (a Facebook user id or the game's open id) into the access token the game
 * server takes for it.
 */
public class UserIdCodec {

    public static String encode(String userId) {
        return Base64Encoder.encode(userId.getBytes(Charset.forName("UTF-8")));
    }

    // The token of the guest account; without a guest login, one the server knows no user for.
    public static String getDefaultToken() {
        String openId = OpenIdProvider.getOpenId();
        return encode(openId == null ? "" : openId);
    }
}
