/*
 * Detects when the app comes to the foreground by counting started and stopped activities, and
 * tries one statistic upload on each such transition. Uploads are limited three ways: one request
 * at a time, five minutes from the last successful upload, and five successful uploads per day.
 * The timestamp, day and count are kept in default SharedPreferences reached through
 * GameSdkApi.sContext, which must be set before the first activity starts. Subclasses can override
 * the empty foreground and background hooks.
 */
package com.tortetix.gamesdk;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.tortetix.gamesdk.api.url.StatisticUrlProvider;
import com.tortetix.gamesdk.net.RequestSender;
import com.tortetix.http.HttpCallback;
import com.tortetix.http.response.Response;

import java.util.Calendar;

public class GameActivityLifecycleCallbacks implements Application.ActivityLifecycleCallbacks {

    private static final String GOGAME_UP_DAY = "GOGAME_UP_DAY";
    private static final String GOGAME_UP_COUNTS = "GOGAME_UP_COUNTS";
    private static final String GOGAME_UP_TIME = "GOGAME_UP_TIME";

    /**
     * Number of activities currently started. Moving from 0 to 1 means the app came to the
     * foreground, and moving from 1 to 0 means it went to the background.
     */
    private int mCount;
    /**
     * Set while an upload request is pending so that repeated foreground transitions do not send a
     * second one.
     */
    private boolean isUp = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        mCount++;
        if (mCount == 1) {
            // app running in foreground.
            upStatic();
            // Runs after the upload attempt has been started or skipped, so a subclass hook does
            // not delay or block it.
            appRunningForeground();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        mCount--;
        if (mCount == 0) {
            // app running in background.
            appRunningBackground();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    protected void appRunningForeground() {
    }

    /**
     * Empty by default and called when the last started activity stops.
     */
    protected void appRunningBackground() {
    }

    // Resets the daily upload counter when the day of month changes
    private int initUpCount(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameSdkApi.sContext);
        // Only the day of the month is compared. For example, a stored 14 and a current 15 writes
        // 15 and resets the count to 0.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        if(prefs.getInt(GOGAME_UP_DAY, -1) != today){
            prefs.edit().putInt(GOGAME_UP_DAY, today).apply();
            prefs.edit().putInt(GOGAME_UP_COUNTS, 0).apply();
        }
        return prefs.getInt(GOGAME_UP_COUNTS, 0);
    }

    private void upStatic(){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(GameSdkApi.sContext);
        // A default of 0 means no upload has been recorded, so the five-minute check passes. The
        // window is 5 * 60 * 1000 = 300000 ms.
        long upTime = prefs.getLong(GOGAME_UP_TIME, 0);
        // No upload while one is in flight, nor within five minutes of the last one.
        if(isUp || (upTime + 5* 60* 1000 > System.currentTimeMillis())){
            return;
        }
        // Once five uploads have succeeded today, every further foreground transition returns here
        // until the day changes.
        if(initUpCount() >= 5){
            return;
        }
        isUp = true;
        final String url = StatisticUrlProvider.getUrl();

        RequestSender.send(url, new HttpCallback() {
            @Override
            public void onComplete(Response response) {
                // The flag is cleared on both success and error, so a failed request does not
                // block later attempts.
                isUp = false;
                if (!response.isSuccessful()) {
                    return;
                }
                // Only successful responses increase the daily count, so failed requests do not
                // use up any of the five.
                int counts = prefs.getInt(GOGAME_UP_COUNTS, 0) + 1;
                prefs.edit().putInt(GOGAME_UP_COUNTS, counts).apply();
                if(!TextUtils.isEmpty(url)){
                    // The five-minute throttle starts from this timestamp, which is written only
                    // after a successful response for a non-empty URL.
                    prefs.edit().putLong(GOGAME_UP_TIME, System.currentTimeMillis()).apply();
                }
            }
            @Override
            public void onError(Exception e) {
                isUp = false;
            }
        });
    }
}
