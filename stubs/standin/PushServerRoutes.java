/*
 * Stand-in for the push SDK's server (ServerApi): takes the user info, topic and message reports
 * with a 200, and answers the topic list with the topics that the test or run gave it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class PushServerRoutes {
    private static final List<String> sTopics = new CopyOnWriteArrayList<>();

    /** The topics that /api/v1/statistics/topics answers from now on. */
    public static void setTopics(String... topics) {
        sTopics.clear();
        sTopics.addAll(Arrays.asList(topics));
    }

    public static void register() {
        StandInServer.Route taken = new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                StandInServer.reply(exchange, 200, "");
            }
        };
        for (String path : new String[]{"/api/v1/userInfo", "/api/v1/statistics/subscriber/topic",
                "/api/v1/statistics/message/send", "/api/v1/statistics/message/click"}) {
            StandInServer.route(path, taken);
        }
        StandInServer.route("/api/v1/statistics/topics", new StandInServer.Route() {
            @Override
            public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
                JSONArray topics = new JSONArray();
                try {
                    for (String topic : sTopics) {
                        topics.put(new JSONObject().put("id", topics.length() + 1).put("topicName", topic));
                    }
                } catch (JSONException e) {
                    throw new IOException(e);
                }
                StandInServer.reply(exchange, 200, topics.toString());
            }
        });
    }
}
