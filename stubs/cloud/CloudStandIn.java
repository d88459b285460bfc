// Stand-in for the vendor's cloud (private data and temporary share data), because the real cloud
// can't be had here: a small HTTPS server on loopback that keeps everything in memory.
package cloud;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class CloudStandIn {
    private static final String BASE = "/appsync/group/opendevprivatedata/";
    public final Map<String, Map<String, String>> privateData = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    // Temporary data: did -> mtag -> {data, validTime, expiry (ms), updateTime (s)}
    private final Map<String, Map<String, JSONObject>> tmpData = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    public static CloudStandIn start(String keyStorePath, String password) throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStorePath)) {
            keyStore.load(in, password.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password.toCharArray());
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(kmf.getKeyManagers(), null, null);
        CloudStandIn cloud = new CloudStandIn();
        cloud.server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        cloud.server.setHttpsConfigurator(new HttpsConfigurator(sslContext));
        cloud.server.createContext("/", cloud::handle);
        cloud.server.start();
        return cloud;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestURI().getPath() + "?" + action(exchange.getRequestURI().getQuery());
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject reply = null;
        if ("POST".equals(exchange.getRequestMethod())) {
            try {
                switch (route) {
                    case BASE + "privatedata?add": reply = addPrivate(JSON.parseArray(body)); break;
                    case BASE + "privatedata?del": reply = delPrivate(JSON.parseArray(body)); break;
                    case BASE + "tmpprivatedata?add": reply = addTmp(JSON.parseArray(body)); break;
                    case BASE + "tmpprivatedata?query": reply = queryTmp(JSON.parseObject(body)); break;
                    default: break;
                }
            } catch (RuntimeException e) {
                reply = result(-1, "bad request: " + e.getMessage());
            }
        }
        byte[] bytes = reply == null ? new byte[0] : reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply == null ? 404 : 200, reply == null ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private synchronized JSONObject addPrivate(JSONArray items) {
        if (!tokensOk(items, false)) return result(-1, "token error");
        JSONArray data = new JSONArray();
        for (int i = 0; i < items.size(); i++) {
            JSONObject item = items.getJSONObject(i);
            String did = item.getString("did");
            if (did == null || did.isEmpty()) {
                did = newHex();
                tokens.put(did, newHex());
            }
            tokens.putIfAbsent(did, Objects.toString(item.getString("token"), ""));
            Map<String, String> stored = privateData.computeIfAbsent(did, k -> new ConcurrentHashMap<>());
            for (JSONObject entry : list(item.getJSONArray("dataList"))) {
                stored.put(entry.getString("mtag"), Objects.toString(entry.getString("data"), ""));
            }
            data.add(new JSONObject().fluentPut("did", did).fluentPut("token", tokens.get(did)));
        }
        return result(0, "ok").fluentPut("data", data);
    }

    private synchronized JSONObject delPrivate(JSONArray items) {
        if (!tokensOk(items, true)) return result(-1, "token error");
        for (int i = 0; i < items.size(); i++) {
            Map<String, String> stored = privateData.get(items.getJSONObject(i).getString("did"));
            JSONArray mtags = items.getJSONObject(i).getJSONArray("mtagList");
            if (stored != null && mtags != null) stored.keySet().removeAll(mtags);
        }
        return result(0, "ok");
    }

    private synchronized JSONObject addTmp(JSONArray items) {
        JSONArray data = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 0; i < items.size(); i++) {
            String did = newHex();
            tokens.put(did, newHex());
            Map<String, JSONObject> stored = tmpData.computeIfAbsent(did, k -> new ConcurrentHashMap<>());
            for (JSONObject entry : list(items.getJSONObject(i).getJSONArray("dataList"))) {
                int validTime = entry.getIntValue("validTime");
                stored.put(entry.getString("mtag"), new JSONObject().fluentPut("data", entry.getString("data"))
                        .fluentPut("validTime", validTime).fluentPut("expiry", now + validTime * 60_000L)
                        .fluentPut("updateTime", String.valueOf(now / 1000L)));
            }
            data.add(new JSONObject().fluentPut("did", did).fluentPut("token", tokens.get(did)));
        }
        return result(0, "ok").fluentPut("data", data);
    }

    private synchronized JSONObject queryTmp(JSONObject request) {
        JSONArray devList = request.getJSONArray("devList") == null ? new JSONArray() : request.getJSONArray("devList");
        if (!tokensOk(devList, false)) return result(-1, "token error");
        JSONArray data = new JSONArray();
        long now = System.currentTimeMillis();
        for (JSONObject dev : list(devList)) {
            Map<String, JSONObject> stored = tmpData.get(Objects.toString(dev.getString("did"), ""));
            if (stored == null) continue;
            stored.values().removeIf(entry -> now >= entry.getLongValue("expiry"));
            JSONArray dataList = new JSONArray();
            for (Object mtag : dev.getJSONArray("mtagList") == null ? new JSONArray() : dev.getJSONArray("mtagList")) {
                JSONObject entry = stored.get(String.valueOf(mtag));
                if (entry == null) continue;
                dataList.add(new JSONObject().fluentPut("mtag", mtag).fluentPut("validTime", entry.get("validTime"))
                        .fluentPut("data", entry.get("data")).fluentPut("updateTime", entry.get("updateTime")));
            }
            if (!dataList.isEmpty()) {
                data.add(new JSONObject().fluentPut("did", dev.getString("did")).fluentPut("devversion", "v1")
                        .fluentPut("dataList", dataList));
            }
        }
        return result(0, "ok").fluentPut("data", data);
    }

    // Every known did must carry its stored token; unknown ones pass unless they must be known.
    private boolean tokensOk(JSONArray items, boolean mustBeKnown) {
        for (JSONObject item : list(items)) {
            String stored = tokens.get(Objects.toString(item.getString("did"), ""));
            if (stored == null ? mustBeKnown : !stored.equals(item.getString("token"))) return false;
        }
        return true;
    }

    private static java.util.List<JSONObject> list(JSONArray array) {
        return array == null ? new java.util.ArrayList<>() : array.toJavaList(JSONObject.class);
    }

    private static String action(String query) {
        for (String param : Objects.toString(query, "").split("&")) {
            if (param.startsWith("action=")) return param.substring(7);
        }
        return "";
    }

    private String newHex() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return String.format("%032x", new BigInteger(1, bytes));
    }

    private static JSONObject result(int status, String msg) {
        return new JSONObject().fluentPut("status", status).fluentPut("msg", msg);
    }
}
