package com.tortetix.gamesdk.net;

import com.tortetix.http.Http;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.call.AsyncCall;

public class RequestSender {
    // A GET of the whole url, answered on the HTTP library's thread.
    public static void send(String url, HttpCallback callback) {
        HttpClient.getInstance().sendAsyncCall(new AsyncCall(Http.get().url(url).build(), callback));
    }
}
