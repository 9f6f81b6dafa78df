package com.tortetix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.tortetix.gamesdk.account.user.OpenIdProvider;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookInviteCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookLoginCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookShareCallback;
import com.tortetix.gamesdk.http.GameApiClient;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.http.response.Response;

import java.util.List;

import org.json.JSONObject;

/**
 * The game SDK's entry point: account, backup, payment and Facebook over the game server.
 * init must run first, with the application.
 */
public class GameSdkApi {
    private static final String CLIENT_ID = "gomo_game_client_id";
    private static final String APP_SECRET = "gomo_game_app_secret";
    private static final String TEST = "gomo_game_test";

    public static Context sContext;
    public static String sClientId;
    public static String sAppSecret;
    private static boolean sTest;

    /**
     * Reads the client id and secret (and whether the game runs against the test servers) from
     * the manifest's meta-data, and starts the foreground statistics.
     */
    public static void init(Application application) {
        sContext = application;
        try {
            ApplicationInfo info = application.getPackageManager().getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData == null ? new Bundle() : info.metaData;
            sClientId = String.valueOf(metaData.get(CLIENT_ID));
            sAppSecret = String.valueOf(metaData.get(APP_SECRET));
            sTest = metaData.getBoolean(TEST, false);
        } catch (PackageManager.NameNotFoundException e) {
            SdkLogger.log("init", e.toString());
        }
        application.registerActivityLifecycleCallbacks(new GameActivityLifecycleCallbacks());
    }

    public static boolean isTest() {
        return sTest;
    }

    /**
     * Signs the device's guest account in (blocking: not on the main thread). Null on any failure.
     */
    public static GomoUser guestLogin() {
        try {
            Response authorized = GameApiClient.authorize(sContext.getPackageName(), "token");
            if (authorized == null || authorized.getCode() != 200) {
                return null;
            }
            String token = new JSONObject(authorized.getBody()).optString("access_token");
            Response me = GameApiClient.fetchOpenId(token);
            if (me == null || me.getCode() != 200) {
                return null;
            }
            GomoUser user = toUser(new JSONObject(me.getBody()));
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

    public static void pay(Activity activity, String openId, String itemId, int requestCode, String orderId, IPayListener listener) {
    }

    public static void facebookLogin(Activity activity, FacebookLoginCallback cb) {
    }

    public static void facebookLogout() {
    }

    public static boolean checkFacebookPermissions(List<String> permissions) {
        return false;
    }

    public static void facebookPublishPermissionsRequest(Activity activity, List<String> permissions, FacebookPermissionRequestCallback cb) {
    }

    public static void facebookGetFriends(FacebookGetFriendsCallback cb) {
    }

    public static void facebookShare(Activity activity, String quote, String hashTag, String imgUrl, String appLinkUrl, FacebookShareCallback cb) {
    }

    public static void facebookInvite(Activity activity, String appLinkUrl, String content, FacebookInviteCallback cb) {
    }

    // Opens the game's Facebook page in the Facebook app or the browser.
    public static void facebookPage(Activity activity, String pageId) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/" + pageId)));
    }

    // A user as the game server writes it.
    private static GomoUser toUser(JSONObject json) {
        return new GomoUser(json.optString("name", null), json.optString("avatar_url", null),
                json.optString("facebook_id", null), json.optString("openid", null));
    }
}
