// Stand-in for the app's backend (https://api.example): an HTTPS server on 127.0.0.1:443 that
// answers the app's requests (app/init, app/adlist, app/configs, app/certificate, event/v0036).
// Each request body is decrypted with the native library's encoding (AES-128-CBC, PKCS#7, Base64)
// into its '|'-separated fields; the reply is built from backend-data.json and those fields, and
// sent encrypted the same way as a JSON string literal. Settings point the app at it: a hosts
// file for api.example and a trust store with its certificate (made by build/prepare.sh).
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class BackendServer {
    // The native library's development key and IV (src/main/c/aesmanager.c).
    private static final byte[] KEY = "aesmanager-dev-k".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "aesmanager-dev-i".getBytes(StandardCharsets.UTF_8);

    // Every event record received, decrypted, in arrival order.
    public static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    // route -> {status, body}: replies sent as they are instead of the data's (see reply()).
    private static final Map<String, Object[]> replies = Collections.synchronizedMap(new HashMap<>());

    private static HttpsServer server;
    private static JSONObject data;

    public static void main(String[] args) throws Exception {
        start();
    }

    /** Starts the server once; a call while it runs does nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        data = JSON.parseObject(new String(Files.readAllBytes(Paths.get(
                System.getProperty("backend.data", "stubs/backend/backend-data.json"))), StandardCharsets.UTF_8));
        server = createHttpsServer();
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", BackendServer::handle);
        server.start();
        System.out.println("backend: listening on https://127.0.0.1:443 (api.example)");
    }

    /** An HTTPS server on 127.0.0.1:443 with the stand-in's key; the Graph stand-in uses it too. */
    public static HttpsServer createHttpsServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("backend.keystore", "target/backend/keystore.p12"))) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        return https;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.out.println("backend: stopped");
        }
    }

    /** For tests: route ("app/init", ...) answers with this status and raw body; a null body ends it. */
    public static void reply(String route, int status, String body) {
        if (body == null) {
            replies.remove(route);
        } else {
            replies.put(route, new Object[]{status, body});
        }
    }

    private static void handle(HttpExchange exchange) {
        try {
            String route = exchange.getRequestURI().getPath().substring(1);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Object[] fixed = replies.get(route);
            if (fixed != null) {
                send(exchange, (Integer) fixed[0], (String) fixed[1]);
                return;
            }
            String request = decrypt(body);
            if (!route.equals("event/v0036")) {
                System.out.println("backend: /" + route + " " + request);
            }
            // version|country|package|id[|extra]; events have their own fields.
            String[] fields = request.split("\\|", -1);
            String extra = fields.length > 4 ? fields[4] : "";
            JSONObject reply = new JSONObject();
            reply.put("code", 200);
            reply.put("msg", "success");
            switch (route) {
                case "app/init":
                    reply.put("data", init(fields[0]));
                    break;
                case "app/adlist":
                    reply.put("data", data.getJSONArray("ads"));
                    break;
                case "app/configs":
                    JSONObject ads = adForPlace(Integer.parseInt(extra));
                    if (ads == null) {
                        reply.put("code", 404);
                        reply.put("msg", "no ad for place " + extra);
                    } else {
                        reply.put("data", new JSONObject(Collections.singletonMap("ads", ads)));
                    }
                    break;
                case "app/certificate":
                    if (data.getJSONArray("downloadable").contains(extra)) {
                        // The configuration itself is encoded as JniManager.decryptTun reads it.
                        reply.put("data", encrypt(data.getString("certificateConfig")));
                    } else {
                        reply.put("code", 404);
                        reply.put("msg", "no certificate " + extra);
                    }
                    break;
                case "event/v0036":
                    events.add(request);
                    System.out.println("backend: event " + request);
                    break;
                default:
                    send(exchange, 404, "not found");
                    return;
            }
            send(exchange, 200, "\"" + encrypt(reply.toJSONString()) + "\"");
        } catch (Exception e) {
            System.out.println("backend: bad request: " + e);
            try {
                send(exchange, 400, "bad request");
            } catch (Exception ignored) {
            }
        }
    }

    // Servers, priority countries and certificates from the data; an update is offered to any
    // version other than the latest.
    private static JSONObject init(String version) {
        JSONObject init = new JSONObject();
        init.put("update", data.getString("latestVersion").equals(version) ? "0,0"
                : "1," + (data.getBooleanValue("forceUpdate") ? 1 : 0));
        init.put("priorityCountry", data.getJSONArray("priorityCountry"));
        init.put("serverList", data.getJSONArray("servers"));
        JSONArray certificates = new JSONArray();
        certificates.addAll(data.getJSONArray("bundled"));
        certificates.addAll(data.getJSONArray("downloadable"));
        init.put("certificateList", certificates);
        return init;
    }

    private static JSONObject adForPlace(int place) {
        for (Object entry : data.getJSONArray("ads")) {
            JSONObject ads = ((JSONObject) entry).getJSONObject("ads");
            if (ads != null && ads.getIntValue("adPlace") == place) {
                return ads;
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String body) throws Exception {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The native library's encrypt, in the standard Base64 alphabet. */
    public static String encrypt(String text) throws Exception {
        return Base64.getEncoder().encodeToString(cipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String decrypt(String text) throws Exception {
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.replaceAll("\\s", ""))), StandardCharsets.UTF_8);
    }

    private static Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
