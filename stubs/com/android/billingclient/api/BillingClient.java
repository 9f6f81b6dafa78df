/*
 * Stand-in for Google Play Billing's BillingClient (a billing service). Its purchase flow answers
 * at once: USER_CANCELED, nothing paid, unless a test's own call to setPaid(true) made it pay;
 * then the listener gets the purchase of the sku asked for.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.UUID;

public class BillingClient {
    public static final class BillingResponse {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    private static boolean sPaid;

    private final Context mContext;
    private final PurchasesUpdatedListener mListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.mContext = context;
        this.mListener = listener;
    }

    /** For tests only: whether the purchase flow pays. */
    public static void setPaid(boolean paid) {
        sPaid = paid;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!sPaid) {
            mListener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
            return BillingResponse.USER_CANCELED;
        }
        Purchase purchase = new Purchase("GPA." + UUID.randomUUID(), mContext.getPackageName(), params.getSku(), UUID.randomUUID().toString());
        mListener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
        return BillingResponse.OK;
    }

    public static final class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            this.mContext = context;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.mListener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }
}
