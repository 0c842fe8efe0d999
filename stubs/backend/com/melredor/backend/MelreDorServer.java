// Stand-in for the MelreDor back end (a game's server, which can't be had here): one HTTPS server on
// 127.0.0.1:443 that the tests and the example start. The build makes its key pair, which is also
// the trust store, and the hosts file that points the back end's names here (see pom.xml).
package com.melredor.backend;

import com.melredor.sdk.utils.MLHttpUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

public class MelreDorServer {
    public static final String UPDATE_PACKAGE = "update package of the newest version";
    private static HttpsServer https;
    private static volatile MelreDorServer current;

    /** The newest versionCode: a client below it is told to update. */
    public volatile int latestVersion = 1;
    /** While set, every request is answered 503. */
    public volatile boolean offline;
    /** The notice of each channel. */
    public final Map<String, String> notices = new ConcurrentHashMap<>();
    /** The form of every signed request, by path. */
    public final Map<String, List<Map<String, String>>> received = new ConcurrentHashMap<>();
    private final Map<String, String> users = new ConcurrentHashMap<>();
    private final Map<String, Integer> ages = new ConcurrentHashMap<>();
    private final String appKey;

    private MelreDorServer(String appKey) {
        this.appKey = appKey;
    }

    /** Listens once per process; each call starts the back end over with no users and no records. */
    public static synchronized MelreDorServer start() throws Exception {
        Properties config = new Properties();
        try (InputStream in = new FileInputStream("src/main/assets/ml_config.properties")) {
            config.load(in);
        }
        current = new MelreDorServer(config.getProperty("AppKey"));
        if (https == null) {
            char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                keys.load(in, password);
            }
            javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance("SunX509");
            factory.init(keys, password);
            javax.net.ssl.SSLContext ssl = javax.net.ssl.SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", exchange -> current.handle(exchange));
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
        }
        return current;
    }

    private void handle(HttpExchange exchange) {
        try {
            String path = exchange.getRequestURI().getPath();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            MLHttpUtils.copy(exchange.getRequestBody(), body);
            Map<String, String> form = new HashMap<>();
            for (String pair : body.toString("UTF-8").split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String answer = offline ? null : answer(exchange, path, form);
            byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(answer == null ? 503 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            exchange.close();
        }
    }

    private String answer(HttpExchange exchange, String path, Map<String, String> form) throws Exception {
        if (path.startsWith("/GetGameNotice/")) {
            return notices.getOrDefault(path.substring("/GetGameNotice/".length()), "");
        }
        if (path.equals("/update/game.apk")) {
            return UPDATE_PACKAGE;
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("X-App-Time", exchange.getRequestHeaders().getFirst("X-App-Time"));
        if (!MLHttpUtils.Sign(form, headers, appKey).equals(exchange.getRequestHeaders().getFirst("X-App-Sign"))) {
            return null;
        }
        received.computeIfAbsent(path, p -> new CopyOnWriteArrayList<>()).add(form);
        JSONObject json = new JSONObject();
        switch (path) {
            case "/sdk/init":
                if (Integer.parseInt(form.get("versionCode")) < latestVersion) {
                    json.put("updateUrl", "https://www.game-service.example/update/game.apk");
                }
                return json.toString();
            case "/user/verify": {
                String sid = form.getOrDefault("sid", "");
                if (sid.isEmpty() || form.getOrDefault("token", "").isEmpty()) {
                    return json.put("suc", false).toString();
                }
                String user = "ml" + sid;
                String token = UUID.randomUUID().toString();
                users.put(token, user);
                json.put("suc", true).put("userID", user).put("token", token);
                return (ages.containsKey(user) ? json.put("age", ages.get(user)) : json).toString();
            }
            case "/user/realName": {
                // Age from the birth date that an 18-character ID number holds at 7 to 14.
                String user = users.get(form.getOrDefault("accessToken", ""));
                String id = form.getOrDefault("idNumber", "");
                try {
                    LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
                    if (user == null || !id.matches("\\d{17}[\\dX]") || birth.isAfter(LocalDate.now())) {
                        return json.put("suc", false).toString();
                    }
                    ages.put(user, Period.between(birth, LocalDate.now()).getYears());
                    return json.put("suc", true).put("age", ages.get(user)).toString();
                } catch (RuntimeException e) {
                    return json.put("suc", false).toString();
                }
            }
            case "/pay/getOrderID":
                return json.put("orderID", "ML" + System.nanoTime()).toString();
            case "/gameEvent/Ping":
                return json.put("suc", true).toString();
            default:
                return null;
        }
    }
}
