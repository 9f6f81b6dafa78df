package com.tortetix.http;

import com.tortetix.http.request.Request;

/**
 * Entry point of the library: a request builder already set to the wanted method.
 */
public class Http {

    public static Request.Builder get() {
        return new Request.Builder().method(HttpMethod.GET);
    }

    public static Request.Builder post() {
        return new Request.Builder().method(HttpMethod.POST);
    }
}
