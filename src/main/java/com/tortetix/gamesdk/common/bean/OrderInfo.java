package com.tortetix.gamesdk.common.bean;

/**
 * One payment: the item bought (sku), the game's order id, and the verification id the server
 * gave the preorder.
 */
public class OrderInfo {
    private final String sku;
    private final String orderId;
    private String verificationId;

    public OrderInfo(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getVerificationId() {
        return verificationId;
    }

    public void setVerificationId(String verificationId) {
        this.verificationId = verificationId;
    }
}
