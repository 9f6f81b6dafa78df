/*
 * Drives GameSdkApi under Robolectric against StandInServer, covering the daily cap on statistics
 * uploads, guest and Facebook login failures, and the purchase path from billing to server
 * verification and acknowledgement. Each test starts the server and inits the SDK first.
 * Afterwards the routes, BillingClient's paid flag and the Facebook user property are reset,
 * because all three are static and would carry into the next test. Callbacks append to a shared
 * event list, which a helper polls while idling the main looper until the expected count arrives
 * or ten seconds pass.
 */
package com.tortetix.gamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.billingclient.api.BillingClient;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpExchange;
import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.facebook.callback.FacebookLoginCallback;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.gamesdk.pay.core.PayResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.GameServerRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class GameSdkApiTest {
    private Application app;
    /**
     * Synchronized because callbacks may append while waitForEvents reads the size from the test
     * thread.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    /**
     * Set by onPaySuccess so the purchase test can look for its verification id in the last
     * acknowledgement.
     */
    private OrderInfo paid;

    @Before
    public void startServerAndSdk() throws IOException {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        GameSdkApi.init(app);
    }

    @After
    public void restoreServerAndBilling() {
        // Re-registers GameServerRoutes, undoing any route a test replaced with
        // StandInServer.route.
        GameServerRoutes.register();
        BillingClient.setPaid(false);
        // LoginManager reads this property on each login, so clearing it makes a later login
        // cancel instead of signing someone in.
        System.clearProperty(LoginManager.USER);
    }

    @Test
    public void startingTheGameUploadsStatisticsAtMostFiveTimesADay() throws Exception {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Six starts within one day: the count should climb to five and then stay there, so the
        // sixth start must not upload.
        for (int start = 1; start <= 6; start++) {
            // The game's activity inits the SDK again on each creation, five minutes after the last upload.
            prefs.edit().putLong("GOGAME_UP_TIME", 0).apply();
            GameSdkApi.init(app);
            ActivityController<Activity> game = Robolectric.buildActivity(Activity.class).setup();
            // For start 6, Math.min gives 5 and uploaded is false, so the helper only checks that
            // the count stayed at five and does not wait for a new upload time.
            waitForUploads(prefs, Math.min(start, 5), start <= 5);
            game.pause().stop();
        }
        // Counts only this device's uploads at the server, so calls left by other tests do not add
        // to the five.
        assertEquals(5, uploads());

        // A new day starts the count again.
        prefs.edit().putInt("GOGAME_UP_DAY", -1).putLong("GOGAME_UP_TIME", 0).apply();
        // The test expects a stored day of -1 to count as a new day, so one more start brings the
        // count back to 1 and the server total to 6.
        Robolectric.buildActivity(Activity.class).setup();
        waitForUploads(prefs, 1, true);
        assertEquals(6, uploads());
    }

    @Test
    public void aRefusingOrForeignServerEndsLoginsInFailure() throws Exception {
        // Baseline of /oauth2/me calls; neither failed authorization below may add to it.
        int openIdCalls = StandInServer.calls("/oauth2/me").size();
        // A 403 from the authorize route, sent with the game server's reply, must make the guest
        // login return null.
        answerAuthorize(403, true);
        assertNull(GameSdkApi.guestLogin());

        // Marks how many statistics lines were already uploaded, so only the lines added by the
        // next login are searched.
        int lines = StatisticsManager.getInstance(app).getUploaded().size();
        // A 200 sent without the game server's reply must also give null, make no /oauth2/me call,
        // and upload a line containing dns_exce||.
        answerAuthorize(200, false);
        assertNull(GameSdkApi.guestLogin());
        assertEquals(openIdCalls, StandInServer.calls("/oauth2/me").size());
        List<String> uploaded = StatisticsManager.getInstance(app).getUploaded();
        assertTrue(uploaded.subList(lines, uploaded.size()).toString().contains("dns_exce||"));

        // A Facebook user the game server does not bind is signed out again.
        StandInServer.route("/authorize/facebook", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, 403, "{\"error\":\"banned\"}");
            }
        });
        // LoginManager signs this Facebook user in at once; the game server then refuses the
        // binding with 403.
        System.setProperty(LoginManager.USER, "10042");
        GameSdkApi.facebookLogin(Robolectric.buildActivity(Activity.class).get(), new FacebookLoginCallback() {
            @Override
            public void onSuccess(GomoUser user) {
                events.add("success");
            }

            @Override
            public void onFailure(int code, String message) {
                events.add("failure " + code);
            }

            @Override
            public void onCancel() {
                events.add("cancel");
            }
        });
        // One failure carrying the server's 403 and no current token show that the SDK signed the
        // Facebook user out again.
        waitForEvents(1);
        assertEquals(Arrays.asList("failure 403"), events);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void onlyAPaidPurchaseIsVerifiedAndAcknowledged() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).get();
        GomoUser user = GameSdkApi.guestLogin();
        // Baselines, so only the calls made by the payments below are compared.
        int verifications = count("/v2/payment/verification");
        int acknowledgements = count("/v2/payment/verification/acknowledgement");

        // An open id other than the guest's is expected to fail with 403 before any order is made.
        GameSdkApi.pay(game, "stranger", "gem_pack", 1100, "order-0", payListener());
        waitForEvents(1);
        // With BillingClient unpaid, the order succeeds but the billing flow answers
        // USER_CANCELED, giving two events and no verification.
        GameSdkApi.pay(game, user.getOpenId(), "gem_pack", 1100, "order-1", payListener());
        waitForEvents(3);
        assertEquals(verifications, count("/v2/payment/verification"));

        // From here the billing flow returns a purchase of the asked sku, which must be verified
        // once and acknowledged once.
        BillingClient.setPaid(true);
        GameSdkApi.pay(game, user.getOpenId(), "gem_pack", 1100, "order-2", payListener());
        waitForEvents(5);
        assertEquals(Arrays.asList("failure 403", "order", "failure " + BillingClient.BillingResponse.USER_CANCELED,
                "order", "success gem_pack"), events);
        assertEquals(verifications + 1, count("/v2/payment/verification"));
        assertEquals(acknowledgements + 1, count("/v2/payment/verification/acknowledgement"));
        List<StandInServer.Call> acknowledged = StandInServer.calls("/v2/payment/verification/acknowledgement");
        // The last acknowledgement must carry the verification id of the order passed to
        // onPaySuccess.
        assertTrue(acknowledged.get(acknowledged.size() - 1).body.contains(paid.getVerificationId()));
    }

    private IPayListener payListener() {
        return new IPayListener() {
            @Override
            public void onOrderSuccess(OrderInfo orderInfo) {
                events.add("order");
            }

            @Override
            public void onPaySuccess(OrderInfo orderInfo) {
                paid = orderInfo;
                events.add("success " + orderInfo.getSku());
            }

            @Override
            public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {
                events.add("failure " + payResult.getCode());
            }
        };
    }

    // Answers the guest authorization with a token, with or without the game server's header.
    private static void answerAuthorize(final int code, final boolean gomo) {
        StandInServer.route("/oauth2/authorize", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                if (gomo) {
                    StandInServer.reply(exchange, code, "{\"access_token\":\"t\"}");
                    return;
                }
                byte[] body = "{\"access_token\":\"t\"}".getBytes("UTF-8");
                // Writing the response by hand skips StandInServer.reply; the length given is the
                // byte count of the body.
                exchange.sendResponseHeaders(code, body.length);
                exchange.getResponseBody().write(body);
            }
        });
    }

    // The calls to exactly this path.
    private static int count(String path) {
        int found = 0;
        for (StandInServer.Call call : StandInServer.calls(path)) {
            // Comparing the exact path keeps /v2/payment/verification/acknowledgement out of the
            // count for /v2/payment/verification, in case calls(path) also returns it.
            found += call.path.equals(path) ? 1 : 0;
        }
        return found;
    }

    // The statistics uploads of this test's device.
    private int uploads() {
        int found = 0;
        for (StandInServer.Call call : StandInServer.calls("/statistics/active")) {
            // The device parameter is Base64; once decoded, it is matched against this device's
            // GOID as a substring.
            String device = new String(Base64.decode(call.params.get("device"), Base64.DEFAULT));
            found += device.contains(StatisticsManager.getGOID(app)) ? 1 : 0;
        }
        return found;
    }

    // An upload's callback stores the count, then the upload time: after an upload, wait for both.
    private static void waitForUploads(SharedPreferences prefs, int counted, boolean uploaded)
            throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        // The loop ends when the count matches and, if an upload is expected, the time is non-zero
        // again after the test zeroed it. After ten seconds it gives up, and the assertion reports
        // the count.
        while ((prefs.getInt("GOGAME_UP_COUNTS", 0) != counted || uploaded && prefs.getLong("GOGAME_UP_TIME", 0) == 0)
                && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(counted, prefs.getInt("GOGAME_UP_COUNTS", 0));
    }

    private void waitForEvents(int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (events.size() < size && System.currentTimeMillis() < end) {
            // Idles the main looper on each turn so that callbacks posted to the main thread run
            // while the test waits.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertEquals(size, events.size());
    }
}
