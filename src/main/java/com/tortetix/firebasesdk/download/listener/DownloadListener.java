package com.tortetix.firebasesdk.download.listener;

/**
 * 下载监听: the HTTP status on success or failure, or the exception that stopped the download.
 */
public interface DownloadListener {
    void onSuccess(int responseCode);

    void onFailure(int responseCode);

    void onError(Exception e);
}
