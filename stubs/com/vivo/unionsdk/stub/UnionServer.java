// Stand-in for the union SDK's servers (config switch, reports, anti-addiction, order query,
// paid-game verify): one small HTTP server on loopback that answers each endpoint from the
// request. ensureStarted() points the SDK at it through the system property "unionsdk.server".
package com.vivo.unionsdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import android.os.SystemClock;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UnionServer {
    public static final String PROPERTY = "unionsdk.server";

    /** Every request received, in order: the path and its form parameters. */
    public static final List<Map<String, String>> requests =
            Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private static HttpServer server;

    /** The paid games: app id to {minimum version code, price}; purchases as "appId/userId". */
    private static final Map<String, String[]> games = new HashMap<>();
    private static final List<String> bought = Collections.synchronizedList(new ArrayList<String>());
    private static int orders;

    /** Sells the game for price (null: no order can be made) to apps of at least minVersion. */
    public static synchronized void sellGame(String appId, int minVersion, String price) {
        games.put(appId, new String[] {String.valueOf(minVersion), price});
    }

    /** Records that the user has bought the game; until then every game counts as not bought. */
    public static void markBought(String appId, String userId) {
        bought.add(appId + "/" + userId);
    }

    /** Config switch values per package: none until a test's own call sets them. */
    private static final Map<String, Map<String, String>> switches = new HashMap<>();

    /** Sets (or, with null, removes) one config switch of a package, e.g. "APKModelList" to "all". */
    public static synchronized void setSwitch(String pkgName, String key, String value) {
        if (!switches.containsKey(pkgName)) {
            switches.put(pkgName, new HashMap<String, String>());
        }
        if (value == null) {
            switches.get(pkgName).remove(key);
        } else {
            switches.get(pkgName).put(key, value);
        }
    }

    /** Minutes between anti-addiction polls that the server asks for. */
    public static final int POLL_MINUTES = 5;

    /** Play time left today (ms) of each account (openid) under the play-time limit. */
    private static final Map<String, Long> playTimeLeft = new HashMap<>();

    /** Open play sessions ("openid/uuid") and the server time they were last seen. */
    private static final Map<String, Long> sessions = new HashMap<>();

    /**
     * A test's own call: the account may play this many more minutes today; null lifts the limit.
     */
    public static synchronized void setRemainingMinutes(String openId, Integer minutes) {
        if (minutes == null) {
            playTimeLeft.remove(openId);
        } else {
            playTimeLeft.put(openId, minutes * 60000L);
        }
    }

    public static synchronized String ensureStarted() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", new HttpHandler() {
                @Override
                public void handle(HttpExchange exchange) {
                    answer(exchange);
                }
            });
            server.start();
            System.setProperty(PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        }
        return System.getProperty(PROPERTY);
    }

    /** The requests received on one path, oldest first. */
    public static List<Map<String, String>> received(String path) {
        List<Map<String, String>> found = new ArrayList<>();
        synchronized (requests) {
            for (Map<String, String> request : requests) {
                if (path.equals(request.get("path"))) {
                    found.add(request);
                }
            }
        }
        return found;
    }

    private static void answer(HttpExchange exchange) {
        try {
            Map<String, String> params = readForm(exchange.getRequestBody());
            String path = exchange.getRequestURI().getPath();
            params.put("path", path);
            requests.add(params);
            JSONObject reply = reply(path, params);
            byte[] body = (reply == null ? "" : reply.toString()).getBytes("UTF-8");
            exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private static JSONObject reply(String path, Map<String, String> params) throws Exception {
        switch (path) {
            case "/report":
                // A report is accepted when it names its key or its app (not empty).
                boolean named = !(params.getOrDefault("key", "") + params.getOrDefault("appid", "")).isEmpty();
                return new JSONObject().put("respCode", named ? 200 : 400)
                        .put("respMsg", named ? "accepted" : "no key");
            case "/auth/verify": {
                // 1: the app's version is below the game's minimum; 0: bought; 2: must buy.
                String[] game = game(params.get("appId"));
                int version = Integer.parseInt(params.containsKey("versionCode") ? params.get("versionCode") : "0");
                int status = version < Integer.parseInt(game[0]) ? 1
                        : bought.contains(params.get("appId") + "/" + params.get("userId")) ? 0 : 2;
                return new JSONObject().put("status", status);
            }
            case "/order/query": {
                // The order that buys the game for this user; none without a price or when bought.
                String[] game = game(params.get("appId"));
                if (game[1] == null || !params.containsKey("userId")
                        || bought.contains(params.get("appId") + "/" + params.get("userId"))) {
                    return new JSONObject();
                }
                int number;
                synchronized (UnionServer.class) {
                    number = ++orders;
                }
                return new JSONObject().put("order", new JSONObject().put("appId", params.get("appId"))
                        .put("cpOrderNumber", "game-" + params.get("appId") + "-" + number)
                        .put("orderAmount", game[1]).put("productName", params.get("appId"))
                        .put("productDesc", "Game " + params.get("appId") + " for " + params.get("userId"))
                        .put("transNo", "T" + System.currentTimeMillis() + number));
            }
            case "/config":
                // The switch values held for the posted package; none is on for an unknown one.
                synchronized (UnionServer.class) {
                    Map<String, String> values = switches.get(params.get("pkgName"));
                    return new JSONObject(values == null ? new HashMap<String, String>() : values);
                }
            case "/anti/online":
            case "/anti/poll":
                return playTime(path.endsWith("poll"), params);
            default:
                return null;
        }
    }

    private static synchronized String[] game(String appId) {
        String[] game = games.get(appId);
        return game != null ? game : new String[] {"0", null};
    }

    /**
     * The online request opens a play session; each poll of it counts the time since the
     * session was last seen (by this server's clock, the host's SystemClock) as play. Accounts
     * under the limit are type 1 with their minutes left (rounded up); others are type 2. A
     * request without an openid fails.
     */
    private static synchronized JSONObject playTime(boolean poll, Map<String, String> params) throws Exception {
        String openId = params.get("openid");
        if (openId == null || openId.isEmpty()) {
            return null;
        }
        long now = SystemClock.elapsedRealtime();
        String uuid = params.get("uuid");
        Long seen = poll && uuid != null ? sessions.get(openId + "/" + uuid) : null;
        if (seen == null) {
            uuid = UUID.randomUUID().toString();
        }
        Long left = playTimeLeft.get(openId);
        if (left != null && seen != null) {
            left = Math.max(0, left - (now - seen));
            playTimeLeft.put(openId, left);
        }
        sessions.put(openId + "/" + uuid, now);
        JSONObject reply = new JSONObject().put("uuid", uuid).put("accountType", left == null ? 2 : 1)
                .put("pollTime", POLL_MINUTES);
        if (left != null) {
            reply.put("firstCountTime", (left + 59999) / 60000)
                    .put("prompt", "账号" + openId + "今日游戏时间已用完，请明天再来。");
        }
        return reply;
    }

    private static Map<String, String> readForm(InputStream in) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        Map<String, String> form = new HashMap<>();
        for (String pair : bytes.toString("UTF-8").split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
                        URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return form;
    }
}
