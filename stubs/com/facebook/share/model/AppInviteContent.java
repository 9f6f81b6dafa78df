/*
 * Stand-in for the Facebook SDK's AppInviteContent (a sign-in service): the app link an invite
 * points at and its promotion.
 */
package com.facebook.share.model;

public final class AppInviteContent {
    private final String applinkUrl;
    private final String promotionText;
    private final String promotionCode;

    private AppInviteContent(Builder builder) {
        this.applinkUrl = builder.applinkUrl;
        this.promotionText = builder.promotionText;
        this.promotionCode = builder.promotionCode;
    }

    public String getApplinkUrl() {
        return applinkUrl;
    }

    public static class Builder {
        private String applinkUrl;
        private String promotionText;
        private String promotionCode;

        public Builder setApplinkUrl(String applinkUrl) {
            this.applinkUrl = applinkUrl;
            return this;
        }

        public Builder setPromotionDetails(String promotionText, String promotionCode) {
            this.promotionText = promotionText;
            this.promotionCode = promotionCode;
            return this;
        }

        public AppInviteContent build() {
            return new AppInviteContent(this);
        }
    }
}
