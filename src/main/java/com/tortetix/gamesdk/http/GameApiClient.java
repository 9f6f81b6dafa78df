/*
 * Sends the game SDK's HTTP calls for authorization, open IDs, Facebook users, purchase
 * verification, code consumption, feedback, FAQ links and data backup and restore. GET calls start
 * from newBaseRequest, which adds the Base64 device info. POST calls start from newPostRequest,
 * which leaves device info for the caller to place. The static baseUrl, host and payUrl are chosen
 * when the class loads and are shared by every call; after a DNS failure on a GET account call,
 * selectReachableHost may rewrite baseUrl for all later calls. The blocking calls return null on
 * failure and, on a first attempt, also when isSdkServer rejects the response, while the
 * asynchronous calls report through callbacks.
 */
package com.tortetix.gamesdk.http;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.tortetix.gamesdk.BackupDataCallback;
import com.tortetix.gamesdk.FeedbackListener;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.SdkLogger;
import com.tortetix.gamesdk.account.token.UserIdCodec;
import com.tortetix.gamesdk.account.user.OpenIdProvider;
import com.tortetix.gamesdk.common.device.DeviceInfo;
import com.tortetix.gamesdk.common.error.SdkAssertions;
import com.tortetix.gamesdk.common.error.SdkException;
import com.tortetix.gamesdk.statistics.StatisticsReporter;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.HttpClient;
import com.tortetix.http.HttpMethod;
import com.tortetix.http.call.AsyncCall;
import com.tortetix.http.request.Request;
import com.tortetix.http.response.Response;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameApiClient {
    /**
     * Base URL for the account, feedback, FAQ and backup endpoints; selectReachableHost may
     * replace it at run time, and the new value then holds for every later call.
     */
    private static String baseUrl = "";
    /**
     * Sent as an explicit host header on the GET account calls and on feedback, so the domain is
     * still named after baseUrl has been switched to an IP address.
     */
    private static String host = "";
    /**
     * Base URL for the payment and consumable-code endpoints; the DNS fallback never changes it.
     */
    private static String payUrl = "";
    /**
     * Production fallback addresses, from which selectReachableHost picks one at random.
     */
    private static final String[] fallbackHosts = {
            "https://203.0.113.184",
            "https://203.0.113.183"
    };

    static {
        // The test flag picks the staging or the production set of three values; it is read once,
        // when the class first loads.
        if (GameSdkApi.isTest()) {
            host = "gameapi.stage.vendor.example";
            baseUrl = "https://gameapi.stage.vendor.example";
            payUrl = "https://gamepayapi.stage.vendor.example";
        } else {
            host = "gameapi.vendor.example";
            baseUrl = "https://gameapi.vendor.example";
            payUrl = "https://gamepayapi.vendor.example";
        }
        if (System.getProperty("gomo.server") != null) {
            host = Uri.parse(System.getProperty("gomo.server")).getAuthority();
            baseUrl = System.getProperty("gomo.server");
            payUrl = System.getProperty("gomo.server");
        }
    }

    // After a DNS failure, switches baseUrl to a fixed IP host if the network itself is reachable.
    private static boolean selectReachableHost() throws IOException {
        // Reachability is probed with a plain HTTP request to an endpoint that answers 204 No
        // Content; any other code or a null response leaves baseUrl alone and returns false.
        Request request = new Request.Builder()
                .url("http://clients3.google.com/generate_204")
                .build();

        // An IOException from the probe propagates to the caller's inner catch, which then treats
        // the whole call as failed.
        Response response = request.execute();

        boolean reachable = false;

        if (response != null && response.getCode() == 204) {
            // Test builds always switch to the single staging address; production picks one of
            // fallbackHosts uniformly, for example nextInt(2) returning 1 selects the second
            // entry.
            if (GameSdkApi.isTest()) {
                baseUrl = "https://203.0.113.219";
            } else {
                int index = new Random().nextInt(fallbackHosts.length);
                baseUrl = fallbackHosts[index];
            }

            reachable = true;
        }

        return reachable;
    }

    /**
     * Each call builds a fresh builder, so the timestamp and device info are current for each
     * request; encodeDeviceInfo may return null, and that value is passed on as is. sign receives
     * the header name and the app secret, and the builder decides how the signature is formed.
     */
    private static Request.Builder newBaseRequest() {
        final String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);
        return new Request.Builder()
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()))
                .method(HttpMethod.GET)
                .sign(true, "X-Auth-Token", GameSdkApi.sAppSecret)
                .addHeader("User-Agent", "game-sdk-client/1.0")
                .addParams("client_id", GameSdkApi.sClientId)
                .addParams("device", device);
    }

    /**
     * Unlike newBaseRequest, adds no device parameter, URL or path; callers set url, path and body
     * themselves and put the device info in the body or parameters where it is needed.
     */
    public static Request.Builder newPostRequest() {
        Request.Builder builder = new Request.Builder();
        builder.method(HttpMethod.POST)
                .addHeader("User-Agent", "game-sdk-client/1.0")
                .sign(true, "X-Auth-Token", GameSdkApi.sAppSecret)
                .addParams("client_id", GameSdkApi.sClientId)
                .addParams("timestamp", String.valueOf(System.currentTimeMillis()));
        return builder;
    }

    /**
     * Requests /oauth2/authorize for the given scope and response type. Returns the response only
     * when isSdkServer accepts it, reports a DNS event when it does not, and returns null after an
     * I/O failure.
     */
    public static Response authorize(String containerId, String responseType) {
        Response responseOk = null;
        // Null arguments are reported through SdkAssertions before any request is built.
        if (responseType == null || containerId == null) {
            SdkAssertions.fail("responseType or scope can't be null");
        }
        Request.Builder builder = null;

        try {
            long startTime = System.currentTimeMillis();
            builder = newBaseRequest()
                    .url(baseUrl)
                    .path("/oauth2/authorize")
                    .tag("AUTHORIZE")
                    .addHeader("host", GameApiClient.host)
                    .addParams("scope", containerId)
                    .addParams("response_type", responseType);

            Response ok = builder.build().execute();
            long endTime = System.currentTimeMillis();
            // A response without the expected Server header is reported as a DNS event and
            // discarded, which leaves the result null.
            if (!isSdkServer(ok)) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.dns_exce, "");
            } else {
                // The subtraction runs before the string concatenation, so a start of 1200 and an
                // end of 1500 report "300".
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.interface_time, "1", endTime - startTime + "");
                responseOk = ok;
            }

        } catch (UnknownHostException e) {
            // builder already holds the full request, so only its URL is swapped for the new
            // baseUrl. The retried response is returned without the server check or the timing
            // report.
            try {
                if (selectReachableHost()) {
                    responseOk = builder.url(baseUrl).build().execute();
                }
            } catch (IOException e1) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.au_opt, "0", e1.toString());
            }
        } catch (IOException e) {
            // Other I/O failures are only reported, and the method returns null.
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.au_opt, "0", e.toString());
        }
        return responseOk;
    }

    /**
     * Queries /oauth2/me with the given access token and follows the same check, report and DNS
     * fallback pattern as authorize. It also reports a separate success event.
     */
    public static Response fetchOpenId(String token) {
        if (TextUtils.isEmpty(token)) {
            // sneakyThrow throws the SdkException itself, so the outer throw is never reached; it
            // only lets the method visibly end here, and the exception reaches the caller without
            // a throws clause.
            throw sneakyThrow(new SdkException("token is invalid"));
        }
        Response response = null;
        Request.Builder builder = null;
        try {
            long startTime = System.currentTimeMillis();
            builder = newBaseRequest()
                    .url(baseUrl)
                    .path("/oauth2/me")
                    .tag("OPENID")
                    .addHeader("host", GameApiClient.host)
                    .addParams("access_token", token);

            Response ok = builder.build().execute();
            long endTime = System.currentTimeMillis();

            if (!isSdkServer(ok)) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.dns_exce, "");
            } else {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.interface_time, "2", endTime - startTime + "");
                // An accepted response reports both the timing and a success event; the failure
                // paths below report the same event with "0" and the error text.
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.get_openid, "1");
                response = ok;
            }

        } catch (UnknownHostException e) {
            try {
                // Same DNS fallback as authorize: if the probe succeeds, the prepared request is
                // resent to the new baseUrl without the server check.
                if (selectReachableHost()) {
                    response = builder.url(baseUrl).build().execute();
                }
            } catch (IOException e1) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.get_openid, "0", e1.toString());
            }
        } catch (IOException e) {
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.get_openid, "0", e.toString());
        }
        return response;
    }

    /**
     * Looks up users for the open IDs string, which is passed through unchanged as one parameter.
     * It sends no statistics; errors are only logged, and every failure returns null.
     */
    public static Response fetchFacebookUsers(String openIds) {
        if (openIds == null) {
            SdkAssertions.fail("openIds can't be null");
        }

        Response response = null;
        Request.Builder builder = null;
        try {
            builder = newBaseRequest()
                    .url(baseUrl)
                    .path("/facebook/users")
                    .addHeader("host", GameApiClient.host)
                    .addParams("openids", openIds);
            Response ok = builder.build().execute();

            if (isSdkServer(ok)) {
                response = ok;
            }

        } catch (UnknownHostException e) {
            try {
                // If the probe succeeds, the retry goes to the new baseUrl, and its response is
                // returned without the server check.
                if (selectReachableHost()) {
                    response = builder.url(baseUrl).build().execute();
                }
            } catch (IOException e1) {
                SdkLogger.log(e1.getMessage());
            }
        } catch (IOException e) {
            SdkLogger.log(e.getMessage());
        }

        return response;
    }

    /**
     * Sends the social type and open ID to /authorize/facebook. An accepted response is returned,
     * and failures only print stack traces and return null.
     */
    public static Response authorizeFacebook(String socialType, String openId) {
        if (socialType == null || openId == null) {
            SdkAssertions.fail("socialType or openId can't be null");

        }

        Response response = null;
        Request.Builder builder = null;
        try {
            builder = newBaseRequest()
                    .url(baseUrl)
                    .path("/authorize/facebook")
                    .addHeader("host", GameApiClient.host)
                    .addParams("social_type", socialType)
                    .addParams("openid", openId);

            Response ok = builder.build().execute();
            if (isSdkServer(ok)) {
                response = ok;
            }
        } catch (UnknownHostException e) {
            try {
                // If the probe succeeds, the prepared request is resent to the new baseUrl, and
                // its response is returned without the server check.
                if (selectReachableHost()) {
                    response = builder.url(baseUrl).build().execute();
                }
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return response;
    }

    /**
     * Posts a preorder check to the payment host. The JSON body nests packageName and productId
     * under payload, next to openId and a fixed pay type, and carries the device info as its
     * Base64 string.
     */
    public static Response verifyPreorder(String openId, String packageName, String productId) {
        Response response = null;
        try {
            JSONObject orderObject = new JSONObject();
            orderObject.put("packageName", packageName);
            orderObject.put("productId", productId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            jsonObject.put("openId", openId);
            jsonObject.put("payload", orderObject);

            String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);
            jsonObject.put("device", device);

            SdkLogger.log("payOrder : " + jsonObject);

            long startTime = System.currentTimeMillis();
            Request request = newPostRequest()
                    .url(payUrl)
                    .path("/v2/payment/verification/preorder")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(jsonObject.toString())
                    .build();

            // Payment calls have no DNS fallback, so an unknown host falls into the IOException
            // branch below.
            Response ok = request.execute();
            long endTime = System.currentTimeMillis();

            if (!isSdkServer(ok)) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.dns_exce, "");
            } else {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.interface_time, "6", endTime - startTime + "");
                response = ok;
            }
        } catch (JSONException e) {
            // A body-building failure is only logged, while an I/O failure is reported as a
            // preorder event; either way the method returns null.
            SdkLogger.log("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.gp_pay_preorder, "0", e.toString());
        }
        return response;
    }

    /**
     * Returns the accepted response early from inside the try; every other path, including a
     * rejected server header, reaches the final return null.
     */
    public static Response verifyPayment(String orderId, String openId, String packageName, String productId, String token, String price, String verificationId) {
        // Only orderId, packageName, productId and token are checked for emptiness; openId, price
        // and verificationId go into the body as given.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(packageName) || TextUtils.isEmpty(productId) || TextUtils.isEmpty(token)) {
            SdkAssertions.fail("orderId or openId or packageName or productId or token can not be null");
        }
        try {
            // The purchase details, including the token, travel nested under payload.
            JSONObject orderObject = new JSONObject();
            orderObject.put("packageName", packageName);
            orderObject.put("productId", productId);
            orderObject.put("token", token);
            orderObject.put("orderId", orderId);
            orderObject.put("price", price);
            orderObject.put("verificationId", verificationId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("openId", openId);
            jsonObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            jsonObject.put("payload", orderObject);

            String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);
            jsonObject.put("device", device);
            // The purchase token is kept out of the log.
            SdkLogger.log("payVerification : " + orderId);

            long startTime = System.currentTimeMillis();
            Request request = newPostRequest()
                    .url(payUrl)
                    .path("/v2/payment/verification")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(jsonObject.toString())
                    .build();

            Response ok = request.execute();
            long endTime = System.currentTimeMillis();

            if (!isSdkServer(ok)) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.dns_exce, "");
            } else {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.interface_time, "5", endTime - startTime + "");
                return ok;
            }
        } catch (JSONException e) {
            SdkLogger.log("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.gp_pay_check, "0", e.toString());
        }
        return null;
    }

    /**
     * Posts an acknowledgement for a purchase that has already been verified, identified only by
     * verificationId under payload, with the same server check and statistics pattern as
     * verifyPreorder.
     */
    public static Response acknowledgeDelivery(String openId, String verificationId) {
        Response response = null;
        try {
            JSONObject orderObject = new JSONObject();
            orderObject.put("verificationId", verificationId);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            jsonObject.put("openId", openId);
            jsonObject.put("payload", orderObject);

            String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);
            jsonObject.put("device", device);

            SdkLogger.log("deliveryVerification : " + jsonObject);

            long startTime = System.currentTimeMillis();
            Request request = newPostRequest()
                    .url(payUrl)
                    .path("/v2/payment/verification/acknowledgement")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(jsonObject.toString())
                    .build();

            Response ok = request.execute();
            long endTime = System.currentTimeMillis();

            if (!isSdkServer(ok)) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.dns_exce, "");
            } else {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.interface_time, "7", endTime - startTime + "");
                response = ok;
            }
        } catch (JSONException e) {
            SdkLogger.log("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            // I/O failures here share the delivery event with acknowledgeConsumption.
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.gp_pay_delivery, "0", e.toString());
        }
        return response;
    }

    /**
     * Unlike the other payment calls, runs asynchronously and embeds the device info as a nested
     * JSON object instead of Base64. Under org.json, the key is dropped when buildDeviceInfo
     * returns null.
     */
    public static void consumeCode(String openId, String code, final HttpCallback cb) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("openId", openId);
            jsonObject.put("code", code);
            jsonObject.put("device", DeviceInfo.buildDeviceInfo(GameSdkApi.sContext));

            SdkLogger.log("patcherObject : " + jsonObject);

            Request request = newPostRequest()
                    .url(payUrl)
                    .path("/v1/consumablecode/consumption")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(jsonObject.toString())
                    .build();

            // The wrapper forwards to cb only when cb is non-null, so a null callback is allowed.
            // This path does not check the server header.
            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void onComplete(Response response) {
                    if (cb != null) {
                        cb.onComplete(response);
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (cb != null) {
                        cb.onError(e);
                    }
                }
            };

            AsyncCall asyncCall = new AsyncCall(request, httpCallback);
            HttpClient.getInstance().sendAsyncCall(asyncCall);
        } catch (JSONException e) {
            // A body-building failure goes to cb directly on the calling thread, and no request is
            // sent.
            SdkLogger.log("Http.java PayVerify", e.toString());
            if (cb != null) {
                cb.onError(e);
            }
        }
    }

    /**
     * Blocking acknowledgement of a consumed code. It sends no device info, and its I/O failures
     * are reported under the same delivery event as acknowledgeDelivery.
     */
    public static Response acknowledgeConsumption(String openId, String code) {
        Response response = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("payType", "GOOGLE_PRODUCT_PURCHASE");
            jsonObject.put("openId", openId);
            jsonObject.put("code", code);

            SdkLogger.log("deliveryVerification : " + jsonObject);

            long startTime = System.currentTimeMillis();
            Request request = newPostRequest()
                    .url(payUrl)
                    .path("/v1/consumablecode/consumption/acknowledgement")
                    .addHeader("Content-Type", "application/json")
                    .tag("PAY")
                    .content(jsonObject.toString())
                    .build();

            Response ok = request.execute();
            long endTime = System.currentTimeMillis();

            if (!isSdkServer(ok)) {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.dns_exce, "");

            } else {
                StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.interface_time, "8", endTime - startTime + "");
                response = ok;
            }
        } catch (JSONException e) {
            SdkLogger.log("Http.java PayVerify", e.toString());
        } catch (IOException e) {
            StatisticsReporter.report(GameSdkApi.sContext, StatisticsReporter.ReportEvent.gp_pay_delivery, "0", e.toString());
        }
        return response;
    }

    /**
     * Posts feedback asynchronously to the base host. Options go in as a JSON array, and the
     * device info goes in as a request parameter rather than in the body.
     */
    public static void sendFeedback(final List<String> options, final String text, final String contact, final FeedbackListener listener) {
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("options", new JSONArray(options));
            jsonObject.put("text", text);
            jsonObject.put("contact", contact);
            // The open ID is read from OpenIdProvider at call time; it is not a parameter.
            jsonObject.put("openid", OpenIdProvider.getOpenId());

            String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);

            Request request = newPostRequest()
                    .url(baseUrl)
                    .path("/feedback")
                    .addHeader("host", GameApiClient.host)
                    .addHeader("Content-Type", "application/json")
                    .addParams("device", device)
                    .content(jsonObject.toString())
                    .build();

            HttpCallback httpCallback = new HttpCallback() {
                @Override
                public void onComplete(Response response) {
                    // Success requires isSuccessful on the response; otherwise the listener gets
                    // an SdkException with the status code, for example "feedback refused: 500".
                    // The server header is not checked here.
                    if (listener != null && response.isSuccessful()) {
                        listener.onSuccess();
                    } else if (listener != null) {
                        listener.onFailure(new SdkException("feedback refused: " + response.getCode()));
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (listener != null) {
                        listener.onFailure(e);
                    }
                }
            };

            AsyncCall asyncCall = new AsyncCall(request, httpCallback);
            HttpClient.getInstance().sendAsyncCall(asyncCall);

        } catch (JSONException e) {
            // A body-building failure reaches the listener on the calling thread, and no request
            // is sent.
            SdkLogger.log(e.getMessage());
            if (listener != null) {
                listener.onFailure(e);
            }
        }
    }

    // A response counts only if it carries the SDK server's "Server" header.
    private static Boolean isSdkServer(Response response) {
        if (response == null) {
            return false;
        }
        String server = response.getServer();

        if (TextUtils.isEmpty(server)) {
            return false;
        }
        SdkLogger.debug(server);
        // The comparison is exact and case-sensitive, so a header that differs only in letter case
        // is rejected.
        return server.equals("GOMO");
    }

    /**
     * Builds the FAQ link by joining the query values as they are onto the current baseUrl, so a
     * DNS fallback also changes this link.
     */
    public static String getFaqUrl() {
        String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);
        return baseUrl + "/faq?" + "client_id=" + GameSdkApi.sClientId + "&device=" + device + "&timestamp=" + System.currentTimeMillis();
    }

    public static void backupData(String openId, String name, int version, JSONObject content, final BackupDataCallback callback) {
        // The handler is bound to the main looper whatever thread calls this method, so both
        // callback paths below run on the main thread.
        final Handler handler = new Handler(Looper.getMainLooper());

        JSONObject jBackupData = new JSONObject();
        JSONArray jData = new JSONArray();
        JSONObject jRawData = new JSONObject();
        try {
            jRawData.put("name", name);
            jRawData.put("version", version);
            // content is stored as its JSON text, so the server receives a string field and not a
            // nested object; content must be non-null.
            jRawData.put("content", content.toString());
            jData.put(jRawData);

            jBackupData.put("openid", openId);
            jBackupData.put("data", jData);
        } catch (JSONException e) {
            SdkLogger.debug("数据备份异常：" + e);
        }

        String device = DeviceInfo.encodeDeviceInfo(GameSdkApi.sContext);

        Request request = newPostRequest()
                .url(baseUrl)
                .path("/backup")
                .addHeader("Content-Type", "application/json")
                .addParams("device", device)
                .content(jBackupData.toString())
                .build();

        final HttpCallback httpCallback = new HttpCallback() {
            @Override
            public void onComplete(final Response response) {
                // Only status 200 counts as success; any other code, including other 2xx codes,
                // goes to onFailed with that code and the response message.
                final int code = response.getCode();
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (code == 200) {
                                callback.onSuccess(response.getBody());
                            } else {
                                callback.onFailed(code, new Exception(response.getMessage()));
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(final Exception e) {
                if (callback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // -1 marks a transport error, as opposed to an HTTP status.
                            callback.onFailed(-1, e);
                        }
                    });
                }
            }
        };

        AsyncCall asyncCall = new AsyncCall(request, httpCallback);
        HttpClient.getInstance().sendAsyncCall(asyncCall);
    }

    /**
     * Runs a blocking GET on /backup on TaskExecutor, then posts the result back to the main
     * thread. callback is called here without a null check.
     */
    public static void restoreData(final String names, final BackupDataCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());

        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                AccessToken token = AccessToken.getCurrentAccessToken();
                String userId;

                // Without a current, unexpired Facebook token, the default token from UserIdCodec
                // is used; otherwise the Facebook user ID is encoded and sent as access_token.
                if (token == null || token.isExpired()) {
                    userId = UserIdCodec.getDefaultToken();
                } else {
                    userId = UserIdCodec.encode(token.getUserId());
                }
                try {
                    Request request = GameApiClient.newBaseRequest()
                            .url(GameApiClient.baseUrl)
                            .path("/backup")
                            .addParams("names", names)
                            .addParams("access_token", userId)
                            .build();

                    final Response response = request.execute();

                    final int code = response.getCode();
                    if (code == 200) {
                        // The body is read on the worker thread before posting, so the posted
                        // runnable only hands over a string.
                        final String body = response.getBody();

                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onSuccess(body);
                            }
                        });
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed(code, new Exception(response.getMessage()));
                            }
                        });
                    }

                } catch (final IOException e) {
                    // As in backupData, -1 stands for a transport error and is not an HTTP status.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailed(-1, e);
                        }
                    });
                }
            }
        });


    }

    // Throws a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
