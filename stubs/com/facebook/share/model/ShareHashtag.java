/*
 * Stand-in for the Facebook SDK's ShareHashtag (a sign-in service): the hashtag of a share, taken
 * and not kept.
 */
package com.facebook.share.model;

public class ShareHashtag {

    public static class Builder {

        public Builder setHashtag(String hashtag) {
            return this;
        }

        public ShareHashtag build() {
            return new ShareHashtag();
        }
    }
}
