// A stand-in for the app's real server (which can't be had here), for tests and manual runs:
// serves GET /exam_jc/areq.php?data=D&sign=G (rules in Store) and the static files under
// <data dir>/files as GET /exam_jc/<path>, on 127.0.0.1. Protocol: shared/server-api.md.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

public final class ExamServer {
    public static final int DEFAULT_PORT = 18780;
    static final String ROOT = "/exam_jc/";
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static HttpServer server;

    private ExamServer() { }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        start(port);
        if (server == null) {
            System.err.println("Port " + port + " is already taken; the stub server is not started");
            System.exit(1);
        }
        System.out.println("Stub exam server at http://127.0.0.1:" + port + ROOT);
        try {
            Thread.currentThread().join(); // serve until the process is stopped
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Starts the server once per class loader; quietly does nothing if the port is already taken. */
    public static synchronized void start(int port) {
        if (server != null) return;
        Path data = Paths.get(System.getProperty("stubserver.data", "stubs/server/data")).toAbsolutePath().normalize();
        String key = System.getProperty("stubserver.key", "YOUR_SIGN_KEY");
        Path files = data.resolve("files");
        Store store;
        HttpServer s;
        try {
            store = new Store(data);
            s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        } catch (BindException e) {
            return;
        } catch (IOException e) {
            throw new UncheckedIOException("stub server: cannot start with data dir " + data, e);
        }
        s.createContext(ROOT, ex -> {
            try {
                serve(ex, store, key, files);
            } catch (RuntimeException e) {
                send(ex, 500, "application/json; charset=utf-8",
                        GSON.toJson(Store.err(-10, "服务器内部错误：" + e).json));
            } finally {
                ex.close();
            }
        });
        s.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread so that the server's own threads are daemons too:
        // a test JVM that called start() can still exit when its tests are done
        Thread starter = new Thread(s::start, "stubserver-start");
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        server = s;
    }

    static void serve(HttpExchange ex, Store store, String key, Path files) throws IOException {
        if (!"GET".equals(ex.getRequestMethod())) {
            send(ex, 405, "text/plain; charset=utf-8", "GET only");
            return;
        }
        String path = ex.getRequestURI().getPath();
        if (path.equals(ROOT + "areq.php")) {
            Store.Reply r = api(ex.getRequestURI().getRawQuery(), store, key);
            if (r.html != null) send(ex, 200, "text/html; charset=utf-8", r.html);
            else send(ex, 200, "application/json; charset=utf-8", GSON.toJson(r.json));
            return;
        }
        Path p = files.resolve(path.substring(ROOT.length())).normalize();
        if (!p.startsWith(files) || !Files.isRegularFile(p)) {
            send(ex, 404, "text/plain; charset=utf-8", "not found: " + path);
            return;
        }
        String name = p.getFileName().toString();
        String type = name.endsWith(".json") ? "application/json; charset=utf-8"
                : name.endsWith(".html") ? "text/html; charset=utf-8"
                : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        send(ex, 200, type, Files.readAllBytes(p));
    }

    /** Checks the sign, decodes the data and hands the request to the store. */
    static Store.Reply api(String rawQuery, Store store, String key) {
        Map<String, String> q = new HashMap<>();
        if (rawQuery != null) {
            for (String part : rawQuery.split("&")) {
                int i = part.indexOf('=');
                q.putIfAbsent(unescape(i < 0 ? part : part.substring(0, i)), i < 0 ? "" : unescape(part.substring(i + 1)));
            }
        }
        String d = q.get("data"), g = q.get("sign");
        if (d == null || d.isEmpty() || g == null || g.isEmpty()) return Store.err(-10, "缺少 data 或 sign 参数");
        if (!md5((d + key).toLowerCase(Locale.ROOT)).equals(g)) return Store.err(-10, "签名错误");
        JsonElement req;
        try {
            req = JsonParser.parseString(new String(Base64.getDecoder().decode(d), StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            return Store.err(-10, "data 无法解析");
        }
        if (!req.isJsonObject() || !req.getAsJsonObject().has("type")) return Store.err(-10, "data 中缺少 type");
        return store.handle(req.getAsJsonObject());
    }

    /** Decodes %XX escapes only; a '+' stays a '+'. */
    static String unescape(String s) {
        if (s.indexOf('%') < 0) return s;
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static String md5(String s) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
