/*
 * A checked exception that carries only a message, so callers must catch it or declare it.
 */
package com.tortetix.gamesdk.common.error;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
