/*
 * Exercises FirebaseSdkApi against a local HTTP server and Robolectric's Firebase Messaging:
 * default topics on first init, swapping the version topic after an upgrade, server-checked
 * subscribe and unsubscribe, error callbacks, and message and crash reports. PushTesting.server or
 * start records how many server calls and uploaded statistics lines already exist, so
 * PushTesting.call and line match only what the current test produced, polling up to 10 s for work
 * done on other threads. FirebaseSdkApi's upload flag and the server routes are static, so
 * tearDown resets them after each test.
 */
package com.tortetix.firebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.sun.net.httpserver.HttpExchange;
import com.tortetix.firebasesdk.model.TopicBean;
import com.tortetix.firebasesdk.utils.AppUtil;
import com.tortetix.firebasesdk.utils.DeviceParams;
import com.tortetix.firebasesdk.utils.PreferencesManagerUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import standin.PushServerRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class FirebaseSdkApiTest {
    /**
     * Path the SDK posts topic changes to; the body's type is 1 for a subscribe and 2 for an
     * unsubscribe, as the checks below expect.
     */
    private static final String SUBSCRIBER = "/api/v1/statistics/subscriber/topic";

    @After
    public void tearDown() {
        // The upload flag is static, so a test that turns it on would leak into later tests
        // without this reset.
        FirebaseSdkApi.sIsUploadStaticToServer = false;
        // setTopics with no names empties the server's topic list, and register runs again so the
        // next test does not inherit a route a test replaced, such as the 403 topics route below.
        PushServerRoutes.setTopics();
        PushServerRoutes.register();
    }

    @Test
    public void firstInitSubscribesAndReportsTheDefaultTopics() throws Exception {
        Application app = PushTesting.server();
        final PreferencesManagerUtils prefs = PreferencesManagerUtils.getInstance(app);
        // Marks the defaults as not yet subscribed so init takes its first-time path; the
        // unsubscribes below clear topics an earlier test may have left.
        prefs.putBoolean(FirebaseSdkApi.DEFAULT_SUBSCRIBE_TOPIC, false);
        // The default topics init is expected to subscribe: channel, country, language, version 1,
        // All and the device's GMT offset tag.
        String topics = "channel_200,country_us,language_en,version_1,All," + DeviceParams.getGmtOffsetTag();
        for (String topic : topics.split(",")) {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
        }

        FirebaseSdkApi.init(app);

        assertEquals("dob_push_key", ConfigLoader.getApiKey());
        assertEquals("dob_push_secret", ConfigLoader.getApiSecret());
        assertTrue(FirebaseMessaging.getInstance().getTopics().containsAll(Arrays.asList(topics.split(","))));
        // All default topics go to the server in one comma-separated topic_names string with type
        // 1.
        PushTesting.call(SUBSCRIBER, "{\"topic_names\":\"" + topics + "\",\"type\":\"1\"}");
        // The flag is set on another thread once the report completes, so the test polls for it
        // instead of reading it at once.
        PushTesting.until(new PushTesting.Check() {
            @Override
            public boolean done() {
                return prefs.getBoolean(FirebaseSdkApi.DEFAULT_SUBSCRIBE_TOPIC, false);
            }
        });
        // init stores the current version code, 1, matching the version_1 topic.
        assertEquals(1, prefs.getInt(FirebaseSdkApi.CURRENT_VERSIONCODE, 0));
    }

    @Test
    public void initAfterAnUpgradeMovesTheVersionTopicAndReportsANewToken() throws Exception {
        Application app = PushTesting.server();
        PreferencesManagerUtils prefs = PreferencesManagerUtils.getInstance(app);
        // Simulates an install that already subscribed its defaults at version 7 and holds an
        // older token.
        prefs.putBoolean(FirebaseSdkApi.DEFAULT_SUBSCRIBE_TOPIC, true);
        prefs.putInt(FirebaseSdkApi.CURRENT_VERSIONCODE, 7);
        prefs.putString("token", "old-token");
        FirebaseMessaging.getInstance().subscribeToTopic("version_7");
        FirebaseMessaging.getInstance().unsubscribeFromTopic("version_1");
        FirebaseSdkApi.sIsUploadStaticToServer = true;

        FirebaseSdkApi.init(app);

        // init unsubscribes version_7, subscribes version_1 and stores 1, since the stored code 7
        // differs from the current one.
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("version_7"));
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("version_1"));
        assertEquals(1, prefs.getInt(FirebaseSdkApi.CURRENT_VERSIONCODE, 0));
        // The upgrade sends two reports: type 2 for the old version topic, then type 1 for the new
        // one.
        PushTesting.call(SUBSCRIBER, "{\"topic_names\":\"version_7\",\"type\":\"2\"}");
        PushTesting.call(SUBSCRIBER, "{\"topic_names\":\"version_1\",\"type\":\"1\"}");
        String token = FirebaseSdkApi.getToken();
        // With uploading on and a stored token unlike the current one, init posts the current
        // token with activate 1 and uploads a statistics line holding the token and the language
        // tag.
        PushTesting.call("/api/v1/userInfo", "{\"firebase_client_id\":\"" + token + "\",\"activate\":1}");
        PushTesting.line("||" + token + "||language_en||||");
    }

    @Test
    public void topicsAreSubscribedLocallyWithoutTheServer() throws Exception {
        PushTesting.start();
        PushTesting.Result subscribed = new PushTesting.Result();
        // With false the topic is subscribed without consulting the server list; value is read
        // directly because the callback has already run when subscribeTopic returns, and a
        // statistics line naming the topic is still uploaded.
        FirebaseSdkApi.subscribeTopic("local_news", false, subscribed);
        assertEquals("success", subscribed.value);
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("local_news"));
        PushTesting.line("||local_news||");

        PushTesting.Result unsubscribed = new PushTesting.Result();
        FirebaseSdkApi.unSubscribeTopic("local_news", false, unsubscribed);
        assertEquals("success", unsubscribed.value);
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("local_news"));
    }

    @Test
    public void topicsAreCheckedAgainstTheServersListAndReported() throws Exception {
        PushTesting.start();
        PushServerRoutes.setTopics("server_news", "server_sale");
        PushTesting.Result listed = new PushTesting.Result();
        // getCustomizeTopics calls back later, so get() waits; the list keeps the server's order,
        // putting server_sale second.
        FirebaseSdkApi.getCustomizeTopics(listed);
        List<?> topics = (List<?>) listed.get();
        assertEquals("server_sale", ((TopicBean) topics.get(1)).getTopic_name());

        PushTesting.Result subscribed = new PushTesting.Result();
        // With true the topic must appear in the server's list before it is subscribed, and the
        // change is reported with type 1.
        FirebaseSdkApi.subscribeTopic("server_news", true, subscribed);
        assertEquals("success", subscribed.get());
        assertTrue(FirebaseMessaging.getInstance().getTopics().contains("server_news"));
        PushTesting.call(SUBSCRIBER, "{\"topic_names\":\"server_news\",\"type\":\"1\"}");

        PushTesting.Result unsubscribed = new PushTesting.Result();
        FirebaseSdkApi.unSubscribeTopic("server_news", true, unsubscribed);
        assertEquals("success", unsubscribed.get());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("server_news"));
        PushTesting.call(SUBSCRIBER, "{\"topic_names\":\"server_news\",\"type\":\"2\"}");
    }

    @Test
    public void topicErrorsReachTheCallback() throws Exception {
        PushTesting.start();
        PushTesting.Result empty = new PushTesting.Result();
        // An empty name and a null name share one callback; by the time it is checked, neither
        // call has set a value.
        FirebaseSdkApi.subscribeTopic("", false, empty);
        FirebaseSdkApi.unSubscribeTopic(null, true, empty);
        assertNull(empty.value);

        PushServerRoutes.setTopics("server_sale");
        PushTesting.Result lacking = new PushTesting.Result();
        // A topic the server list lacks fails with an exception whose message is matched exactly,
        // and it stays unsubscribed.
        FirebaseSdkApi.subscribeTopic("server_absent", true, lacking);
        assertEquals("后台没有该主题", ((Exception) lacking.get()).getMessage());
        assertFalse(FirebaseMessaging.getInstance().getTopics().contains("server_absent"));

        PushServerRoutes.setTopics();
        PushTesting.Result none = new PushTesting.Result();
        // An empty server list fails with a different message, even for unsubscribing.
        FirebaseSdkApi.unSubscribeTopic("server_sale", true, none);
        assertEquals("后台主题为空", ((Exception) none.get()).getMessage());

        // Replaces the topics route with a 403 reply so getCustomizeTopics reports the status code
        // in its failure message.
        StandInServer.route("/api/v1/statistics/topics", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, 403, "");
            }
        });
        PushTesting.Result refused = new PushTesting.Result();
        FirebaseSdkApi.getCustomizeTopics(refused);
        assertEquals("状态码：403", ((Exception) refused.get()).getMessage());
    }

    @Test
    public void aPackageWithoutActivitiesListsNone() throws Exception {
        Application app = PushTesting.server();
        // A PackageInfo with no activities array, so getActivities must give an empty list rather
        // than fail on the null field.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.service";
        shadowOf(app.getPackageManager()).installPackage(info);
        assertTrue(AppUtil.getActivities(app, "com.example.service").isEmpty());
    }

    @Test
    public void staticCallsReportMessagesAndCrashesAndGiveTheToken() throws Exception {
        Application app = PushTesting.start();
        FirebaseSdkApi.sIsUploadStaticToServer = true;
        // Each of click, clear and show uploads a statistics line with the message id and event
        // name; the click is also posted to the server.
        FirebaseSdkApi.messageClickStatic(app, "2301");
        FirebaseSdkApi.messageClearStatic(app, "2302");
        FirebaseSdkApi.messageShowStatic(app, "2303");
        PushTesting.call("/api/v1/statistics/message/click", "{\"message_id\":\"2301\"}");
        PushTesting.line("||2301||||firebase_click||");
        PushTesting.line("||2302||||firebase_clear||");
        PushTesting.line("||2303||||firebase_show||");

        IllegalStateException crash = new IllegalStateException("boom");
        // Crash reports are logged under the FirebaseCrash tag: the throwable second to last and
        // the custom note last; customizeCrashLogcat logs under the given tag and priority.
        FirebaseSdkApi.crashReport(crash);
        FirebaseSdkApi.customizeCrashLog("crash note");
        FirebaseSdkApi.customizeCrashLogcat(Log.WARN, "Game", "crash line");
        List<ShadowLog.LogItem> crashes = ShadowLog.getLogsForTag("FirebaseCrash");
        assertEquals(crash, crashes.get(crashes.size() - 2).throwable);
        assertEquals("crash note", crashes.get(crashes.size() - 1).msg);
        assertEquals(Log.WARN, ShadowLog.getLogsForTag("Game").get(0).type);
        // getToken hands back the Firebase instance ID token.
        assertEquals(FirebaseInstanceId.getInstance().getToken(), FirebaseSdkApi.getToken());
    }
}
