package com.tortetix.gamesdk;

/**
 * The outcome of a backup or a restore, given on the main thread: the server's answer, or the
 * status code (-1 when no answer came) and what went wrong.
 */
public interface BackupDataCallback {
    void onSuccess(String response);

    void onFailed(int code, Exception e);
}
