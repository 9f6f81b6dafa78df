/*
 * Stand-in for Google Play Billing's Purchase (a billing service): what a paid purchase flow
 * gives back.
 */
package com.android.billingclient.api;

public class Purchase {
    private final String orderId;
    private final String packageName;
    private final String sku;
    private final String purchaseToken;

    public Purchase(String orderId, String packageName, String sku, String purchaseToken) {
        this.orderId = orderId;
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSku() {
        return sku;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }
}
