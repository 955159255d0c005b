package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the app's backend and for the notification server, which cannot be had here. A
 * small working replacement on the JDK's HTTP server: it routes on the path alone and answers from
 * its seed data (stubs/server/standin-data.json: users, villages, settings, campaign sites,
 * evidence tasks, notifications), keeping what the app uploads in memory.
 * <p>
 * The app reaches it through the system properties gavi.base_url and gavi.notify_url (read by
 * com.jaltara.gavi.Constants); the build sets both to http://127.0.0.1:${standin.port}/ and the
 * tests call {@link #ensureStarted()}.
 */
public class StandInServer {

    private static final String ROOT = "stubs/server/";
    private static StandInServer instance;

    private final HttpServer server;
    private final String baseUrl;
    private JSONObject data;
    private int version;
    /** epoch seconds of the last reset: the tasks' creation time and the sites' dates count from it. */
    private long seedTime;

    /** token -> session cookie ("name=id") of every login. */
    public final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** token -> device id of every login. */
    private final Map<String, String> devices = new ConcurrentHashMap<>();
    /** evidence entity_id -> names of the parts (files and fields) of its site-image-upload. */
    public final Map<Integer, Map<String, String>> siteUploads = new ConcurrentHashMap<>();
    /** one entry per metadata upload: its decoded fields, "image" holding the file name. */
    public final List<Map<String, String>> metadata = new CopyOnWriteArrayList<>();
    /** device id -> names of the files sent to device/technical. */
    public final Map<String, List<String>> technical = new ConcurrentHashMap<>();
    /** device id -> FCM token. */
    public final Map<String, String> fcmTokens = new ConcurrentHashMap<>();
    /** notification entries a test wants sent as they are, ahead of the seed's (e.g. a malformed one). */
    public final List<JSONObject> rawNotifications = new CopyOnWriteArrayList<>();
    /** notification server id -> read timestamp reported in sync_data. */
    public final Map<Integer, String> readFlags = new ConcurrentHashMap<>();
    /** settings a test wants answered otherwise (e.g. latest_code, notification_code), put over the seed's. */
    public final Map<String, Object> settingsOverride = new ConcurrentHashMap<>();
    /** The JSON body of the last villages and settings requests, by path. */
    public final Map<String, JSONObject> requests = new ConcurrentHashMap<>();

    private StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        reset();
        server.createContext("/", this::handle);
        server.start();
    }

    /**
     * Starts the server once per process on the port of the system property standin.port (0: a
     * free one) and points gavi.base_url and gavi.notify_url at it.
     */
    public static synchronized StandInServer ensureStarted() {
        if (instance == null) {
            try {
                instance = new StandInServer(Integer.getInteger("standin.port", 0));
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("gavi.base_url", instance.baseUrl);
            System.setProperty("gavi.notify_url", instance.baseUrl);
        }
        return instance;
    }

    public static void main(String[] args) throws Exception {
        System.out.println("stand-in server at " + ensureStarted().baseUrl);
    }

    /** Reloads the seed data and forgets sessions and uploads. */
    public synchronized void reset() {
        seedTime = System.currentTimeMillis() / 1000L;
        try {
            data = new JSONObject(new String(Files.readAllBytes(new File(ROOT + "standin-data.json").toPath()),
                    StandardCharsets.UTF_8));
            JSONArray evidence = data.getJSONArray("evidence");
            for (version = 0; version < evidence.length(); version++) {
                evidence.getJSONObject(version).put("status", "OPEN").put("version_id", version + 1);
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
        sessions.clear();
        devices.clear();
        siteUploads.clear();
        metadata.clear();
        technical.clear();
        fcmTokens.clear();
        rawNotifications.clear();
        readFlags.clear();
        settingsOverride.clear();
        requests.clear();
    }

    /** Adds a notification in the seed's form (image names under images/), for the fetches after it. */
    public synchronized void addNotification(JSONObject notification) throws JSONException {
        data.getJSONArray("notifications").put(notification);
    }

    /** Makes the issued session invalid, as an expired one on the real server. */
    public void expireSessions() {
        sessions.clear();
    }

    /** The evidence task with this entity_id, as the server holds it. */
    public synchronized JSONObject task(int entityId) {
        JSONArray evidence = data.optJSONArray("evidence");
        for (int i = 0; i < evidence.length(); i++) {
            if (evidence.optJSONObject(i).optInt("entity_id") == entityId) {
                return evidence.optJSONObject(i);
            }
        }
        return null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().trim().replaceAll("^/+|/+$", "");
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (path.startsWith("images/")) {
                File image = new File(ROOT + path);
                send(exchange, image.isFile() ? 200 : 404, image.isFile() ? Files.readAllBytes(image.toPath()) : new byte[0],
                        "image/png");
                return;
            }
            Object answer;
            synchronized (this) {
                answer = route(path, exchange, body);
            }
            if (answer instanceof Integer) {
                send(exchange, (Integer) answer, new byte[0], "text/plain");
            } else {
                send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8), "application/json");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    /** The JSON answer of the path, or an HTTP status code (404, 403) to answer with. */
    private Object route(String path, HttpExchange exchange, byte[] body) throws JSONException {
        switch (path) {
            case "device/app/login":
                return login(new JSONObject(text(body)));
            case "device/notification_fetch":
                return notifications(new JSONObject(text(body)));
            default:
                break;
        }
        String token = exchange.getRequestHeaders().getFirst("X-CSRF-Token");
        String cookie = exchange.getRequestHeaders().getFirst("Cookie");
        if (token == null || cookie == null || !cookie.equals(sessions.get(token))) {
            return 403;
        }
        switch (path) {
            case "app/get_taluka":
                requests.put(path, new JSONObject(text(body)));
                return new JSONObject().put("status", "success").put("taluka", data.getJSONArray("villages"));
            case "app/settings":
                requests.put(path, new JSONObject(text(body)));
                return settings();
            case "app/daily-evidences-count":
                return counts(new JSONObject(text(body)));
            case "app/camp-site-data":
                return campSites(new JSONObject(text(body)), devices.get(token));
            case "app/site-image-upload":
                return siteImageUpload(multipart(exchange, body));
            case "app/metadata": {
                Map<String, String> parts = multipart(exchange, body);
                Map<String, String> decoded = new HashMap<>();
                for (Map.Entry<String, String> part : parts.entrySet()) {
                    decoded.put(part.getKey(), "image".equals(part.getKey()) ? part.getValue() : decode(part.getValue()));
                }
                metadata.add(decoded);
                return success();
            }
            case "device/technical": {
                Map<String, String> parts = multipart(exchange, body);
                technical.computeIfAbsent(parts.get("device_id"), k -> new CopyOnWriteArrayList<>())
                        .add(parts.containsKey("image") ? parts.get("image") : "error: " + parts.get("error"));
                return success();
            }
            case "device/fcm_token": {
                JSONObject request = new JSONObject(text(body));
                fcmTokens.put(request.optString("device_id"), request.optString("fcm_token"));
                return success();
            }
            default:
                return 404;
        }
    }

    private JSONObject login(JSONObject request) throws JSONException {
        String username = request.optString("username");
        JSONArray users = data.getJSONArray("users");
        for (int i = 0; i < users.length(); i++) {
            JSONObject user = users.getJSONObject(i);
            if (!user.getString("username").equals(username)) {
                continue;
            }
            if ("validate".equals(request.optString("action"))) {
                return success().put("message", "Valid user");
            }
            if (user.getString("password").equals(request.optString("password"))) {
                String token = UUID.randomUUID().toString();
                String sessionName = "SESS" + Integer.toHexString(username.hashCode());
                String sessionId = UUID.randomUUID().toString().replace("-", "");
                String deviceId = "DEV-" + username.toUpperCase();
                sessions.put(token, sessionName + "=" + sessionId);
                devices.put(token, deviceId);
                return success().put("token", token).put("session_name", sessionName).put("sessid", sessionId)
                        .put("device_id", deviceId);
            }
        }
        return new JSONObject().put("status", "error").put("message", "Not a valid user")
                .put("msg", "Invalid user name or password");
    }

    private JSONObject settings() throws JSONException {
        JSONObject settings = new JSONObject(data.getJSONObject("settings").toString());
        JSONArray campaigns = settings.getJSONArray("campaign_list");
        StringBuilder joined = new StringBuilder();
        for (int i = 0; i < campaigns.length(); i++) {
            joined.append(i == 0 ? "" : "$^").append(campaigns.getString(i));
        }
        settings.put("campaign_list", joined.toString());
        for (Map.Entry<String, Object> setting : settingsOverride.entrySet()) {
            settings.put(setting.getKey(), setting.getValue());
        }
        return settings;
    }

    private JSONObject counts(JSONObject request) throws JSONException {
        String city = decode(request.optString("city"));
        String campaign = decode(request.optString("campaign"));
        int[] counts = new int[4];
        String[] types = {"to_be_collected", "collected", "missing", "reupload"};
        JSONArray evidence = data.getJSONArray("evidence");
        for (int i = 0; i < evidence.length(); i++) {
            JSONObject task = evidence.getJSONObject(i);
            JSONObject site = campSite(task.getInt("referenceId"));
            if (site == null || !matches(city, site.optString("city")) || !matches(campaign, site.optString("campaign"))) {
                continue;
            }
            for (int t = 0; t < types.length; t++) {
                if (types[t].equals(task.getString("type"))) {
                    counts[t]++;
                }
            }
        }
        JSONObject counters = new JSONObject();
        for (int t = 0; t < types.length; t++) {
            counters.put(types[t], String.valueOf(counts[t]));
        }
        return success().put("data", counters);
    }

    /** The sites and tasks of the type and location asked for, each task with the login's device id. */
    private JSONObject campSites(JSONObject request, String deviceId) throws JSONException {
        String location = decode(request.optString("location"));
        String type = decode(request.optString("entity_type"));
        // The client keeps one version_id over every type and location it asks for, so a task left
        // out for being older than it would never reach a list of another type or village: the
        // whole matching set is sent each time (the client updates what it already holds).
        long now = System.currentTimeMillis() / 1000L;
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        JSONArray sites = new JSONArray();
        JSONArray tasks = new JSONArray();
        JSONArray evidence = data.getJSONArray("evidence");
        for (int i = 0; i < evidence.length(); i++) {
            JSONObject task = evidence.getJSONObject(i);
            JSONObject site = campSite(task.getInt("referenceId"));
            if (!type.equals(task.getString("type")) || site == null
                    || (!location.isEmpty() && !location.equals(villageName(site.optInt("village_id"))))) {
                continue;
            }
            tasks.put(new JSONObject(task.toString()).put("dateid", today).put("startDate", seedTime)
                    .put("created", seedTime - 3600).put("day_flag", "startDay").put("version_id", String.valueOf(task.getInt("version_id")))
                    .put("deviceId", deviceId));
            sites.put(new JSONObject(site.toString()).put("start_date", String.valueOf(seedTime - 10 * 86400L))
                    .put("end_date", String.valueOf(seedTime + 20 * 86400L)).put("created", seedTime - 10 * 86400L));
        }
        return success().put("error_code", 0).put("server_time", String.valueOf(now))
                .put("campsitedata", sites).put("evidencedata", tasks);
    }

    private Object siteImageUpload(Map<String, String> parts) throws JSONException {
        int entityId = Integer.parseInt(decode(parts.get("entity_id")).trim());
        JSONObject task = task(entityId);
        if (task == null) {
            return new JSONObject().put("status", "error").put("code", 404);
        }
        task.put("type", "collected").put("status", "OPEN").put("version_id", ++version); // as the seed's collected tasks
        siteUploads.put(entityId, parts);
        return success();
    }

    private JSONObject notifications(JSONObject request) throws JSONException {
        JSONArray sync = request.optJSONArray("sync_data");
        for (int i = 0; sync != null && i < sync.length(); i++) {
            JSONObject read = sync.getJSONObject(i);
            readFlags.put(read.getInt("server_id"), read.optString("read_timestamp"));
        }
        int maxServerId = Integer.parseInt("0" + request.optString("max_server_id").trim());
        long expiry = System.currentTimeMillis() / 1000L + 7 * 86400L;
        JSONArray list = new JSONArray(rawNotifications);
        JSONArray notifications = data.getJSONArray("notifications");
        for (int i = 0; i < notifications.length(); i++) {
            JSONObject n = notifications.getJSONObject(i);
            if (n.getInt("id") <= maxServerId) {
                continue;
            }
            JSONObject summary = encoded(n.getJSONObject("summary"), "icon", "image");
            summary.put("expiry_date", encode(String.valueOf(expiry)));
            JSONObject details = encoded(n.getJSONObject("details"), "image", "url");
            JSONObject text = new JSONObject().put("summary", summary).put("details", details);
            list.put(new JSONObject().put("id", n.getInt("id")).put("type", n.getString("type"))
                    .put("read_flag", readFlags.containsKey(n.getInt("id")) ? "1" : "0").put("read_timestamp", "")
                    .put("show_flag", n.getString("show_flag")).put("drawer_type", n.getString("drawer_type"))
                    .put("notification_text", text.toString()));
        }
        return new JSONObject().put("notification", list);
    }

    /** Base64 of every field; the named fields, when not empty, first become URLs on this server. */
    private JSONObject encoded(JSONObject fields, String... links) throws JSONException {
        JSONObject out = new JSONObject();
        for (java.util.Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            String value = fields.getString(key);
            for (String link : links) {
                if (link.equals(key) && !value.isEmpty()) {
                    value = baseUrl + ("url".equals(key) ? "" : "images/") + value;
                }
            }
            out.put(key, encode(value));
        }
        return out;
    }

    private JSONObject campSite(int id) {
        JSONArray sites = data.optJSONArray("campsites");
        for (int i = 0; i < sites.length(); i++) {
            if (sites.optJSONObject(i).optInt("id") == id) {
                return sites.optJSONObject(i);
            }
        }
        return null;
    }

    private String villageName(int villageId) {
        JSONArray villages = data.optJSONArray("villages");
        for (int i = 0; i < villages.length(); i++) {
            if (villages.optJSONObject(i).optInt("village_id") == villageId) {
                return villages.optJSONObject(i).optString("village");
            }
        }
        return "";
    }

    private static boolean matches(String filter, String value) {
        return filter.isEmpty() || "ALL".equalsIgnoreCase(filter) || filter.equals(value);
    }

    private static JSONObject success() throws JSONException {
        return new JSONObject().put("status", "success");
    }

    private static String encode(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /** Lenient Base64: whitespace and line breaks dropped, padding restored; null gives "". */
    static String decode(String value) {
        if (value == null) {
            return "";
        }
        String clean = value.replaceAll("\\s", "").replaceAll("=+$", "");
        while (clean.length() % 4 != 0) {
            clean += "=";
        }
        return new String(Base64.getDecoder().decode(clean), StandardCharsets.UTF_8);
    }

    /**
     * The parts of a multipart/form-data body: a text field maps to its value, a file part to its
     * file name (the file's bytes are not kept). The site upload sends "video" twice, the
     * file and its path as text; the file part wins.
     */
    private static Map<String, String> multipart(HttpExchange exchange, byte[] body) {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> parts = new HashMap<>();
        List<Integer> starts = new ArrayList<>();
        for (int i = indexOf(body, boundary, 0); i >= 0; i = indexOf(body, boundary, i + boundary.length)) {
            starts.add(i);
        }
        for (int p = 0; p + 1 < starts.size(); p++) {
            int from = starts.get(p) + boundary.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), from);
            String headers = new String(body, from, headerEnd - from, StandardCharsets.UTF_8);
            String content = new String(body, headerEnd + 4, starts.get(p + 1) - 2 - (headerEnd + 4), StandardCharsets.UTF_8);
            String name = attribute(headers, "name");
            String fileName = attribute(headers, "filename");
            if (fileName != null) {
                parts.put(name, fileName);
            } else {
                parts.putIfAbsent(name, content); // a file part keeps its name over a same-named field
            }
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        int at = headers.indexOf(" " + key + "=\"");
        if (at < 0) {
            return null;
        }
        int from = at + key.length() + 3;
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String text(byte[] body) {
        return body.length == 0 ? "{}" : new String(body, StandardCharsets.UTF_8);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
