/*
 * Outcome of sending feedback: success, or the exception that stopped it.
 */
package com.tortetix.gamesdk;

public interface FeedbackListener {
    void onSuccess();

    void onFailure(Exception e);
}
