/*
 * Drives each bridge feature the way Unity would: a call on GomoServiceProvider or GomoAdProvider,
 * followed by a check of the JSON message that reaches UnityPlayer for its receiver, event name
 * and parameter. Before each test the provider singleton and queued messages are cleared and the
 * activity is started afresh against StandInServer. After each test the Facebook session, the user
 * and friends properties and the paid billing state are cleared, and the default routes are put
 * back. Server-side effects are checked by counting recorded calls per path, and failure cases
 * swap a route for a refusal.
 */
package com.daltetia.dob.gomo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;

import com.android.billingclient.api.BillingClient;
import com.daltetia.dob.DOBActivity;
import com.daltetia.dob.R;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpExchange;
import com.tortetix.gamesdk.GomoFeedbackActivity;
import com.tortetix.http.Http;
import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

import standin.GameServerRoutes;
import standin.StandInServer;

/** Each feature as Unity uses it: a call on a provider of the started game, read back from what reached Unity. */
@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    /**
     * The server's base address, used to check the addresses the bridge builds.
     */
    private String server;
    private DOBActivity game;
    private GomoServiceProvider service;
    private GomoAdProvider ads;

    @Before
    public void startGame() throws Exception {
        server = StandInServer.start();
        // A new start of the game: the bridge has nobody signed in yet.
        Field instance = GomoServiceProvider.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Sets the static field named instance to null by reflection, so GetInstance creates a
        // fresh provider and a login from an earlier test does not carry over.
        instance.set(null, null);
        // setup() runs the activity's lifecycle through to resumed before the providers are
        // fetched.
        game = Robolectric.buildActivity(DOBActivity.class).setup().get();
        service = GomoServiceProvider.GetInstance();
        ads = GomoAdProvider.GetInstance();
        // Drops messages left from setup or from earlier tests, so toUnity sees only this test's
        // messages.
        UnityPlayer.clearMessages();
    }

    @After
    public void restore() {
        // Undoes whatever a test may have set: the Facebook session, the user and friends
        // properties, paid billing, and any refused route, since register() puts the default
        // routes back.
        LoginManager.getInstance().logOut();
        System.clearProperty(LoginManager.USER);
        System.clearProperty(GraphRequest.FRIENDS);
        BillingClient.setPaid(false);
        GameServerRoutes.register();
    }

    @Test
    public void guestLoginSendsTheUserAndFailedLoginWhenTheServerRefuses() throws Exception {
        // A 403 on the authorize path makes the first guest login fail.
        refuse("/oauth2/authorize", 403);
        service.Login();
        JSONObject failed = new JSONObject(toService("OnLogin"));
        assertEquals("FailedLogin", failed.getString("result"));
        // A failed login carries no name and leaves IsLogin false.
        assertFalse(failed.has("name"));
        assertFalse(service.IsLogin());

        // With the default routes back, the same call succeeds and the name sent to Unity starts
        // with "Player ".
        GameServerRoutes.register();
        service.Login();
        JSONObject login = new JSONObject(toService("OnLogin"));
        assertEquals("SuccessLogin", login.getString("result"));
        assertTrue(login.getString("name").startsWith("Player "));
        assertTrue(service.IsLogin());
    }

    @Test
    public void facebookLoginThenAlreadyLoginUntilLogout() throws Exception {
        // The Facebook user id that the login picks up, set as a system property.
        System.setProperty(LoginManager.USER, "10001");
        service.FacebookLogin();
        JSONObject login = new JSONObject(toService("OnLogin"));
        assertEquals("SuccessLogin", login.getString("result"));
        assertEquals("10001", login.getString("facebookID"));
        assertEquals("true", toService("OnFacebookLogin"));

        // A second login while the same user is signed in gives AlreadyLogin with that user. The
        // next read after it is the following login's OnLogin, so no OnFacebookLogin is sent here.
        service.FacebookLogin();
        login = new JSONObject(toService("OnLogin"));
        assertEquals("AlreadyLogin", login.getString("result"));
        assertEquals("10001", login.getString("facebookID"));

        // A second Facebook user on the device gets a game account of its own; the first keeps theirs.
        String firstName = login.getString("name");
        service.FacebookLogout();
        System.setProperty(LoginManager.USER, "10002");
        service.FacebookLogin();
        login = new JSONObject(toService("OnLogin"));
        assertEquals("SuccessLogin", login.getString("result"));
        assertEquals("10002", login.getString("facebookID"));
        assertFalse(firstName.equals(login.getString("name")));
        assertEquals("true", toService("OnFacebookLogin"));

        service.FacebookLogout();
        // Switching back to 10001 returns the first name, so each Facebook id keeps its own
        // lasting game account.
        System.setProperty(LoginManager.USER, "10001");
        service.FacebookLogin();
        login = new JSONObject(toService("OnLogin"));
        assertEquals("10001", login.getString("facebookID"));
        assertEquals(firstName, login.getString("name"));
        assertEquals("true", toService("OnFacebookLogin"));
    }

    @Test
    public void paymentFailsUnpaidAndSucceedsWithTheSkuWhenPaid() throws Exception {
        // Signs in as a guest before any payment.
        guestLogin();
        // With billing left unpaid, the order ends as Failed and the result carries no productID.
        service.Payment("gem_pack", 99, "Gems", "order-1");
        JSONObject pay = new JSONObject(toService("OnPay"));
        assertEquals("Failed", pay.getString("result"));
        assertFalse(pay.has("productID"));

        // setPaid(true) makes billing report the purchase as paid, so the next order ends as
        // Success with the sku as its productID.
        BillingClient.setPaid(true);
        service.Payment("gem_pack", 99, "Gems", "order-2");
        pay = new JSONObject(toService("OnPay"));
        assertEquals("Success", pay.getString("result"));
        assertEquals("gem_pack", pay.getString("productID"));
    }

    @Test
    public void dataSavedAfterLoginLoadsBack() throws Exception {
        // Counting earlier /backup calls keeps the final check independent of other tests hitting
        // the same server.
        int backups = StandInServer.calls("/backup").size();
        // A save before login must not reach the server; the final count of exactly two new calls
        // bears this out.
        service.SaveData("slot1", 3, "before login");
        guestLogin();
        service.SaveData("slot1", 3, "level=7");
        JSONObject saved = new JSONObject(toService("OnSaveData"));
        assertEquals("Success", saved.getString("result"));

        service.LoadData("slot1");
        JSONObject loaded = new JSONObject(toService("OnLoadData"));
        assertEquals("Success", loaded.getString("result"));
        // The load's message is the server's JSON text. The first entry of data holds the version
        // and a content string that is itself JSON keyed by slot name, such as
        // {"slot1":"level=7"}.
        JSONObject backup = new JSONObject(loaded.getString("message")).getJSONArray("data").getJSONObject(0);
        assertEquals(3, backup.getInt("version"));
        assertEquals("level=7", new JSONObject(backup.getString("content")).getString("slot1"));
        // Only the save after login and the load reached the server.
        assertEquals(backups + 2, StandInServer.calls("/backup").size());
    }

    @Test
    public void feedbackScreenSendsOptionsTextAndContact() throws Exception {
        service.OpenGomoFeedbackActivity();
        // The feedback screen is only asked for through an intent, so the test takes that intent
        // from the activity's shadow and builds the screen from it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(GomoFeedbackActivity.class.getName(), intent.getComponent().getClassName());
        GomoFeedbackActivity screen = Robolectric.buildActivity(GomoFeedbackActivity.class, intent).setup().get();
        ((CheckBox) screen.findViewById(R.id.gomo_feedback_payment)).setChecked(true);
        ((EditText) screen.findViewById(R.id.gomo_feedback_text)).setText("My gems did not arrive");
        ((EditText) screen.findViewById(R.id.gomo_feedback_contact)).setText("player@example.com");
        // The number of calls before the click, so the new call sits at that index.
        int sent = StandInServer.calls("/feedback").size();

        screen.findViewById(R.id.gomo_feedback_send).performClick();
        // Polls for up to 10 seconds, idling the main looper every 5 ms, until the screen finishes
        // after sending.
        for (long end = System.currentTimeMillis() + 10000; !screen.isFinishing() && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        assertTrue(screen.isFinishing());
        // A successful send shows the sent toast and finishes the screen.
        assertEquals(screen.getString(R.string.gomo_feedback_sent), ShadowToast.getTextOfLatestToast());
        List<StandInServer.Call> calls = StandInServer.calls("/feedback");
        assertEquals(sent + 1, calls.size());
        JSONObject feedback = new JSONObject(calls.get(sent).body);
        // Only the checked payment box appears in options, as its label text.
        assertEquals(new JSONArray().put(screen.getString(R.string.gomo_feedback_payment)).toString(), feedback.getJSONArray("options").toString());
        assertEquals("My gems did not arrive", feedback.getString("text"));
        assertEquals("player@example.com", feedback.getString("contact"));
    }

    @Test
    public void faqAddressIsOnTheGameServer() {
        // OpenFAQ returns the address instead of opening it; the address starts with the server
        // base, the faq path and the client id, and the device part follows.
        assertTrue(service.OpenFAQ().startsWith(server + "/faq?client_id=YOUR_GAME_CLIENT_ID&device="));
    }

    @Test
    public void facebookPageOpens() {
        service.OpenFacebookPage();
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The page opens as an ACTION_VIEW intent on the page's address.
        assertEquals(Uri.parse("https://www.facebook.com/YOUR_FACEBOOK_PAGE_ID"), intent.getData());
    }

    @Test
    public void facebookShareSucceeds() throws Exception {
        // Only the result field of share and invite is checked; both succeed with no extra setup.
        service.FacebookShare("I reached level 7", "#dob", "");
        assertEquals("Success", new JSONObject(toService("OnFacebookShare")).getString("result"));
    }

    @Test
    public void facebookInviteSucceeds() throws Exception {
        service.FacebookInvite("Play with me");
        assertEquals("Success", new JSONObject(toService("OnFacebookInvite")).getString("result"));
    }

    @Test
    public void facebookFriendsAreThoseTheGameServerKnows() throws Exception {
        // Friend 20002 plays the game on another device; 20003 does not play it.
        Http.get().url(server).path("/authorize/facebook").addParams("social_type", "facebook").addParams("openid", "20002")
                .addParams("device", java.util.Base64.getEncoder().encodeToString("{\"did\":\"friend-phone\"}".getBytes("UTF-8"))).build().execute();
        // The signed-in Facebook user and their friends' ids, the friends as a comma-separated
        // list, are set as system properties before login.
        System.setProperty(LoginManager.USER, "20001");
        System.setProperty(GraphRequest.FRIENDS, "20002,20003");
        service.FacebookLogin();
        // Reads off both login messages so that the next read is the friends result.
        toService("OnLogin");
        toService("OnFacebookLogin");

        service.FacebookGetFriends();
        JSONObject friends = new JSONObject(toService("OnFacebookGetFriends"));
        assertEquals("Success", friends.getString("result"));
        // Of the two Facebook friends, only 20002 comes back, because only that id was registered
        // with the server.
        assertEquals(1, friends.getJSONArray("friendList").length());
        assertEquals("20002", friends.getJSONArray("friendList").getJSONObject(0).getString("facebookId"));

        // With /facebook/users refused, the failure carries the HTTP status 403 as errorCode and
        // an empty friendList.
        refuse("/facebook/users", 403);
        service.FacebookGetFriends();
        friends = new JSONObject(toService("OnFacebookGetFriends"));
        assertEquals("Failed", friends.getString("result"));
        assertEquals("403", friends.getString("errorCode"));
        assertEquals(0, friends.getJSONArray("friendList").length());
    }

    @Test
    public void exitGameTellsUnity() throws Exception {
        // ExitGame only notifies Unity, with "true".
        service.ExitGame();
        assertEquals("true", toService("OnExitGame"));
    }

    @Test
    public void permissionsAreRequestedUntilGrantedAndSettingsOpen() {
        ShadowActivity shadow = shadowOf(game);
        // Nothing is granted at start, so the check is false and CheckPermissions requests
        // WRITE_EXTERNAL_STORAGE.
        assertFalse(service.CheckAllPermissionsGranted());
        assertFalse(service.ShouldShowRequestPermissionRationale());
        service.CheckPermissions();
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request.requestedPermissions);
        // The rationale answer follows what the package manager says for that permission.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        assertTrue(service.ShouldShowRequestPermissionRationale());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertTrue(service.CheckAllPermissionsGranted());
        service.CheckPermissions();
        // Once the permission is granted, CheckPermissions makes no new request: the last request
        // is the same object as before.
        assertSame(request, shadow.getLastRequestedPermission());

        service.GoToSettings();
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Settings open on this app's details page, addressed as package: followed by the package
        // name.
        assertEquals("package:" + game.getPackageName(), settings.getDataString());
    }

    @Test
    public void rewardedVideoCompletesAndTheGameResumes() throws Exception {
        // The rewarded video is playable beforehand, sends complete and then resume, and is
        // playable again afterwards.
        assertTrue(ads.IsVungleAdPlayable());
        ads.VunglePlayAds();
        assertEquals("true", toAds("OnRewardedVideoComplete"));
        assertEquals("true", toAds("OnResumeGame"));
        assertTrue(ads.IsVungleAdPlayable());
    }

    @Test
    public void interstitialEndsAndTheGameResumes() throws Exception {
        assertTrue(ads.IsInterstitialAdPlayable());
        // The interstitial sends only OnResumeGame and stays playable.
        ads.ShowInterstitialAd();
        assertEquals("true", toAds("OnResumeGame"));
        assertTrue(ads.IsInterstitialAdPlayable());
    }

    private void guestLogin() throws Exception {
        service.Login();
        assertEquals("SuccessLogin", new JSONObject(toService("OnLogin")).getString("result"));
    }

    /**
     * Replaces the route for a path with one that answers the given code and a small JSON error
     * body, until register() restores the defaults.
     */
    private static void refuse(String path, final int code) {
        StandInServer.route(path, new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, code, "{\"error\":\"refused\"}");
            }
        });
    }

    private static String toService(String event) throws Exception {
        // TargetGameObject is the receiver name that each message to Unity starts with.
        return toUnity(GomoServiceProvider.TargetGameObject, event);
    }

    private static String toAds(String event) throws Exception {
        return toUnity(GomoAdProvider.TargetGameObject, event);
    }

    // The next message that reaches Unity: checks its receiver and event, and gives its parameter.
    private static String toUnity(String gameObject, String event) throws Exception {
        String message = null;
        // Polls for up to 10 seconds, idling the main looper before each 5 ms wait so work posted
        // to the main thread can send its message. Messages are taken in order, so a test must
        // read every message one call sends before reading those of the next call.
        for (long end = System.currentTimeMillis() + 10000; message == null && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            message = UnityPlayer.nextMessage(5);
        }
        assertNotNull("nothing reached Unity", message);
        // A message is the receiver, then ".NotifyCallback: ", then JSON with eventName and param.
        // For example, "R.NotifyCallback: {"eventName":"OnExitGame","param":"true"}" returns
        // "true".
        String prefix = gameObject + ".NotifyCallback: ";
        assertTrue(message, message.startsWith(prefix));
        JSONObject json = new JSONObject(message.substring(prefix.length()));
        assertEquals(message, event, json.getString("eventName"));
        // The parameter comes back as text; callers parse it again as JSON when it holds an
        // object.
        return json.getString("param");
    }
}
