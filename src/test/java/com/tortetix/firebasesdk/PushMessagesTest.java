/*
 * Feeds RemoteMessages built from extras bundles to a FirebaseSdkMessagingService subclass and
 * checks each type: type 2 reaches the app's callbacks, type 1 posts a notification, type 3 makes
 * a request to the URL in extra. Icons come from the local server, and the notification's click
 * and delete intents are replayed through their services and receivers to check the started
 * activity and the reports. setUp starts the SDK before every test, so PushTesting.line and call
 * match only that test's output.
 */
package com.tortetix.firebasesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;

import com.daltetia.dob.DOBInstanceIdService;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpExchange;
import com.tortetix.firebasesdk.firebase.FirebaseSdkMessagingService;
import com.tortetix.firebasesdk.model.MessagingBean;
import com.tortetix.firebasesdk.notification.ClickReceiver;
import com.tortetix.firebasesdk.notification.ClickService;
import com.tortetix.firebasesdk.notification.DeleteReceiver;
import com.tortetix.firebasesdk.notification.DeleteService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Intent JSON carried by notifications: type 1 with an activity class name and a key/value
     * list that becomes extras on the started intent, as the click test checks with k and v.
     */
    private static final String OPEN_GAME = "{\"type\":1,\"action\":\"com.daltetia.dob.DOBActivity\",\"bundle\":[{\"key\":\"k\",\"value\":\"v\"}]}";

    private Application app;
    private RecordingService service;

    /** The game's messaging service, keeping what reaches its custom-message callbacks. */
    public static class RecordingService extends FirebaseSdkMessagingService {
        /**
         * Collects both forms of each custom message in arrival order: the raw data map first,
         * then the parsed MessagingBean.
         */
        final List<Object> got = new ArrayList<>();

        @Override
        public void onMessage(Map<String, String> data) {
            got.add(data);
        }

        @Override
        public void onMessageModel(MessagingBean messageBean) {
            got.add(messageBean);
        }
    }

    @Before
    public void setUp() throws Exception {
        app = PushTesting.start();
        service = Robolectric.setupService(RecordingService.class);
    }

    @After
    public void tearDown() {
        FirebaseSdkApi.sIsUploadStaticToServer = false;
    }

    /**
     * Builds a message as if sent to topic All, with the id also in google.message_id; more holds
     * key/value pairs, so it must have an even length or the loop reads past its end.
     */
    private static RemoteMessage message(String id, String type, String... more) {
        Bundle extras = new Bundle();
        extras.putString("from", "/topics/All");
        extras.putString("google.message_id", "0:" + id);
        extras.putString("id", id);
        extras.putString("type", type);
        for (int i = 0; i < more.length; i += 2) {
            extras.putString(more[i], more[i + 1]);
        }
        return new RemoteMessage(extras);
    }

    /**
     * Notifications are posted off the test thread, so this polls the manager for the id, running
     * main-thread posts meanwhile; the tests use the message id as the notification id.
     */
    private Notification shown(final int id) throws Exception {
        final NotificationManager manager = app.getSystemService(NotificationManager.class);
        PushTesting.until(new PushTesting.Check() {
            @Override
            public boolean done() {
                return shadowOf(manager).getNotification(id) != null;
            }
        });
        return shadowOf(manager).getNotification(id);
    }

    @Test
    public void customMessageIsReportedAndHandedToTheAppOnce() throws Exception {
        FirebaseSdkApi.sIsUploadStaticToServer = true;
        RemoteMessage message = message("1902", "2", "extra", "coins");
        // The same message arrives twice, yet got holds only one map and one bean, so the repeat
        // is not handed to the app.
        service.onMessageReceived(message);
        service.onMessageReceived(message);

        assertEquals(2, service.got.size());
        assertEquals("coins", ((Map<?, ?>) service.got.get(0)).get("extra"));
        assertEquals("1902", ((MessagingBean) service.got.get(1)).getId());
        PushTesting.call("/api/v1/statistics/message/send", "{\"message_id\":\"1902\"}");
        PushTesting.line("||1902||||firebase_push||");
    }

    @Test
    public void filteredMessageMatchesThisDevice() throws Exception {
        // Sets the device ID so the device-id rule in the filter gives the same outcome on every
        // run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        service.onMessageReceived(message("1904", "2", "postFilter", "[{\"type\":\"lang\",\"include\":\"en\"},{\"type\":\"did\",\"prime\":7,\"min\":0,\"max\":6}]"));

        // Index 1 is the bean because the data map is recorded first; the bean reports that both
        // filter rules match this device.
        assertTrue(((MessagingBean) service.got.get(1)).getIsMatchFilter());
    }

    @Test
    public void notificationMessageIsShown() throws Exception {
        // Layout 1 is a text notification; a type 1 message does not reach the custom callbacks,
        // so got stays empty.
        service.onMessageReceived(message("1901", "1", "layout", "1", "title", "Gift", "content", "Open it", "intent", OPEN_GAME));

        assertEquals("Gift", shown(1901).extras.getString(Notification.EXTRA_TITLE));
        PushTesting.line("||1901||||firebase_show||");
        assertEquals(0, service.got.size());
    }

    @Test
    public void pingMessageChecksTheNetworkItNames() throws Exception {
        // Type 3 makes the SDK request the URL in extra; the test waits for that request to reach
        // /echo with its query.
        service.onMessageReceived(message("1903", "3", "extra", StandInServer.start() + "/echo?ping=1903"));

        PushTesting.call("/echo", "ping=1903");
    }

    @Test
    public void notificationWithIconIsShownAndItsClickAndClearReported() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FirebaseSdkApi.sIsUploadStaticToServer = true;
        // A 48 x 32 PNG: under the 64 dp the dispatcher scales icons to.
        final ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(48, 32, BufferedImage.TYPE_INT_RGB), "png", png);
        StandInServer.route("/icon.png", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                exchange.sendResponseHeaders(200, png.size());
                exchange.getResponseBody().write(png.toByteArray());
            }
        });
        // Layout 2 adds a large icon downloaded from the icon URL, which needs mounted external
        // storage as set above.
        service.onMessageReceived(message("2001", "1", "layout", "2", "icon", StandInServer.start() + "/icon.png", "intent", OPEN_GAME));
        Notification notification = shown(2001);
        Drawable icon = notification.getLargeIcon().loadDrawable(app);
        // The icon keeps its 48 x 32 size, so an image already under the limit is not enlarged.
        assertEquals(48, icon.getIntrinsicWidth());
        assertEquals(32, icon.getIntrinsicHeight());

        // Replays the content intent through ClickService, which starts the activity named in the
        // intent JSON with k as an extra and reports the click both to the server and as a
        // statistics line.
        Robolectric.buildIntentService(ClickService.class, shadowOf(notification.contentIntent).getSavedIntent()).create().handleIntent();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals("com.daltetia.dob.DOBActivity", started.getComponent().getClassName());
        assertEquals("v", started.getStringExtra("k"));
        PushTesting.call("/api/v1/statistics/message/click", "{\"message_id\":\"2001\"}");
        PushTesting.line("||2001||||firebase_click||");

        // The delete intent, run through DeleteService, uploads only a clear line.
        Robolectric.buildIntentService(DeleteService.class, shadowOf(notification.deleteIntent).getSavedIntent()).create().handleIntent();
        PushTesting.line("||2001||||firebase_clear||");
    }

    @Test
    public void iconThatFailsToDownloadLeavesATextNotification() throws Exception {
        // With storage unmounted the icon is not kept, yet the notification is still posted, just
        // without a large icon.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        service.onMessageReceived(message("2005", "1", "layout", "2", "icon", StandInServer.start() + "/icon.png", "intent", OPEN_GAME));
        assertNull(shown(2005).getLargeIcon());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // A path with no route also fails to download and likewise leaves a text-only
        // notification.
        service.onMessageReceived(message("2002", "1", "layout", "2", "icon", StandInServer.start() + "/no-icon.png", "intent", OPEN_GAME));

        assertNull(shown(2002).getLargeIcon());
    }

    @Test
    public void clickAndDeleteReceiversStartTheIntentAndReport() throws Exception {
        // The receivers read extras directly: clickIntent and messageId for a click, lowercase
        // messageid for a clear.
        Intent game = new Intent().setClassName(app, "com.daltetia.dob.DOBActivity").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        new ClickReceiver().onReceive(app, new Intent().putExtra("clickIntent", game).putExtra("messageId", "2003"));
        new DeleteReceiver().onReceive(app, new Intent().putExtra("messageid", "2004"));

        // ClickReceiver starts the exact intent it was given.
        assertEquals(game, shadowOf(app).getNextStartedActivity());
        PushTesting.line("||2003||||firebase_click||");
        PushTesting.line("||2004||||firebase_clear||");
    }

    @Test
    public void tokenRefreshIsReported() throws Exception {
        FirebaseSdkApi.sIsUploadStaticToServer = true;
        // Refreshing the token in the game's instance ID service posts it with activate 1 and
        // uploads a line holding the token and language tag.
        Robolectric.setupService(DOBInstanceIdService.class).onTokenRefresh();

        String token = FirebaseSdkApi.getToken();
        PushTesting.call("/api/v1/userInfo", "{\"firebase_client_id\":\"" + token + "\",\"activate\":1}");
        PushTesting.line("||" + token + "||language_en||||");
    }
}
