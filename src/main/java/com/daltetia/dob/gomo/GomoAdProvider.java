/*
 * Lazily created singleton that forwards ad-display and ad-availability queries to the activity
 * passed to Init, and reports ad outcomes back to Unity by sending a message to a fixed game
 * object and method. Init must run before any forwarding method, because mainActivity stays null
 * until then.
 */
package com.daltetia.dob.gomo;

import com.daltetia.dob.DOBActivity;
import com.daltetia.dob.Debug;
import com.daltetia.dob.Utility;
import com.unity3d.player.UnityPlayer;

public class GomoAdProvider {
    private static GomoAdProvider instance;

    public static GomoAdProvider GetInstance() {
        if (instance == null) {
            instance = new GomoAdProvider();
        }
        return instance;
    }

    private DOBActivity mainActivity;

    /**
     * This is the Unity game object that receives every callback message from this class, so it
     * must match an object in the running scene.
     */
    public static final String TargetGameObject = "GomoProvider";
    public static final String TargetMethod = "NotifyCallback";

    private GomoAdProvider() {

    }

    public void Init(DOBActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    /**
     * Both callbacks wrap the flag's text, "true" or "false", with an event name; a null Boolean
     * throws on toString.
     */
    public void OnResumeGame(Boolean result) {
        String param = result.toString();
        Debug.Log("OnResumeGame: " + param);
        String msg =  Utility.GetJavaMessage("OnResumeGame", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    public void OnRewardedVideoComplete(Boolean result) {
        String param = result.toString();
        Debug.Log("OnRewardedVideoComplete: " + param);
        String msg =  Utility.GetJavaMessage("OnRewardedVideoComplete", param);
        UnityPlayer.UnitySendMessage(TargetGameObject, TargetMethod, msg);
    }

    public void VunglePlayAds(){
        mainActivity.VunglePlayAds();
    }
    public boolean IsVungleAdPlayable(){
        return mainActivity.IsVungleAdPlayable();
    }

    public void ShowInterstitialAd(){
        mainActivity.ShowInterstitialAd();
    }
    public boolean IsInterstitialAdPlayable(){
        return mainActivity.IsInterstitialAdPlayable();
    }



}
