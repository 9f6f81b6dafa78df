package com.tortetix.gamesdk.common.error;

public class SdkAssertions {
    // A call that breaks the SDK's rules: stops the caller.
    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }
}
