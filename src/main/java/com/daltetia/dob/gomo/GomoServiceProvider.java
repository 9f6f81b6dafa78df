/*
 * Lazily created singleton that bridges Unity to the game SDK for guest and Facebook login,
 * payment, cloud save and load, feedback, sharing, invites and friend lists. Unity-facing methods
 * start an SDK call. The SDK's callbacks then build a result object such as LoginInfo,
 * PaymentInfo, SaveDataInfo, FacebookStateInfo or GetFriendsInfo, serialize it to JSON and pass it
 * through a private On* method to one Unity game object and method, tagged with an event name.
 * Init must run first to set the activity, and a login must set the shared user before Payment or
 * SaveData use its open id.
 */
package com.daltetia.dob.gomo;

import android.content.Intent;
import android.util.Log;

import com.facebook.share.Sharer;
import com.facebook.share.widget.AppInviteDialog;
import com.daltetia.dob.DOBActivity;
import com.daltetia.dob.Debug;
import com.daltetia.dob.Utility;
import com.tortetix.gamesdk.BackupDataCallback;
import com.tortetix.gamesdk.GameSdkApi;
import com.tortetix.gamesdk.GomoFeedbackActivity;
import com.tortetix.gamesdk.common.bean.GomoUser;
import com.tortetix.gamesdk.common.bean.OrderInfo;
import com.tortetix.gamesdk.facebook.callback.FacebookGetFriendsCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookInviteCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookLoginCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookPermissionRequestCallback;
import com.tortetix.gamesdk.facebook.callback.FacebookShareCallback;
import com.tortetix.gamesdk.pay.callback.IPayListener;
import com.tortetix.gamesdk.pay.core.PayResult;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GomoServiceProvider {
    private static GomoServiceProvider instance;

    public static GomoServiceProvider GetInstance() {
        if (instance == null) {
            instance = new GomoServiceProvider();
        }
        return instance;
    }

    private DOBActivity mainActivity;
    /**
     * Written only by the guest login thread; it is volatile so that threads calling IsLogin or
     * SaveData see the value once that thread writes it.
     */
    private volatile boolean isLogin = false;

    public static final String TargetGameObject = "GomoServiceProvider";
    public static final String TargetMethod = "NotifyCallback";
    /**
     * The current SDK user, written by guest login and by a successful Facebook login; Payment and
     * SaveData read its open id, and an already-active Facebook session reports it.
     */
    private volatile GomoUser gomoUserInfo;
    /**
     * FacebookShare and FacebookInvite both send this link with each post or invite.
     */
    private final String appLinkUrl = "https://applink.example/invite";

    private GomoServiceProvider() {

    }

    /**
     * These four permission methods only delegate to the activity, so Init must have been called
     * first.
     */
    public boolean ShouldShowRequestPermissionRationale() {
        return mainActivity.ShouldShowRequestPermissionRationale();
    }
    public void CheckPermissions() {
        mainActivity.CheckPermissions();
    }
    public boolean CheckAllPermissionsGranted() {
        return mainActivity.CheckAllPermissionsGranted();
    }
    public void GoToSettings() {
        mainActivity.GoToSettings();
    }

    public void Init(DOBActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Does nothing once a guest login has succeeded; otherwise each call starts a new thread
     * running guestLoginRunnable, and the result reaches Unity later through OnLogin rather than
     * as a return value.
     */
    public void Login() {

        if (!isLogin) {

            Debug.Log("register singleGameLunchLogin");

            Thread loginThread = new Thread(guestLoginRunnable);
            loginThread.start();
        }
    }
    /**
     * Facebook login never sets isLogin, so IsLogin and SaveData still depend on a successful
     * guest login.
     */
    public void FacebookLogin() {

        GameSdkApi.facebookLogin( mainActivity, new FacebookLoginCallback() {
            @Override
            public void onSuccess(GomoUser userInfo) {

                // Stored before Unity is notified, so later payment and save calls use the
                // Facebook account's open id.
                gomoUserInfo = userInfo;

                LoginInfo loginInfo = new LoginInfo();
                loginInfo.result = LoginInfo.LoginResult.SuccessLogin;
                loginInfo.GetUserInfo(userInfo);
                // Sends two messages in this order: OnLogin with the user details, then
                // OnFacebookLogin carrying "true".
                OnLogin(loginInfo);
                OnBindFacebook(true);

                Debug.Log("==>Facebook Login success, user: " + userInfo.getName());

            }

            @Override
            public void onFailure(int code, String s) {

                // Code 0 is treated as an existing Facebook session, and the previously stored
                // user is reported as AlreadyLogin; any other code reports FailedLogin with no
                // user fields.
                if (code == 0) {

                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.result = LoginInfo.LoginResult.AlreadyLogin;
                    loginInfo.GetUserInfo(gomoUserInfo);
                    OnLogin(loginInfo);

                    Debug.Log("Already facebook login.");
                }

                else {
                    LoginInfo loginInfo = new LoginInfo();
                    loginInfo.result = LoginInfo.LoginResult.FailedLogin;
                    OnLogin(loginInfo);

                    Debug.Log("Facebook login failure.");
                }

                Debug.Log("===> onFailure, errorCode = " + code + ", s = " + s);
            }

            @Override
            public void onCancel() {

                // A cancelled login is only logged, and Unity receives no message for it.
                Debug.Log("Facebook login cancel.");
            }

        });
    }

    public void FacebookLogout() {
        GameSdkApi.facebookLogout();
    }

    // Guest login, run on a background thread by Login().
    Runnable guestLoginRunnable = new Runnable() {
        // guestLogin returns the user directly, so this background thread waits for it. A null
        // user counts as failure and leaves isLogin false, so a later Login call tries again.
        @Override
        public void run() {
            gomoUserInfo = GameSdkApi.guestLogin();
            isLogin  = (gomoUserInfo != null);

            LoginInfo loginInfo = new LoginInfo();
            if (isLogin) {
                loginInfo.GetUserInfo(gomoUserInfo);
                loginInfo.result = LoginInfo.LoginResult.SuccessLogin;
            } else {
                loginInfo.result = LoginInfo.LoginResult.FailedLogin;
            }
            OnLogin(loginInfo);

            Debug.Log("==>Guest Login success, user: " + gomoUserInfo);
        }
    };


    public boolean IsLogin() {
        return isLogin;
    }

    /**
     * Charges through the SDK with the stored user's open id and the given item and order ids, so
     * gomoUserInfo must already be set by a login. Only payment success or failure reaches Unity
     * through OnPay; the order-created callback does nothing.
     */
    public void Payment(String itemId, int price, String itemName, String orderId) {

        GameSdkApi.pay(mainActivity,gomoUserInfo.getOpenId(), itemId, 1100, orderId, new IPayListener() {
            @Override
            public void onOrderSuccess(OrderInfo orderInfo) {}
            @Override
            public void onPaySuccess(OrderInfo orderInfo) {

                PaymentInfo payInfo = new PaymentInfo();
                payInfo.result = PaymentInfo.Result.Success;
                // On success, productID comes from the SKU in the SDK's order record, not from the
                // itemId argument; the failure path leaves productID unset.
                payInfo.productID = orderInfo.getSku();
                OnPayment(payInfo);

                Debug.Log("Payment Success SKU: " + orderInfo.getSku());

            }
            @Override
            public void onPayFailure(OrderInfo orderInfo, PayResult payResult) {

                PaymentInfo payInfo = new PaymentInfo();
                payInfo.result = PaymentInfo.Result.Failed;
                OnPayment(payInfo);

                Debug.Log("Payment Failure SKU: " + orderInfo.getSku());

            }

        });
    }

    /**
     * Backs up data only after a successful guest login; otherwise nothing happens and Unity gets
     * no OnSaveData message. The payload is built by passing version as the key and data as the
     * value to Utility.JsonPutString.
     */
    public void SaveData(String version, int newVersion, String data) {

        if (isLogin) {

            JSONObject json = new JSONObject();
            try {
                Utility.JsonPutString(json, version, data);
            } catch (Exception e) {
                // A failed put is only logged, and the backup still runs with whatever json holds.
                Log.e("Gravity", e.toString());
            }

            // The SDK receives both the version string and newVersion. Success forwards the raw
            // response text and failure forwards the exception message, each as OnSaveData.
            GameSdkApi.backupData(gomoUserInfo.getOpenId(), version, newVersion, json, new BackupDataCallback() {
                @Override
                public void onSuccess(String response) {
                    SaveDataInfo saveDataInfo = new SaveDataInfo();
                    saveDataInfo.message = response;
                    saveDataInfo.result = SaveDataInfo.Result.Success;
                    OnSaveData(saveDataInfo);
                }

                @Override
                public void onFailed(int code, Exception e) {
                    SaveDataInfo saveDataInfo = new SaveDataInfo();
                    saveDataInfo.message = e.getMessage();
                    saveDataInfo.result = SaveDataInfo.Result.Failed;
                    OnSaveData(saveDataInfo);
                }
            });
        }

    }



    /**
     * Unlike SaveData, this neither checks isLogin nor passes a user id. Both outcomes arrive as
     * OnLoadData, carrying either the response text or the exception message.
     */
    public void LoadData(String version) {
        GameSdkApi.getBackupData(version, new BackupDataCallback() {
            @Override
            public void onSuccess(String response) {

                SaveDataInfo saveDataInfo = new SaveDataInfo();
                saveDataInfo.message = response;
                saveDataInfo.result = SaveDataInfo.Result.Success;
                OnLoadData(saveDataInfo);
            }

            @Override
            public void onFailed(int code, Exception e) {
                SaveDataInfo saveDataInfo = new SaveDataInfo();
                saveDataInfo.message = e.getMessage();
                saveDataInfo.result = SaveDataInfo.Result.Failed;
                OnLoadData(saveDataInfo);
            }
        });

    }

    /**
     * Posts to the UI thread so that the activity is started there, whichever thread calls this
     * method.
     */
    public void OpenGomoFeedbackActivity(){
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                Debug.Log("Open gomo feed back.");
                mainActivity.startActivity(new Intent(mainActivity, GomoFeedbackActivity.class));
            }

        });
    }

    /**
     * Opens nothing despite its name: it returns the SDK's FAQ address for the caller to show.
     */
    public String  OpenFAQ(){
        return GameSdkApi.getFAQAddress();
    }

    public void OpenFacebookPage(){
        GameSdkApi.facebookPage(mainActivity, "YOUR_FACEBOOK_PAGE_ID");
    }


    /**
     * Shares with the app link attached. Each of the three outcomes sends OnFacebookShare, and
     * only failure fills message.
     */
    public void FacebookShare(String quote, String hashTag,String imgUrl) {

        GameSdkApi.facebookShare(mainActivity, quote,  hashTag,  imgUrl,  appLinkUrl, new FacebookShareCallback() {
            @Override
            public void onSuccess(Sharer.Result result) {
                FacebookStateInfo facebookStateInfo = new FacebookStateInfo();
                facebookStateInfo.result = FacebookStateInfo.Result.Success;
                OnFacebookShare(facebookStateInfo);
                Debug.Log("Facebook share success.");
            }

            @Override
            public void onFailure(String s) {
                FacebookStateInfo facebookStateInfo = new FacebookStateInfo();
                facebookStateInfo.result = FacebookStateInfo.Result.Failed;
                facebookStateInfo.message = s;
                OnFacebookShare(facebookStateInfo);
                Debug.Log("Facebook share failure.");
            }

            @Override
            public void onCancel() {
                FacebookStateInfo facebookStateInfo = new FacebookStateInfo();
                facebookStateInfo.result = FacebookStateInfo.Result.Cancel;
                OnFacebookShare(facebookStateInfo);
                Debug.Log("Facebook share cancel.");
            }
        });
    }

    /**
     * Works like FacebookShare but sends the content text and the app link to the SDK invite call,
     * and reports through OnFacebookInvite.
     */
    public void FacebookInvite(String content) {

        GameSdkApi.facebookInvite(mainActivity, appLinkUrl, content, new FacebookInviteCallback() {
            @Override
            public void onSuccess(AppInviteDialog.Result result) {
                FacebookStateInfo facebookStateInfo = new FacebookStateInfo();
                facebookStateInfo.result = FacebookStateInfo.Result.Success;
                OnFacebookInvite(facebookStateInfo);

            }

            @Override
            public void onFailure(String s) {
                FacebookStateInfo facebookStateInfo = new FacebookStateInfo();
                facebookStateInfo.result = FacebookStateInfo.Result.Failed;
                facebookStateInfo.message = s;
                OnFacebookInvite(facebookStateInfo);
            }

            @Override
            public void onCancel() {
                FacebookStateInfo facebookStateInfo = new FacebookStateInfo();
                facebookStateInfo.result = FacebookStateInfo.Result.Cancel;
                OnFacebookInvite(facebookStateInfo);
            }
        });
    }

    /**
     * Checks the publish_actions permission first. If it is missing, the method asks for it and
     * pulls friends only after it is granted; a refused request is only logged, so Unity then
     * receives no OnFacebookGetFriends message.
     */
    public void FacebookGetFriends() {
        List<String> permissions = new ArrayList<>();
        permissions.add("publish_actions");
        if (GameSdkApi.checkFacebookPermissions(permissions)) {
            PullFacebookFriends();
        } else {
            GameSdkApi.facebookPublishPermissionsRequest(mainActivity, permissions, new FacebookPermissionRequestCallback() {
                @Override
                public void onSuccess() {
                    PullFacebookFriends();
                }

                @Override
                public void onFailure() {
                    Debug.Log("facebookPublishPermissionsRequest onFailure");

                }
            });
        }

    }

    private void PullFacebookFriends() {
        GameSdkApi.facebookGetFriends( new FacebookGetFriendsCallback() {
            private GetFriendsInfo.GetFriendResult getFriendResult;

            @Override
            public void onSuccess(List<GomoUser> users) {

                Debug.Log("friends: " + users.toString());

                // Converts each SDK user into a FriendInfo. The list is sized to users up front,
                // and an empty users list yields Success with an empty friend array.
                ArrayList<FriendInfo> friendInfoList = new ArrayList<FriendInfo>(users.size());
                for (GomoUser user :users) {
                    FriendInfo friendInfo = new FriendInfo();
                    friendInfo.GetUserInfo(user);
                    friendInfoList.add(friendInfo);
                }

                GetFriendsInfo getFriendsInfo = new GetFriendsInfo();
                getFriendsInfo.result = GetFriendsInfo.GetFriendResult.Success;
                getFriendsInfo.friendList.clear();
                getFriendsInfo.friendList.addAll(friendInfoList);
                OnFacebookGetFriends(getFriendsInfo);
            }

            @Override
            public void onFailure(final String errorInfo, final int code) {

                Debug.Log("vivi errorInfo : " + errorInfo + ", code : " + code);

                GetFriendsInfo getFriendsInfo = new GetFriendsInfo();
                // The numeric code becomes a string, for example 190 becomes "190", and the friend
                // list stays empty.
                getFriendsInfo.errorCode = code+"";
                getFriendsInfo.result = GetFriendsInfo.GetFriendResult.Failed;
                getFriendsInfo.friendList.clear();
                getFriendsInfo.message = errorInfo;
                OnFacebookGetFriends(getFriendsInfo);

            }
        });
    }

    /**
     * Sends OnExitGame with "true" straight to Unity without calling the SDK.
     */
    public void ExitGame() {
        OnExitGame(true);
    }
    private void OnExitGame(Boolean result) {
        String param = result.toString();
        Debug.Log("OnExitGame: " + param);
        String msg =  Utility.GetJavaMessage("OnExitGame", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }


    // 支付结果
    private void OnPayment(PaymentInfo info) {
        String param = info.ToJson();
        Debug.Log("OnPay: " + param);
        String msg =  Utility.GetJavaMessage("OnPay", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    /**
     * Each On* method serializes its result, logs it, wraps it with an event name through
     * Utility.GetJavaMessage and sends it to the same game object and method. Unity tells the
     * events apart by that name, so the names here must match the receiving code.
     */
    private void OnLogin(LoginInfo info) {
        String param = info.ToJson();
        Debug.Log("OnLogin: " + param);
        String msg =  Utility.GetJavaMessage("OnLogin", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    /**
     * Sends under the event name OnFacebookLogin, not OnBindFacebook, so the Unity side must
     * listen for that name.
     */
    private void OnBindFacebook(Boolean result) {
        String param = result.toString();
        Debug.Log("OnBindFacebook: " + param);
        String msg =  Utility.GetJavaMessage("OnFacebookLogin", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
        Debug.Log("==>OnBindFacebookSuccess");
    }

    private void OnSaveData(SaveDataInfo info) {
        String param = info.ToJson();
        Debug.Log("OnSaveData："+ param);
        String msg =  Utility.GetJavaMessage("OnSaveData", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    private void OnLoadData(SaveDataInfo info) {
        String param = info.ToJson();
        Debug.Log("OnLoadData："+ param);
        String msg =  Utility.GetJavaMessage("OnLoadData", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    private void OnFacebookShare(FacebookStateInfo info) {
        String param = info.ToJson();
        Debug.Log("OnFacebookShare： " + param);
        String msg =  Utility.GetJavaMessage("OnFacebookShare", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    private void OnFacebookInvite(FacebookStateInfo info) {
        String param = info.ToJson();
        Debug.Log("OnFacebookShare： " + param);
        String msg =  Utility.GetJavaMessage("OnFacebookInvite", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    private void OnFacebookGetFriends(GetFriendsInfo info) {
        String param = info.ToJson();
        Debug.Log("与您一起玩该游戏的好友有："+ param);
        String msg =  Utility.GetJavaMessage("OnFacebookGetFriends", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }






}
