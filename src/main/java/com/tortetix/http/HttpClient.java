/*
 * A single shared client queues each AsyncCall on a cached thread pool. Calls therefore run
 * concurrently, and their callbacks arrive on pool threads rather than on the caller's thread.
 */
package com.tortetix.http;

import com.tortetix.http.call.AsyncCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs asynchronous calls on its own pool of threads.
 */
public class HttpClient {
    private static final HttpClient INSTANCE = new HttpClient();

    private final ExecutorService mExecutor = Executors.newCachedThreadPool();

    private HttpClient() {
    }

    public static HttpClient getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; the outcome reaches the caller only through the call's callback.
     */
    public void sendAsyncCall(AsyncCall call) {
        mExecutor.execute(call);
    }
}
