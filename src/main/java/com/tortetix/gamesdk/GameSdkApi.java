/*
 * Keeps the application context and the manifest credentials in static fields, then drives the
 * game server through GameApiClient. pay, deliver, facebookLogin and facebookGetFriends run their
 * server calls on TaskExecutor and post results back through a main-looper Handler. guestLogin
 * instead blocks its caller and returns a user or null. A server answer counts only with status
 * 200; readString and readJson turn a missing or malformed answer into null or an empty object.
 * Payment chains preorder, Play Billing purchase, verification and delivery acknowledgement, each
 * step running only after the previous one succeeded.
 */
package com.tortetix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.facebook.AccessToken;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.tortetix.gamesdk.account.user.OpenIdProvider;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookInviteCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookLoginCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookShareCallback;
import com.tortetix.gamesdk.http.GameApiClient;
import com.tortetix.gamesdk.http.TaskExecutor;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.tortetix.http.response.Response;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The game SDK's entry point: account, backup, payment and Facebook over the game server.
 * init must run first, with the application.
 */
public class GameSdkApi {
    /**
     * Names of the manifest meta-data entries that init reads, not the values themselves.
     */
    private static final String CLIENT_ID = "gomo_game_client_id";
    private static final String APP_SECRET = "gomo_game_app_secret";
    private static final String TEST = "gomo_game_test";

    /**
     * guestLogin and pay read the package name from this, so init must have run before either.
     */
    public static Context sContext;
    public static String sClientId;
    public static String sAppSecret;
    /**
     * Stays false until init reads the test flag; SdkLogger.debug checks it through isTest.
     */
    private static boolean sTest;

    /**
     * Reads the client id and secret (and whether the game runs against the test servers) from
     * the manifest's meta-data, and starts the foreground statistics once for the application.
     */
    public static void init(Application application) {
        // Registers the lifecycle callbacks only when the application changes, so a second init
        // with the same application does not register them twice.
        if (sContext != application) {
            application.registerActivityLifecycleCallbacks(new GameActivityLifecycleCallbacks());
        }
        sContext = application;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            // An application with no meta-data gets an empty Bundle, so the reads below fall back
            // instead of throwing.
            Bundle metaData = info.metaData == null ? new Bundle() : info.metaData;
            // String.valueOf turns a missing entry into the four-letter text "null", not a null
            // reference; numeric meta-data becomes its digits, e.g. 12345 gives "12345".
            sClientId = String.valueOf(metaData.get(CLIENT_ID));
            sAppSecret = String.valueOf(metaData.get(APP_SECRET));
            // getBoolean returns the false default when the key is missing or holds a non-boolean.
            sTest = metaData.getBoolean(TEST, false);
        } catch (PackageManager.NameNotFoundException e) {
            // On this failure sContext is already set, but the credentials and test flag keep
            // their previous values.
            SdkLogger.log("init", e.toString());
        }
    }

    public static boolean isTest() {
        return sTest;
    }

    /**
     * Signs the device's guest account in (blocking: not on the main thread). Null on any failure.
     */
    public static GomoUser guestLogin() {
        try {
            // Step one exchanges the package name for an access token; readString gives null
            // unless the answer was 200 and carried access_token.
            String token = readString(GameApiClient.authorize(sContext.getPackageName(), "token"), "access_token");
            if (token == null) {
                return null;
            }
            // Step two uses the token to fetch the caller's identity; without an openid the login
            // fails.
            Response me = GameApiClient.fetchOpenId(token);
            if (readString(me, "openid") == null) {
                return null;
            }
            // Built from the same answer whose openid was just checked, so getOpenId is non-null
            // here.
            GomoUser user = toUser(readJson(me.getBody()));
            // The openid is recorded only after both steps succeeded.
            OpenIdProvider.setOpenId(user.getOpenId());
            return user;
        } catch (Exception e) {
            SdkLogger.log("guestLogin", e.toString());
            return null;
        }
    }

    public static void backupData(String openId, String name, int version, JSONObject json, BackupDataCallback cb) {
        GameApiClient.backupData(openId, name, version, json, cb);
    }

    public static void getBackupData(String names, BackupDataCallback cb) {
        GameApiClient.restoreData(names, cb);
    }

    public static String getFAQAddress() {
        return GameApiClient.getFaqUrl();
    }

    /**
     * Buys one item: a preorder with the game server, onOrderSuccess, then Google Play's purchase
     * flow; a paid purchase is verified with the server and its delivery acknowledged before
     * onPaySuccess. Play Billing takes no request code. Listener calls come on the main thread.
     */
    public static void pay(final Activity activity, final String openId, final String itemId, int requestCode, String orderId, final IPayListener listener) {
        // This OrderInfo is shared by every step; it carries the preorder's verification id into
        // verifyPayment and acknowledgeDelivery.
        final OrderInfo order = new OrderInfo(itemId, orderId);
        // Server results are posted back through this main-looper handler, whatever thread
        // produced them.
        final Handler handler = new Handler(Looper.getMainLooper());
        // The preorder is a network call, so it runs on TaskExecutor instead of the caller's
        // thread.
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                final Response preorder = GameApiClient.verifyPreorder(openId, sContext.getPackageName(), itemId);
                // A refused or failed preorder leaves the verification id null, which the next
                // step reads as failure.
                order.setVerificationId(readString(preorder, "verificationId"));
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (order.getVerificationId() == null) {
                            // Code -1 means no answer at all; otherwise the server's status is
                            // passed on, e.g. a 403 answer gives PayResult(403, ...).
                            listener.onPayFailure(order, new PayResult(preorder == null ? -1 : preorder.getCode(), "preorder refused"));
                            return;
                        }
                        listener.onOrderSuccess(order);
                        // The billing client is built on the main thread after onOrderSuccess; its
                        // listener decides between failure and delivery.
                        BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
                            @Override
                            public void onPurchasesUpdated(int responseCode, List<Purchase> purchases) {
                                // Only an OK response with at least one purchase counts as paid; a
                                // cancelled flow or an empty list ends in onPayFailure with the
                                // billing response code.
                                if (responseCode != BillingClient.BillingResponse.OK || purchases == null || purchases.isEmpty()) {
                                    listener.onPayFailure(order, new PayResult(responseCode, "not paid"));
                                } else {
                                    // Only the first purchase is delivered, since the flow was
                                    // launched for a single SKU.
                                    deliver(openId, order, purchases.get(0), handler, listener);
                                }
                            }
                        }).build();
                        // The SKU is the same item id the server preordered.
                        client.launchBillingFlow(activity, BillingFlowParams.newBuilder().setSku(itemId).build());
                    }
                });
            }
        });
    }

    // Verifies a paid purchase with the server, then acknowledges its delivery.
    private static void deliver(final String openId, final OrderInfo order, final Purchase purchase, final Handler handler, final IPayListener listener) {
        TaskExecutor.INSTANCE.execute(new Runnable() {
            @Override
            public void run() {
                // Sends the purchase's order id, package, SKU and token together with the
                // preorder's verification id.
                Response answer = GameApiClient.verifyPayment(purchase.getOrderId(), openId, purchase.getPackageName(), purchase.getSku(),
                        purchase.getPurchaseToken(), null, order.getVerificationId());
                // Delivery is acknowledged only after a 200 verification; otherwise the
                // verification answer itself decides the outcome.
                if (answer != null && answer.getCode() == 200) {
                    answer = GameApiClient.acknowledgeDelivery(openId, order.getVerificationId());
                }
                // Copied into a final local so the posted Runnable can read it, because answer is
                // reassigned above.
                final Response last = answer;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success needs both calls to return 200: e.g. verification 200 then
                        // acknowledgement 500 reports failure with code 500.
                        if (last != null && last.getCode() == 200) {
                            listener.onPaySuccess(order);
                        } else {
                            listener.onPayFailure(order, new PayResult(last == null ? -1 : last.getCode(), "payment not verified"));
                        }
                    }
                });
            }
        });
    }

    /**
     * Signs the Facebook user in and binds them to the game account; code 0 when one already is.
     * Success and failure come on the main thread.
     */
    public static void facebookLogin(Activity activity, final FacebookLoginCallback cb) {
        // An unexpired token means someone is already signed in; that case returns code 0 at once,
        // on the caller's thread, without opening the login.
        AccessToken current = AccessToken.getCurrentAccessToken();
        if (current != null && !current.isExpired()) {
            cb.onFailure(0, "facebook user already signed in");
            return;
        }
        final Handler handler = new Handler(Looper.getMainLooper());
        // The callback goes on the shared LoginManager before the login starts, so it receives
        // this login's result.
        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(final LoginResult result) {
                TaskExecutor.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Binding is a server call, so it moves off the Facebook callback onto
                        // TaskExecutor.
                        final Response bound = GameApiClient.authorizeFacebook("facebook", result.getAccessToken().getUserId());
                        // Any answer but 200 gives no user; a 200 answer that is not JSON gives a
                        // user with every field null, because readJson returns an empty object.
                        final GomoUser user = bound == null || bound.getCode() != 200 ? null : toUser(readJson(bound.getBody()));
                        if (user == null) {
                            // The game did not take this sign-in.
                            LoginManager.getInstance().logOut();
                        }
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (user != null) {
                                    cb.onSuccess(user);
                                } else {
                                    // Code -1 when the server did not answer, else its status.
                                    cb.onFailure(bound == null ? -1 : bound.getCode(), "facebook user not bound");
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onCancel() {
                cb.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                // Facebook errors carry no server status, so -1 is reported.
                cb.onFailure(-1, error.getMessage());
            }
        });
        // Asks for profile and friend-list read permissions; the friends request in
        // facebookGetFriends needs user_friends.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends"));
    }

    public static void facebookLogout() {
        LoginManager.getInstance().logOut();
    }

    // Whether the signed-in Facebook user granted all these permissions.
    public static boolean checkFacebookPermissions(List<String> permissions) {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // False without a token, with an expired one, or when any listed permission is missing; an
        // empty list needs only a valid token.
        return token != null && !token.isExpired() && token.getPermissions().containsAll(permissions);
    }

    public static void facebookPublishPermissionsRequest(Activity activity, final List<String> permissions, final FacebookPermissionRequestCallback cb) {
        // Success requires the new token to hold every permission asked for; a partial grant, a
        // cancel and an error all report the same failure.
        LoginManager.getInstance().registerCallback(new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (result.getAccessToken().getPermissions().containsAll(permissions)) {
                    cb.onSuccess();
                } else {
                    cb.onFailure();
                }
            }

            @Override
            public void onCancel() {
                cb.onFailure();
            }

            @Override
            public void onError(FacebookException error) {
                cb.onFailure();
            }
        });
        LoginManager.getInstance().logInWithPublishPermissions(activity, permissions);
    }

    /**
     * The Facebook friends who play the game: their ids from Facebook, their game users from the
     * server. Success comes on the main thread.
     */
    public static void facebookGetFriends(final FacebookGetFriendsCallback cb) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Uses the current token as it stands; the request runs asynchronously and its result
        // arrives in onCompleted.
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(final JSONArray objects, GraphResponse response) {
                // A Graph error stops here, before any server call, and passes on Facebook's own
                // message and code.
                FacebookRequestError error = response.getError();
                if (error != null) {
                    cb.onFailure(error.getErrorMessage(), error.getErrorCode());
                    return;
                }
                TaskExecutor.INSTANCE.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Joins the friends' ids with commas, e.g. ids 11, 22 and 33 give
                        // "11,22,33"; no friends give an empty string.
                        StringBuilder ids = new StringBuilder();
                        for (int i = 0; i < objects.length(); i++) {
                            ids.append(i == 0 ? "" : ",").append(objects.optJSONObject(i).optString("id"));
                        }
                        final Response found = GameApiClient.fetchFacebookUsers(ids.toString());
                        // A non-200 answer, or one without a users array, leaves users null.
                        final JSONArray users = found == null || found.getCode() != 200 ? null : readJson(found.getBody()).optJSONArray("users");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if (users == null) {
                                    // Code -1 when no answer came, else the server's status; a 200
                                    // answer that lacks users reports 200.
                                    cb.onFailure("game server did not answer", found == null ? -1 : found.getCode());
                                    return;
                                }
                                List<GomoUser> friends = new ArrayList<>();
                                // Each entry becomes a GomoUser through toUser, the same mapping
                                // login uses.
                                for (int i = 0; i < users.length(); i++) {
                                    friends.add(toUser(users.optJSONObject(i)));
                                }
                                cb.onSuccess(friends);
                            }
                        });
                    }
                });
            }
        }).executeAsync();
    }

    public static void facebookShare(Activity activity, String quote, String hashTag, String imgUrl, String appLinkUrl, final FacebookShareCallback cb) {
        ShareDialog dialog = new ShareDialog(activity);
        dialog.registerCallback(new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                cb.onSuccess(result);
            }

            @Override
            public void onCancel() {
                cb.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                cb.onFailure(error.getMessage());
            }
        });
        // An empty or null image URL becomes null so no image is attached; the quote and the
        // hashtag are passed unchanged.
        dialog.show(new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(appLinkUrl))
                .setQuote(quote)
                .setImageUrl(TextUtils.isEmpty(imgUrl) ? null : Uri.parse(imgUrl))
                .setShareHashtag(new ShareHashtag.Builder().setHashtag(hashTag).build())
                .build());
    }

    public static void facebookInvite(Activity activity, String appLinkUrl, String content, final FacebookInviteCallback cb) {
        AppInviteDialog dialog = new AppInviteDialog(activity);
        dialog.registerCallback(new FacebookCallback<AppInviteDialog.Result>() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                cb.onSuccess(result);
            }

            @Override
            public void onCancel() {
                cb.onCancel();
            }

            @Override
            public void onError(FacebookException error) {
                cb.onFailure(error.getMessage());
            }
        });
        // The promotion text is set without a promotion code.
        dialog.show(new AppInviteContent.Builder().setApplinkUrl(appLinkUrl).setPromotionDetails(content, null).build());
    }

    // Opens the game's Facebook page in the Facebook app or the browser.
    public static void facebookPage(Activity activity, String pageId) {
        // A plain view intent, so the system chooses which app opens the page URL.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId)));
    }

    // A JSON answer of the game server; empty when it is not JSON.
    private static JSONObject readJson(String body) {
        // A malformed body is logged and mapped to an empty object, so later optString calls
        // return their fallback instead of throwing.
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            SdkLogger.log("GameSdkApi", e.toString());
            return new JSONObject();
        }
    }

    private static String readString(Response response, String key) {
        // Null unless the answer is 200 and holds the key; e.g. a 401 answer and a 200 body
        // without the key both give null.
        return response == null || response.getCode() != 200 ? null : readJson(response.getBody()).optString(key, null);
    }

    // A user as the game server writes it.
    private static GomoUser toUser(JSONObject json) {
        // Missing fields become null, not empty strings.
        return new GomoUser(json.optString("name", null), json.optString("avatar_url", null),
                json.optString("facebook_id", null), json.optString("openid", null));
    }
}
