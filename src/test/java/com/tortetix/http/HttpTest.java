/*
 * Tests the Http builder and HttpClient against StandInServer: synchronous and asynchronous signed
 * requests, retries on 5xx answers, and failures for a body cut short, a null method and an
 * unreachable host. Each test starts the server first and keeps its base URL. The /echo route is
 * expected to answer with the method, params, body and headers as JSON, and the tests compare the
 * echoed token with RequestSigner.sign computed locally from the same inputs. Asynchronous calls
 * become a blocking wait through a CountDownLatch.
 */
package com.tortetix.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;
import com.tortetix.http.sign.RequestSigner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HttpTest {
    /**
     * Base URL from StandInServer.start; each request appends a path or route to it.
     */
    private String server;

    @Before
    public void startServer() throws IOException {
        server = StandInServer.start();
    }

    @Test
    public void signedGetIsAnsweredSynchronously() throws Exception {
        Response response = Http.get().url(server).path("/echo").addParams("a", "1")
                .sign(true, "X-Auth-Token", "secret").build().execute();

        assertEquals(200, response.getCode());
        assertEquals("GOMO", response.getServer());
        JSONObject echo = new JSONObject(response.getBody());
        assertEquals("GET", echo.getString("method"));
        assertEquals("1", echo.getJSONObject("params").getString("a"));
        // The signature takes the method, path, secret, the params as a=1 and an empty body for
        // GET, and the echoed header must equal that local result.
        assertEquals(RequestSigner.sign("GET", "/echo", "secret", "a=1", ""),
                echo.getJSONObject("headers").getString("x-auth-token"));
    }

    @Test
    public void signedPostIsAnsweredAsynchronously() throws Exception {
        Request request = Http.post().url(server).path("/echo").addParams("a", "1")
                .sign(true, "X-Auth-Token", "secret").content("{\"k\":\"v\"}").build();
        Response response = callAsync(request).get();

        assertEquals(200, response.getCode());
        JSONObject echo = new JSONObject(response.getBody());
        assertEquals("POST", echo.getString("method"));
        assertEquals("{\"k\":\"v\"}", echo.getString("body"));
        // For POST the JSON content is the last signature input, so a different body would give a
        // different header.
        assertEquals(RequestSigner.sign("POST", "/echo", "secret", "a=1", "{\"k\":\"v\"}"),
                echo.getJSONObject("headers").getString("x-auth-token"));
    }

    @Test
    public void serverErrorsAreRetriedUntilAnAnswerBelow500() throws Exception {
        final AtomicInteger calls = new AtomicInteger();
        StandInServer.route("/flaky", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                // Calls 1 and 2 get 503 and call 3 gets 200, so the client must retry twice;
                // reading calls.get() after the increment puts the attempt number in the body.
                StandInServer.reply(exchange, calls.incrementAndGet() < 3 ? 503 : 200, "try " + calls.get());
            }
        });

        Response response = Http.get().url(server + "/flaky").build().execute();

        assertEquals(3, calls.get());
        assertEquals(200, response.getCode());
        // The expected body keeps a trailing CRLF after the server's text.
        assertEquals("try 3\r\n", response.getBody());
    }

    @Test
    public void aBodyCutShortOrAMethodWithoutAConnectionIsAnError() throws Exception {
        StandInServer.route("/stalls", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                // A length of 0 makes the exchange chunked, so the body is not complete until the
                // close one second later, well past the client's 300 ms read timeout.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write("partial\n".getBytes("UTF-8"));
                exchange.getResponseBody().flush();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                exchange.close();
            }
        });
        try {
            // The read timeout expires during the stall, and the partial body must surface as an
            // IOException instead of a response.
            Http.get().url(server + "/stalls").readtime(300).build().execute();
            fail("a body cut short came back as a response");
        } catch (IOException expected) {
        }
        try {
            // With the method set to null, execute is expected to throw IOException.
            Http.get().method(null).url(server + "/echo").build().execute();
            fail("a request with no method came back as a response");
        } catch (IOException expected) {
        }
    }

    @Test
    public void anUnreachableHostReachesOnError() throws Exception {
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket leaves nothing listening on it,
        // so the connection is expected to be refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        final AtomicReference<Exception> error = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().sendAsyncCall(new AsyncCall(Http.get().url("http://127.0.0.1:" + closedPort).build(), new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                error.set(e);
                done.countDown();
            }
        }));

        assertTrue(done.await(10, TimeUnit.SECONDS));
        // onComplete also releases the latch, so checking the error type confirms that onError
        // ran.
        assertTrue(error.get() instanceof IOException);
    }

    /**
     * Waits up to ten seconds for the callback and fails on a timeout or on onError, since either
     * leaves no response stored.
     */
    private static AtomicReference<Response> callAsync(Request request) throws InterruptedException {
        final AtomicReference<Response> result = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);
        HttpClient.getInstance().sendAsyncCall(new AsyncCall(request, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                result.set(response);
                done.countDown();
            }

            @Override
            public void onError(Exception e) {
                done.countDown();
            }
        }));
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertNotNull(result.get());
        return result;
    }
}
