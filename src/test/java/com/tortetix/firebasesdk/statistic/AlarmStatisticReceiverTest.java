/*
 * Checks under Robolectric that the user-info alarm set up by FirebaseSdkApi.init is already due
 * when the stored commit time is zero, and that firing it reports the user info and schedules the
 * next alarm one TIME_INTERVAL later. Preferences are seeded before init, so that order matters.
 */
package com.tortetix.firebasesdk.statistic;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.tortetix.firebasesdk.FirebaseSdkApi;
import com.tortetix.firebasesdk.PushTesting;
import com.tortetix.firebasesdk.utils.PreferencesManagerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmStatisticReceiverTest {

    @After
    public void tearDown() {
        // sIsUploadStaticToServer is static and outlives the test, so it is set back to false
        // before the next test runs.
        FirebaseSdkApi.sIsUploadStaticToServer = false;
    }

    @Test
    public void theUserInfoAlarmReportsAndSetsTheNextOne() throws Exception {
        Application app = PushTesting.server();
        PreferencesManagerUtils prefs = PreferencesManagerUtils.getInstance(app);
        // A zero commit time stored before init makes the first alarm expected to be due by now.
        prefs.putLong(FirebaseSdkApi.COMMIT_USERINFO_TIME, 0);
        prefs.putString("token", FirebaseSdkApi.getToken());
        FirebaseSdkApi.init(app);
        FirebaseSdkApi.sIsUploadStaticToServer = true;
        ShadowAlarmManager alarms = shadowOf(UserInfoReporter.getInstance(app).mAlarmMgr);
        long before = System.currentTimeMillis();
        assertTrue(alarms.peekNextScheduledAlarm().triggerAtTime <= before);

        // Fires the alarm's PendingIntent by hand; idling the main looper then runs the work it
        // posted.
        alarms.peekNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();

        long next = alarms.peekNextScheduledAlarm().triggerAtTime;
        // The time taken before firing and the time now bracket the moment of scheduling, so the
        // next alarm must lie one TIME_INTERVAL after some point in that window.
        assertTrue(next >= before + FirebaseSdkApi.TIME_INTERVAL && next <= System.currentTimeMillis() + FirebaseSdkApi.TIME_INTERVAL);
        String token = FirebaseSdkApi.getToken();
        // Expects the report at the server with the current token and activate set to 1, plus a
        // statistics line carrying the token and the language.
        PushTesting.call("/api/v1/userInfo", "{\"firebase_client_id\":\"" + token + "\",\"activate\":1}");
        PushTesting.line("||" + token + "||language_en||||");
    }
}
