package com.tortetix.gamesdk.pay.core;

/**
 * Why a payment ended: the billing response code, or the game server's status code (-1 when it
 * did not answer), and a message.
 */
public class PayResult {
    private final int code;
    private final String message;

    public PayResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "PayResult{code=" + code + ", message=" + message + "}";
    }
}
