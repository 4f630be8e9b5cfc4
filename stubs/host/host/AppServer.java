/*
 * Runs one loopback HTTP server on a free port, created on the first call to start and returned on
 * every later call, with daemon handler threads that share the instance's maps. A token from the
 * token endpoint maps a random UUID to the posted Name, and the upload handler removes that token
 * whatever the outcome, so each token is checked once. The upload succeeds only when the key
 * matches the token's Name, and the answer gives the file's SHA-1 as lowercase hex. Files written
 * by serve are read back from the temporary root, and anything missing or resolving outside root
 * gets 404.
 */
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the app's server (a game's server, not rebuilt) and the upload service, on loopback
 * only: the version answer, upload tokens, multipart uploads kept and answered with their key and
 * hash, and the files under {@link #root} served at /files/. Starting it sets the system properties
 * lgapp.host and lgapp.upload that utils.Urls reads.
 */
public class AppServer {
    private static AppServer sInstance;
    public final String base;
    public final File root;
    /** The body of the version answer; null answers HTTP 500. */
    public volatile String versionAnswer;
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static synchronized AppServer start() throws IOException {
        if (sInstance == null) {
            sInstance = new AppServer();
        }
        return sInstance;
    }

    private AppServer() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        root = Files.createTempDirectory("appserver").toFile();
        versionAnswer = "{\"code\":0,\"data\":{\"appVersion\":10200,\"forcedUpdating\":0,\"content\":\"\",\"marketUrl\":\"\","
                + "\"patchVersion\":1,\"patchUrl\":\"" + base + "/files/game/index.js\"}}";
        server.createContext("/game/v3/explorer/version/market/", exchange -> {
            String answer = versionAnswer;
            send(exchange, answer == null ? 500 : 200, answer == null ? "{}" : answer);
        });
        server.createContext("/accountcenter/v3/common/privatetoken", exchange -> {
            try {
                String key = new JSONObject(new String(read(exchange), StandardCharsets.UTF_8)).getString("Name");
                String token = UUID.randomUUID().toString();
                tokens.put(token, key);
                send(exchange, 200, new JSONObject().put("data", token).toString());
            } catch (JSONException e) {
                send(exchange, 400, "{}");
            }
        });
        server.createContext("/upload", exchange -> {
            Map<String, byte[]> parts = multipart(exchange);
            String key = new String(parts.getOrDefault("key", new byte[0]), StandardCharsets.UTF_8);
            String token = new String(parts.getOrDefault("token", new byte[0]), StandardCharsets.UTF_8);
            if (!key.equals(tokens.remove(token)) || !parts.containsKey("file")) {
                send(exchange, 401, "{\"error\":\"bad token\"}");
                return;
            }
            uploads.put(key, parts.get("file"));
            try {
                send(exchange, 200, new JSONObject().put("key", key).put("hash", sha1(parts.get("file"))).toString());
            } catch (JSONException e) {
                send(exchange, 500, "{}");
            }
        });
        server.createContext("/files/", exchange -> {
            File file = new File(root, exchange.getRequestURI().getPath().substring("/files/".length()));
            if (!file.isFile() || !file.getCanonicalPath().startsWith(root.getCanonicalPath())) {
                send(exchange, 404, "not found");
                return;
            }
            exchange.sendResponseHeaders(200, file.length());
            try (OutputStream out = exchange.getResponseBody()) {
                Files.copy(file.toPath(), out);
            }
        });
        server.setExecutor(Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "AppServer");
            thread.setDaemon(true);
            return thread;
        }));
        server.start();
        System.setProperty("lgapp.host", base);
        System.setProperty("lgapp.upload", base + "/upload");
    }

    /** Puts a file under root, served at base + "/files/" + path. */
    public String serve(String path, byte[] content) throws IOException {
        File file = new File(root, path);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        return base + "/files/" + path;
    }

    private static byte[] read(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }

    /** The parts of a multipart/form-data body by name, bytes kept as sent. */
    private static Map<String, byte[]> multipart(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + type.substring(type.indexOf("boundary=") + "boundary=".length());
        String body = new String(read(exchange), StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        for (String part : body.split(boundary)) {
            int headersEnd = part.indexOf("\r\n\r\n");
            int nameStart = part.indexOf("name=\"");
            if (headersEnd < 0 || nameStart < 0 || nameStart > headersEnd) {
                continue;
            }
            String name = part.substring(nameStart + 6, part.indexOf('"', nameStart + 6));
            String content = part.substring(headersEnd + 4, part.length() - 2);
            parts.put(name, content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    private static String sha1(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
