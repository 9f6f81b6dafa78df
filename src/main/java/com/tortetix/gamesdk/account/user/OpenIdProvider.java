package com.tortetix.gamesdk.account.user;

/**
 * The open id of the signed-in game user, kept from the last guest login.
 */
public class OpenIdProvider {
    private static String sOpenId;

    public static String getOpenId() {
        return sOpenId;
    }

    public static void setOpenId(String openId) {
        sOpenId = openId;
    }
}
