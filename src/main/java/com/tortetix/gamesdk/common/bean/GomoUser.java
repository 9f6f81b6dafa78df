package com.tortetix.gamesdk.common.bean;

/**
 * A game user as the game server knows it. The Facebook id is null for a guest.
 */
public class GomoUser {
    private final String name;
    private final String avatarUrl;
    private final String facebookId;
    private final String openId;

    public GomoUser(String name, String avatarUrl, String facebookId, String openId) {
        this.name = name;
        this.avatarUrl = avatarUrl;
        this.facebookId = facebookId;
        this.openId = openId;
    }

    public String getName() {
        return name;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public String getOpenId() {
        return openId;
    }

    @Override
    public String toString() {
        return "GomoUser{name=" + name + ", facebookId=" + facebookId + ", openId=" + openId + "}";
    }
}
