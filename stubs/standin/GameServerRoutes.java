/*
 * Stand-in for the game server (the routes of GameApiClient and StatisticUrlProvider), kept in
 * memory: one guest account a device, one account a Facebook user, backups by account and
 * name, payments from preorder through verification to acknowledgement, and feedback and
 * statistics taken in. It answers in the formats GameSdkApi reads.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class GameServerRoutes {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    // device -> open id; access token -> open id; Facebook user id -> open id
    private static final Map<String, String> sAccounts = new HashMap<>();
    private static final Map<String, String> sTokens = new HashMap<>();
    private static final Map<String, String> sFacebook = new HashMap<>();
    // open id -> backup name -> {name, version, content}
    private static final Map<String, Map<String, JSONObject>> sBackups = new HashMap<>();
    // verification id -> product id, and the verified ones not yet delivered
    private static final Map<String, String> sOrders = new HashMap<>();
    private static final Set<String> sVerified = new HashSet<>();

    /** A call the server turns down with an HTTP status. */
    private static final class Refused extends Exception {
        final int code;

        Refused(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    /** A route answering JSON; the server's one thread runs them all. */
    private abstract static class JsonRoute implements StandInServer.Route {
        @Override
        public void handle(StandInServer.Call call, HttpExchange exchange) throws IOException {
            try {
                StandInServer.reply(exchange, 200, answer(call).toString());
            } catch (Refused e) {
                StandInServer.reply(exchange, e.code, "{\"error\":\"" + e.getMessage() + "\"}");
            } catch (JSONException e) {
                StandInServer.reply(exchange, 400, "{\"error\":\"bad json\"}");
            }
        }

        abstract JSONObject answer(StandInServer.Call call) throws JSONException, Refused;
    }

    public static void register() {
        StandInServer.route("/oauth2/authorize", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                String token = UUID.randomUUID().toString().replace("-", "");
                sTokens.put(token, account(call));
                return new JSONObject().put("access_token", token).put("token_type", "bearer");
            }
        });
        StandInServer.route("/oauth2/me", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                String openId = sTokens.get(call.params.get("access_token"));
                if (openId == null) {
                    throw new Refused(401, "invalid token");
                }
                return user(openId);
            }
        });
        StandInServer.route("/authorize/facebook", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                String facebookId = call.params.get("openid");
                if (!"facebook".equals(call.params.get("social_type")) || facebookId == null) {
                    throw new Refused(400, "unknown social account");
                }
                if (!sFacebook.containsKey(facebookId)) {
                    // The device's guest account, unless a Facebook user holds it: then one of its own.
                    String openId = account(call);
                    sFacebook.put(facebookId, sFacebook.containsValue(openId) ? UUID.randomUUID().toString().replace("-", "") : openId);
                }
                return user(sFacebook.get(facebookId));
            }
        });
        StandInServer.route("/facebook/users", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException {
                JSONArray users = new JSONArray();
                for (String facebookId : String.valueOf(call.params.get("openids")).split(",")) {
                    if (sFacebook.containsKey(facebookId)) {
                        users.put(user(sFacebook.get(facebookId)));
                    }
                }
                return new JSONObject().put("users", users);
            }
        });
        StandInServer.route("/backup", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                if ("POST".equals(call.method)) {
                    JSONObject backup = new JSONObject(call.body);
                    String openId = knownAccount(backup.getString("openid"));
                    if (!sBackups.containsKey(openId)) {
                        sBackups.put(openId, new HashMap<String, JSONObject>());
                    }
                    JSONArray data = backup.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        sBackups.get(openId).put(data.getJSONObject(i).getString("name"), data.getJSONObject(i));
                    }
                    return new JSONObject().put("saved", data.length());
                }
                // The token is a user id in Base64: a Facebook user's, or the game account's own.
                String userId = new String(Base64.getDecoder().decode(String.valueOf(call.params.get("access_token"))), UTF_8);
                String openId = knownAccount(sFacebook.containsKey(userId) ? sFacebook.get(userId) : userId);
                JSONArray data = new JSONArray();
                Map<String, JSONObject> saved = sBackups.get(openId);
                for (String name : String.valueOf(call.params.get("names")).split(",")) {
                    if (saved != null && saved.containsKey(name)) {
                        data.put(saved.get(name));
                    }
                }
                return new JSONObject().put("data", data);
            }
        });
        StandInServer.route("/v2/payment/verification/preorder", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                JSONObject order = new JSONObject(call.body);
                knownAccount(order.getString("openId"));
                String verificationId = UUID.randomUUID().toString();
                sOrders.put(verificationId, order.getJSONObject("payload").getString("productId"));
                return new JSONObject().put("verificationId", verificationId);
            }
        });
        StandInServer.route("/v2/payment/verification", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                JSONObject payload = new JSONObject(call.body).getJSONObject("payload");
                String verificationId = payload.getString("verificationId");
                if (!payload.getString("productId").equals(sOrders.get(verificationId)) || payload.optString("token").isEmpty()) {
                    throw new Refused(400, "no such order");
                }
                sVerified.add(verificationId);
                return new JSONObject().put("verificationId", verificationId).put("state", "verified");
            }
        });
        StandInServer.route("/v2/payment/verification/acknowledgement", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                String verificationId = new JSONObject(call.body).getJSONObject("payload").getString("verificationId");
                if (!sVerified.remove(verificationId)) {
                    throw new Refused(400, "not verified or delivered already");
                }
                return new JSONObject().put("verificationId", verificationId).put("state", "delivered");
            }
        });
        StandInServer.route("/feedback", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException {
                new JSONObject(call.body);
                return new JSONObject().put("received", true);
            }
        });
        StandInServer.route("/statistics/active", new JsonRoute() {
            @Override
            JSONObject answer(StandInServer.Call call) throws JSONException, Refused {
                if (call.params.get("device") == null) {
                    throw new Refused(400, "no device");
                }
                return new JSONObject().put("received", true);
            }
        });
    }

    // The guest account of the device the call names (made on its first call).
    private static String account(StandInServer.Call call) throws JSONException, Refused {
        String device = call.params.get("device");
        if (device == null) {
            throw new Refused(400, "no device");
        }
        JSONObject info = new JSONObject(new String(Base64.getDecoder().decode(device), UTF_8));
        String id = info.optString("did", info.optString("token"));
        if (!sAccounts.containsKey(id)) {
            sAccounts.put(id, UUID.randomUUID().toString().replace("-", ""));
        }
        return sAccounts.get(id);
    }

    private static String knownAccount(String openId) throws Refused {
        if (!sAccounts.containsValue(openId) && !sFacebook.containsValue(openId)) {
            throw new Refused(403, "unknown user");
        }
        return openId;
    }

    private static JSONObject user(String openId) throws JSONException {
        JSONObject user = new JSONObject().put("openid", openId).put("name", "Player " + openId.substring(0, 6));
        for (Map.Entry<String, String> bound : sFacebook.entrySet()) {
            if (bound.getValue().equals(openId)) {
                user.put("facebook_id", bound.getKey());
            }
        }
        return user;
    }
}
