/*
 * Stand-in for the Facebook SDK's AppInviteDialog (a sign-in service): only its Result, the data
 * the finished invite gave back.
 */
package com.facebook.share.widget;

import android.os.Bundle;

public class AppInviteDialog {
    public static final class Result {
        private final Bundle data;

        public Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
