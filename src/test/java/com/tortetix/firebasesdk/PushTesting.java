package com.tortetix.firebasesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sytadex.go.gostaticsdk.StatisticsManager;
import com.tortetix.firebasesdk.firebase.callback.SubscriberCallback;
import com.tortetix.firebasesdk.firebase.callback.TopicCallback;
import com.tortetix.firebasesdk.model.TopicBean;

import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.List;

import standin.StandInServer;

/** What the push SDK's tests share: the started SDK, and waits for its work on other threads. */
public final class PushTesting {

    public interface Check {
        boolean done() throws Exception;
    }

    private static int sCallsBefore;
    private static int sLinesBefore;

    /** Starts the stand-in server; line() and call() look only at what comes after this. */
    public static Application server() throws IOException {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        sCallsBefore = StandInServer.calls("/").size();
        sLinesBefore = StatisticsManager.getInstance(app).getUploaded().size();
        return app;
    }

    /** The stand-in server, then the SDK's init as the game's start calls it. */
    public static Application start() throws IOException {
        Application app = server();
        FirebaseSdkApi.init(app);
        return app;
    }

    /** Waits up to 10 s for the check, running the main thread's posts meanwhile. */
    public static void until(Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.done()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Waits for the statistics line that holds the text. */
    public static String line(final String text) throws Exception {
        final String[] found = new String[1];
        until(new Check() {
            @Override
            public boolean done() {
                List<String> lines = StatisticsManager.getInstance(RuntimeEnvironment.getApplication()).getUploaded();
                for (String line : lines.subList(sLinesBefore, lines.size())) {
                    if (line.contains(text)) {
                        found[0] = line;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Waits for the call to the path whose parameters or body hold the text. */
    public static StandInServer.Call call(final String path, final String text) throws Exception {
        final StandInServer.Call[] found = new StandInServer.Call[1];
        until(new Check() {
            @Override
            public boolean done() {
                List<StandInServer.Call> calls = StandInServer.calls("/");
                for (StandInServer.Call call : calls.subList(sCallsBefore, calls.size())) {
                    if (call.path.equals(path) && (call.params + call.body).contains(text)) {
                        found[0] = call;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** A callback that keeps what it got. */
    public static class Result implements SubscriberCallback, TopicCallback {
        public Object value;

        @Override
        public void onSuccess(String subscribe) {
            value = subscribe;
        }

        @Override
        public void onSuccess(List<TopicBean> topics) {
            value = topics;
        }

        @Override
        public void onFailure(Exception e) {
            value = e;
        }

        /** Waits for the outcome and gives it back. */
        public Object get() throws Exception {
            until(new Check() {
                @Override
                public boolean done() {
                    return value != null;
                }
            });
            return value;
        }
    }
}
