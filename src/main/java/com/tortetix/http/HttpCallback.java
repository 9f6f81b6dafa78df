package com.tortetix.http;

import com.tortetix.http.response.Response;

/**
 * The outcome of an asynchronous call: a response of any status, or the exception that ended it.
 */
public interface HttpCallback {
    void onComplete(Response response);

    void onError(Exception e);
}
