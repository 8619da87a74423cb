// Stand-in for the app's backend HTTP API (https://api.example/api/v2.0 in ApiUrls) and the web
// host its pages live on: a small local server with a data file of its own.
package ro.dornevik.apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The API the app talks to, served on a free loopback port.
 *
 * <p>API calls live under {@code baseUrl()} ({@code http://127.0.0.1:PORT/api/v2.0}), optionally
 * followed by the channel and realm of the data file ({@code /YOUR_PROJECT_ID/table-soccer}).
 * A request that carries {@code Authorization: Token token="sig"} must be signed the way the app
 * signs: sig = Base64 (no "=") of HMAC-SHA256 over method + host + path (no scheme, no query),
 * keyed with an issued device id followed by the app secret, or the secret alone before the
 * device is registered; a wrong signature gets HTTP 401 with a JSON message (a 403 would log the
 * app out); a request without the header is served as anonymous. The user is the one whose token
 * comes as {@code auth_token}; a token it does not know (the session was closed) gets HTTP 403
 * with a message on any call but {@code /session.json}, where {@code PUT} answers
 * {@code is_valid: false}. The data file's accounts sign in by e-mail as ana@example.com /
 * secret1 and radu@example.com / secret2; a Facebook or Google identity gets an account on its
 * first login.
 *
 * <p>The SMS code for a phone number is its last four digits ({@code +40722123456} gives
 * {@code 3456}). {@code /menus/{placeId}.json} answers {@code {"menu": {"category": [...]}}} and
 * {@code /price_lists/{placeId}.json} answers {@code {"price_list": {"category": [...]}}}, each
 * in the shape board/Menu2 reads.
 *
 * <p>Outside the API: {@code /img/RRGGBB[-WxH].png} solid images, {@code /audio/NAME.wav} a short
 * tone, {@code /files/NAME.pdf} a one-page document, {@code /uploads/N} what the app uploaded,
 * {@code /pages/NAME[/fragment]} small HTML pages (terms-of-use, privacy-policy, ...), and
 * {@code /maps/api/geocode/json?latlng=LAT,LNG} a reverse-geocode answer ({@code ?address=TEXT}
 * the known addresses that contain the text, {@code ?place_id=ID} that place's address). URLs in
 * the answers are absolute, on the host the request came to.
 */
public final class ApiServer {
    public static final String BASE_PATH = "/api/v2.0";
    private static final Pattern IMAGE = Pattern.compile("/img/([0-9a-fA-F]{6})(?:-(\\d{1,4})x(\\d{1,4}))?\\.png");

    /** One request as received, for tests to read. */
    public static final class Request {
        public final String method;
        /** Path after the API base and channel (e.g. "/places.json"), or the full path outside it. */
        public final String path;
        public final Map<String, String> query;
        /** Form fields, url-encoded or text parts of a multipart body. */
        public final Map<String, String> form;
        public final List<String> fileFields;
        public final List<Integer> fileSizes;
        public final int status;
        /** The user of the auth_token and the device the request was signed for, or null. */
        public final String userId;
        public final String deviceId;

        Request(String method, String path, Map<String, String> query, Map<String, String> form,
                List<String> fileFields, List<Integer> fileSizes, int status, String userId, String deviceId) {
            this.method = method;
            this.path = path;
            this.query = Collections.unmodifiableMap(query);
            this.form = Collections.unmodifiableMap(form);
            this.fileFields = Collections.unmodifiableList(fileFields);
            this.fileSizes = Collections.unmodifiableList(fileSizes);
            this.status = status;
            this.userId = userId;
            this.deviceId = deviceId;
        }

        @Override
        public String toString() {
            return method + " " + path + " " + query + (form.isEmpty() ? "" : " form=" + form)
                    + (fileFields.isEmpty() ? "" : " files=" + fileFields + fileSizes) + " -> " + status;
        }
    }

    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, byte[]> imageCache = new ConcurrentHashMap<>();

    private ApiServer(JsonObject data) throws IOException {
        api = new Api(data);
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByAddress(new byte[] {127, 0, 0, 1}), 0), 0);
        pool = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "api-server");
            thread.setDaemon(true);
            return thread;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server with the data file from the class path, on 127.0.0.1 and a free port. */
    public static ApiServer start() throws IOException {
        InputStream in = ApiServer.class.getResourceAsStream("/api-data.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/api-server/resources/api-data.json"));
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new ApiServer(JsonParser.parseReader(reader).getAsJsonObject());
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** Scheme, host and port, e.g. http://127.0.0.1:PORT: the web host of the pages. */
    public String hostUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The API base that replaces https://api.example/api/v2.0. */
    public String baseUrl() {
        return hostUrl() + BASE_PATH;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public List<Request> requests() {
        return new ArrayList<>(requests);
    }

    /** A copy of everything kept: the data plus devices, tokens, users, boards, ratings, follows, ... */
    public JsonObject state() {
        synchronized (api) {
            return api.db.deepCopy();
        }
    }

    public static void main(String[] args) throws Exception {
        ApiServer server = start();
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Api.Call call = new Api.Call();
        call.method = exchange.getRequestMethod();
        call.path = path;
        call.query = parseForm(exchange.getRequestURI().getRawQuery());
        String host = exchange.getRequestHeaders().getFirst("Host");
        call.host = host == null ? "127.0.0.1:" + port() : host;
        String base = "http://" + call.host;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                call.form = parseForm(new String(body, StandardCharsets.UTF_8));
            } else if (type != null && type.startsWith("multipart/")) {
                call.form = new LinkedHashMap<>();
                for (Media.Part part : Media.multipart(body, type)) {
                    if (part.filename != null || (part.contentType != null && !part.contentType.startsWith("text/"))) {
                        call.files.add(part);
                    } else {
                        call.form.put(part.name, part.text());
                    }
                }
            }
            if (path.startsWith(BASE_PATH + "/")) {
                JsonObject answer;
                synchronized (api) {
                    call.path = apiPath(path.substring(BASE_PATH.length()));
                    call.rawPath = exchange.getRequestURI().getRawPath();
                    call.authorization = exchange.getRequestHeaders().getFirst("Authorization");
                    answer = call.path == null ? notFound(call) : api.handle(call);
                    answer = finish(answer, base).getAsJsonObject();
                }
                send(exchange, call, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
            } else {
                serveFile(exchange, call, path, base);
            }
        } catch (RuntimeException e) {
            call.status = 500;
            send(exchange, call, "application/json; charset=utf-8",
                    new Gson().toJson(Api.message("Server error: " + e)).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Drops the channel and realm the data file names; other paths under the base stay as they are. */
    private String apiPath(String rest) {
        String channel = "/" + Api.str(api.db, "channel") + "/" + Api.str(api.db, "realm");
        if (rest.startsWith(channel + "/")) {
            return rest.substring(channel.length());
        }
        return rest.startsWith("/" + Api.str(api.db, "channel") + "/") ? null : rest;
    }

    private static JsonObject notFound(Api.Call call) {
        call.status = 404;
        return Api.message("Unknown channel");
    }

    private void serveFile(HttpExchange exchange, Api.Call call, String path, String base) throws IOException {
        Matcher image = IMAGE.matcher(path);
        if (image.matches()) {
            byte[] png = imageCache.computeIfAbsent(path, key -> Media.png(Integer.parseInt(image.group(1), 16),
                    image.group(2) == null ? 64 : Math.max(1, Math.min(2048, Integer.parseInt(image.group(2)))),
                    image.group(3) == null ? 64 : Math.max(1, Math.min(2048, Integer.parseInt(image.group(3))))));
            send(exchange, call, "image/png", png);
        } else if (path.matches("/audio/[\\w-]+\\.wav")) {
            send(exchange, call, "audio/wav", Media.wav(330 + Math.abs(path.hashCode() % 400)));
        } else if (path.matches("/files/[\\w-]+\\.pdf")) {
            send(exchange, call, "application/pdf", Media.pdf(path.substring(7, path.length() - 4)));
        } else if (path.matches("/uploads/\\d+")) {
            Media.Part upload;
            synchronized (api) {
                int index = Integer.parseInt(path.substring(9));
                upload = index < api.uploads.size() ? api.uploads.get(index) : null;
            }
            if (upload == null) {
                call.status = 404;
                send(exchange, call, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, call, upload.contentType == null ? "application/octet-stream" : upload.contentType, upload.data);
            }
        } else if (path.startsWith("/pages/") && path.length() > 7) {
            String name = path.substring(7).split("/")[0];
            JsonObject pages = api.db.getAsJsonObject("pages");
            String content = pages.has(name) ? pages.get(name).getAsString()
                    : "<h1>" + name.replace('-', ' ') + "</h1><p>" + base + path + "</p>";
            String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "</title></head><body>"
                    + content + "</body></html>";
            send(exchange, call, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/maps/api/geocode/json")) {
            JsonElement answer;
            synchronized (api) {
                answer = finish(api.geocode(call.q("latlng"), call.q("address"), call.q("place_id")), base);
            }
            send(exchange, call, "application/json; charset=utf-8", new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8));
        } else {
            call.status = 404;
            send(exchange, call, "application/json; charset=utf-8",
                    new Gson().toJson(Api.message("No such resource: " + path)).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void send(HttpExchange exchange, Api.Call call, String type, byte[] body) throws IOException {
        List<String> fileFields = new ArrayList<>();
        List<Integer> fileSizes = new ArrayList<>();
        for (Media.Part part : call.files) {
            fileFields.add(part.name);
            fileSizes.add(part.data.length);
        }
        requests.add(new Request(exchange.getRequestMethod(), call.path, call.query, call.form, fileFields, fileSizes,
                call.status, call.user == null ? null : Api.str(call.user, "id"), call.deviceId));
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(call.status, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> out = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return out;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            out.put(decode(key), decode(value));
        }
        return out;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return text;
        }
    }

    /**
     * A copy of an answer as sent: keys starting with "_" (the data file's own links) are left
     * out, "~/..." becomes an absolute URL on this server and "@N[THH:mm]" a date N days from today.
     */
    static JsonElement finish(JsonElement element, String base) {
        if (element == null || element.isJsonNull()) {
            return element;
        }
        if (element.isJsonObject()) {
            JsonObject out = new JsonObject();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                if (!entry.getKey().startsWith("_")) {
                    out.add(entry.getKey(), finish(entry.getValue(), base));
                }
            }
            return out;
        }
        if (element.isJsonArray()) {
            JsonArray out = new JsonArray();
            for (JsonElement item : element.getAsJsonArray()) {
                out.add(finish(item, base));
            }
            return out;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isString()) {
            String text = primitive.getAsString();
            if (text.startsWith("~/")) {
                return new JsonPrimitive(base + text.substring(1));
            }
            if (text.startsWith("@")) {
                return new JsonPrimitive(Api.date(text));
            }
        }
        return primitive;
    }
}
