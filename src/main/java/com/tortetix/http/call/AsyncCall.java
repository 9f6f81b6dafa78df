package com.tortetix.http.call;

import com.tortetix.http.HttpCallback;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

/**
 * A request and the callback that gets its outcome, run on the thread that HttpClient gives it.
 */
public class AsyncCall implements Runnable {
    private final Request mRequest;
    private final HttpCallback mCallback;

    public AsyncCall(Request request, HttpCallback callback) {
        this.mRequest = request;
        this.mCallback = callback;
    }

    @Override
    public void run() {
        Response response;
        try {
            response = mRequest.execute();
        } catch (Exception e) {
            if (mCallback != null) {
                mCallback.onError(e);
            }
            return;
        }
        if (mCallback != null) {
            mCallback.onComplete(response);
        }
    }
}
