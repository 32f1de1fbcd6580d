// Stand-in for the app's backend, a server that can't be had here (see the class comment).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the app's backend, a server that can't be had here: the endpoints of
 * unnamed.ApiViewModel on the JDK's HTTP server, answering from stubs/data (backend.json and the
 * media files under files/). Every API request must carry the key the app's client adds.
 */
public class BackendStub {
    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final File dataDir;
    private final JsonObject data;
    private final String base;

    /** Registered devices by android id: token, vendor, version. */
    public final Map<String, Map<String, String>> devices = new ConcurrentHashMap<>();
    /** Video ids each device posted after a render. */
    public final Map<String, List<String>> postedIds = new ConcurrentHashMap<>();
    public final Map<String, Integer> views = new ConcurrentHashMap<>();
    public final Map<String, Integer> downloads = new ConcurrentHashMap<>();
    /** When set, the videos feed answers the disabled status with no data, as a switched-off feed does. */
    public volatile boolean videosDisabled;

    /** Starts on the host and port of baseUrl (for example http://localhost:8787/). */
    public BackendStub(String baseUrl, File dataDir) throws IOException {
        this.base = baseUrl;
        this.dataDir = dataDir;
        this.data = new JsonParser().parse(read(new File(dataDir, "backend.json"))).getAsJsonObject();
        URI uri = URI.create(baseUrl);
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().substring(1);
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            if (path.startsWith("files/")) {
                sendFile(exchange, path.substring("files/".length()));
                return;
            }
            if (path.equals("privacy.html")) {
                send(exchange, 200, "text/html", read(new File(dataDir, "privacy.html")));
                return;
            }
            JsonObject key = data.getAsJsonObject("key");
            String expected = Base64.getEncoder().encodeToString(
                    (key.get("first").getAsString() + ":" + key.get("second").getAsString()).getBytes(StandardCharsets.UTF_8));
            if (!expected.equals(params.get(key.get("param").getAsString()))
                    || !key.get("headerValue").getAsString().equals(exchange.getRequestHeaders().getFirst(key.get("header").getAsString()))) {
                send(exchange, 403, "application/json", "{\"status_code\":\"403\",\"status\":\"0\",\"msg\":\"bad key\"}");
                return;
            }
            if ("POST".equals(exchange.getRequestMethod())) {
                params.putAll(parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
            }
            JsonObject reply;
            switch (path) {
                case "register":
                    reply = register(params);
                    break;
                case "categories":
                    reply = list(data.getAsJsonArray("categories"), 0, Integer.parseInt(params.getOrDefault("limit", "512")));
                    break;
                case "videos":
                    reply = page(videos(v -> "1".equals(params.get("category"))
                            || v.get("vd_category").getAsString().equals(params.get("category"))), params.get("page"));
                    if (videosDisabled) {
                        reply = list(new JsonArray(), 0, 0);
                    }
                    break;
                case "templates":
                    List<String> ids = postedIds.getOrDefault(params.get("android_id"), new ArrayList<>());
                    reply = page(videos(v -> ids.contains(v.get("vd_id").getAsString())), "0");
                    break;
                case "search":
                    String query = params.getOrDefault("q", "").toLowerCase();
                    reply = page(videos(v -> v.get("vd_title").getAsString().toLowerCase().contains(query)), params.get("page"));
                    break;
                case "view":
                case "download":
                    reply = count(path.equals("view") ? views : downloads, params.get("video_id"));
                    break;
                case "ids":
                    postedIds.computeIfAbsent(params.getOrDefault("android_id", ""), k -> new ArrayList<>())
                            .addAll(List.of(params.getOrDefault("ids", "").split(",")));
                    reply = status("1", "ids saved");
                    break;
                default:
                    send(exchange, 404, "application/json", "{\"status_code\":\"404\",\"status\":\"0\",\"msg\":\"not found\"}");
                    return;
            }
            send(exchange, 200, "application/json", new Gson().toJson(reply));
        } catch (RuntimeException e) {
            send(exchange, 400, "application/json", "{\"status_code\":\"400\",\"status\":\"0\",\"msg\":\"bad request\"}");
        }
    }

    private JsonObject register(Map<String, String> params) {
        Map<String, String> device = new LinkedHashMap<>();
        device.put("token", params.get("token"));
        device.put("vendor", params.get("vendor"));
        device.put("version", params.get("version"));
        devices.put(params.get("android_id"), device);
        JsonArray settings = new JsonArray();
        for (JsonElement setting : data.getAsJsonArray("settings")) {
            JsonObject copy = setting.getAsJsonObject().deepCopy();
            copy.addProperty("value", copy.get("value").getAsString().replace("{base}", base));
            settings.add(copy);
        }
        JsonObject reply = status("1", "registered");
        reply.add("android_settings", settings);
        return reply;
    }

    private JsonArray videos(java.util.function.Predicate<JsonObject> filter) {
        JsonArray found = new JsonArray();
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject().deepCopy();
            String id = video.get("vd_id").getAsString();
            video.addProperty("vd_view", String.valueOf(views.getOrDefault(id, 0)));
            video.addProperty("vd_download", String.valueOf(downloads.getOrDefault(id, 0)));
            if (filter.test(video)) {
                found.add(video);
            }
        }
        return found;
    }

    /** Page numbers start at 0; an empty page answers the disabled status with an empty array. */
    private JsonObject page(JsonArray items, String page) {
        int from = Integer.parseInt(page) * PAGE_SIZE;
        JsonObject reply = list(items, from, from + PAGE_SIZE);
        reply.addProperty("page_limit", String.valueOf(PAGE_SIZE));
        reply.addProperty("index", page);
        return reply;
    }

    private JsonObject list(JsonArray items, int from, int to) {
        JsonArray part = new JsonArray();
        for (int i = Math.max(from, 0); i < Math.min(to, items.size()); i++) {
            part.add(items.get(i));
        }
        JsonObject reply = part.size() == 0 ? status("0", "No data found") : status("1", "ok");
        reply.add("data", part);
        return reply;
    }

    private JsonObject count(Map<String, Integer> counter, String videoId) {
        if (videos(v -> v.get("vd_id").getAsString().equals(videoId)).size() == 0) {
            return status("0", "no such video");
        }
        counter.merge(videoId, 1, Integer::sum);
        return status("1", "counted");
    }

    private static JsonObject status(String status, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status_code", "200");
        reply.addProperty("status", status);
        reply.addProperty("msg", msg);
        return reply;
    }

    private void sendFile(HttpExchange exchange, String name) throws IOException {
        File root = new File(dataDir, "files").getCanonicalFile();
        File file = new File(root, name).getCanonicalFile();
        if (!file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, file.length());
        try (OutputStream out = exchange.getResponseBody()) {
            Files.copy(file.toPath(), out);
        }
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
