package com.daltetia.dob;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.daltetia.dob.gomo.GomoAdProvider;
import com.daltetia.dob.gomo.GomoServiceProvider;
import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.gamesdk.GameSdkApi;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

import standin.AdStandIn;

/**
 * The game's start: inits the game SDK and the push SDK and hands itself to the two providers
 * Unity calls. It holds what the providers need from an activity: permissions and ads.
 */
public class DOBActivity extends UnityPlayerActivity {
    private static final int PERMISSIONS_REQUEST = 1;
    /**
     * The dangerous permissions the game needs: its image cache and the push SDK's icons and
     * cache live on external storage.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final AdStandIn mVideoAd = new AdStandIn(true);
    private final AdStandIn mInterstitialAd = new AdStandIn(false);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GameSdkApi.init(getApplication());
        FirebaseSdkApi.init(getApplication());
        GomoServiceProvider.GetInstance().Init(this);
        GomoAdProvider.GetInstance().Init(this);
        mVideoAd.load();
        mInterstitialAd.load();
    }

    public boolean ShouldShowRequestPermissionRationale() {
        for (String permission : PERMISSIONS) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Asks the user for the permissions not granted yet. Unity learns the outcome from
     * CheckAllPermissionsGranted.
     */
    public void CheckPermissions() {
        List<String> missing = new ArrayList<>();
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (!missing.isEmpty()) {
            ActivityCompat.requestPermissions(this, missing.toArray(new String[0]), PERMISSIONS_REQUEST);
        }
    }

    public boolean CheckAllPermissionsGranted() {
        for (String permission : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the app's details screen in the system settings, where the user can grant what was
     * refused for good.
     */
    public void GoToSettings() {
        startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
    }

    /**
     * Shows the rewarded video; when it ends Unity learns whether it was watched to the end and
     * that the game goes on. The next video is loaded then.
     */
    public void VunglePlayAds() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mVideoAd.show(new AdStandIn.AdListener() {
                    @Override
                    public void onAdEnd(boolean completed) {
                        GomoAdProvider.GetInstance().OnRewardedVideoComplete(completed);
                        GomoAdProvider.GetInstance().OnResumeGame(true);
                        mVideoAd.load();
                    }
                });
            }
        });
    }

    public boolean IsVungleAdPlayable() {
        return mVideoAd.isReady();
    }

    public void ShowInterstitialAd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mInterstitialAd.show(new AdStandIn.AdListener() {
                    @Override
                    public void onAdEnd(boolean completed) {
                        GomoAdProvider.GetInstance().OnResumeGame(true);
                        mInterstitialAd.load();
                    }
                });
            }
        });
    }

    public boolean IsInterstitialAdPlayable() {
        return mInterstitialAd.isReady();
    }
}
