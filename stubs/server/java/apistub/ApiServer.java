// Replacement for the guide's backend API (a server that can't be had), with a stand-in for the
// hardware audio players on the same port. JDK HttpServer + Gson only; listens on 127.0.0.1.
package apistub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Paths:
 * <ul>
 * <li>{@code /operation-request_v2/function-<name>/?authToken=..} answers
 * {"error_code","error_description","data"}. Soft error codes: 500 data up to date, 401 missing or
 * wrong authToken, 404 unknown function, 400 missing or invalid parameter/body, 265 unknown thumb item.</li>
 * <li>{@code /player/<1|2>/play?record=<id>&repeat=<n>}; other player ids get HTTP 404.</li>
 * <li>{@code /media/<file>} from {@code stubs/server/media/}.</li>
 * </ul>
 * Data: {@code stubs/server/data/common.json} (ids, numbers, media names, timestamp) overlaid with the texts
 * of {@code <lang>.json}; an item is matched to its texts by its first key (the id). Relative media names
 * become {@code http://<Host header>/media/<name>}.
 */
public class ApiServer {

    /**
     * handle strips this prefix and any trailing slashes to get the function name, so
     * "/operation-request_v2/function-getGamesList/" dispatches as "getGamesList".
     */
    private static final String API = "/operation-request_v2/function-";
    /**
     * Group 1 takes any single path segment; PLAYERS then narrows it, so "/player/3/play" matches
     * here but still falls through to the 404 branch.
     */
    private static final Pattern PLAYER = Pattern.compile("/player/([^/]+)/play/?");
    private static final List<String> PLAYERS = Arrays.asList("1", "2");
    private static final String JSON = "application/json; charset=utf-8";
    /**
     * Every API call must carry exactly this authToken; api checks it before the function name, so
     * a bad token gives 401 even for an unknown function.
     */
    private static final String TOKEN = "test-token";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private final HttpServer server;
    /**
     * HttpServer runs exchanges on this pool, so handlers can run at once; the methods that touch
     * the maps, lists and trip counter are synchronized on this server.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final File dir = new File("stubs/server");
    private final JsonObject common;
    /**
     * Language code taken from the file name, e.g. "de.json" becomes key "de".
     */
    private final Map<String, JsonObject> texts = new HashMap<>();
    /** "poi:1" / "route:2" -> thumb rate total. */
    private final Map<String, Integer> thumbs = new HashMap<>();
    /** "login_type:user_token" -> user id. */
    private final Map<String, Integer> users = new HashMap<>();
    /** user id -> server trip id -> trip. */
    private final Map<String, Map<Integer, JsonObject>> trips = new HashMap<>();
    private final List<String> playerRequests = new ArrayList<>();
    /**
     * One counter for all users, so server trip ids are unique across users; starts at 1.
     */
    private int nextTripId = 1;
    /**
     * volatile because setDataTimestamp is not synchronized yet its value is read by request
     * threads in dataSet.
     */
    private volatile long dataTimestamp;

    /**
     * All data is read and thumb totals seeded before the socket is bound, so no request can
     * arrive before the data is loaded; read errors surface as IOException.
     */
    private ApiServer(int port) throws IOException {
        File data = new File(dir, "data");
        common = read(new File(data, "common.json"));
        for (File f : data.listFiles((d, name) -> name.endsWith(".json") && !name.equals("common.json"))) {
            texts.put(f.getName().replace(".json", ""), read(f));
        }
        dataTimestamp = common.get("timestamp").getAsLong();
        // Seeds totals from the "pois" and "routes" lists under keys such as "poi:7" for an item
        // whose first field is 7; each item there must have a thumb_rate.
        for (String type : new String[]{"poi", "route"}) {
            for (JsonElement e : common.getAsJsonArray(type + "s")) {
                thumbs.put(type + ":" + firstValue(e.getAsJsonObject()), e.getAsJsonObject().get("thumb_rate").getAsInt());
            }
        }
        // Binds to the loopback address only; backlog 0 leaves the queue length to the system
        // default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // One context for every path; handle does the routing itself.
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public static ApiServer start(int port) {
        try {
            // The checked IOException is wrapped so callers such as main need no throws clause.
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static void main(String[] args) {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8765);
        System.out.println("API server on http://127.0.0.1:" + s.getPort() + "/ (data " + s.dir.getAbsolutePath() + ")");
    }

    public int getPort() {
        // The bound port, which differs from the requested one when the server was started on port
        // 0.
        return server.getAddress().getPort();
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges; shutdownNow then interrupts
        // the worker threads.
        server.stop(0);
        executor.shutdownNow();
    }

    /** Makes the data set as new as the given time (seconds since epoch). */
    public void setDataTimestamp(long seconds) {
        // Setting this above a client's last_update_timestamp makes its next getGeneralAppData or
        // getGamesList return the full data instead of code 500.
        dataTimestamp = seconds;
    }

    /** Play requests received by the players, "player:record", oldest first. */
    public synchronized List<String> playerRequests() {
        // A copy, so callers can iterate while players keep appending.
        return new ArrayList<>(playerRequests);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Matcher player = PLAYER.matcher(path);
        // Built for every request but only used when the path is one file name directly under
        // /media/; the pattern allows no further slashes, so subfolders are not served.
        File media = new File(dir, "media/" + path.replaceFirst("^/media/", ""));
        if (path.startsWith(API)) {
            JsonObject answer = api(path.substring(API.length()).replaceAll("/+$", ""), q, ex);
            // Soft errors still go out as HTTP 200; only error_code in the body tells them apart,
            // and the log note shows it.
            send(ex, 200, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "error_code=" + answer.get("error_code"));
        } else if (player.matches() && PLAYERS.contains(player.group(1))) {
            JsonObject answer = play(player.group(1), q.get("record"));
            send(ex, 200, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8), "error_code=" + answer.get("error_code"));
        } else if (path.matches("/media/[\\w.-]+") && media.isFile()) {
            String name = media.getName();
            // Content type chosen by extension; anything else is served as octet-stream.
            String type = name.endsWith(".png") ? "image/png" : name.endsWith(".wav") ? "audio/wav"
                    : name.endsWith(".gpx") ? "application/gpx+xml" : "application/octet-stream";
            send(ex, 200, type, Files.readAllBytes(media.toPath()), media.length() + " bytes");
        } else {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), "not found");
        }
    }

    private JsonObject api(String function, Map<String, String> q, HttpExchange ex) throws IOException {
        JsonObject answer = new JsonObject();
        JsonObject data = new JsonObject();
        try {
            if (!TOKEN.equals(q.get("authToken"))) throw new SoftError(401, "Invalid authToken");
            String host = ex.getRequestHeaders().getFirst("Host");
            String base = "http://" + (host != null ? host : "127.0.0.1:" + getPort()) + "/media/";
            switch (function) {
                case "getGeneralAppData":
                    data = dataSet(q, base, "poi_categories", "cities", "routes", "pois");
                    break;
                case "getGamesList":
                    data = dataSet(q, base, "games");
                    break;
                case "createSession":
                    data = session(q);
                    break;
                case "getThumbRate":
                case "pushThumbRate":
                    // Both names share one handler; only the "push" prefix makes it add user_rate.
                    data = thumb(q, function.startsWith("push"));
                    break;
                case "pushTripList":
                    data = pushTrips(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    break;
                default:
                    throw new SoftError(404, "Unknown function " + function);
            }
            // Reached only when no SoftError was thrown, so code 0 means the function completed.
            answer.addProperty("error_code", 0);
            answer.addProperty("error_description", "ok");
        } catch (SoftError e) {
            answer.addProperty("error_code", e.code);
            answer.addProperty("error_description", e.getMessage());
        }
        // Added in both cases, so an error answer still has all three keys, with data as an empty
        // object.
        answer.add("data", data);
        return answer;
    }

    /** The given lists in the requested language (default en), unless the client is up to date. */
    private synchronized JsonObject dataSet(Map<String, String> q, String base, String... keys) throws SoftError {
        // A missing timestamp counts as 0. Example: with dataTimestamp 100, a client sending 100
        // gets code 500 and one sending 99 gets the lists.
        if (number(q, "last_update_timestamp", "0") >= dataTimestamp) throw new SoftError(500, "Data is up to date");
        // A missing or unknown lang_code falls back to the English texts.
        JsonObject lang = texts.getOrDefault(q.get("lang_code"), texts.get("en"));
        JsonObject data = new JsonObject();
        for (String key : keys) {
            // Deep copy, so overlaying texts and rewriting URLs never change the shared common
            // data.
            JsonArray items = prepare(common.get(key).deepCopy(), key, lang, base).getAsJsonArray();
            for (JsonElement e : items) {
                // The list name minus its last letter gives the thumb key type: "pois" becomes
                // "poi", "routes" becomes "route"; other lists find no entry and keep their
                // fields, while matched items show the live total including pushes.
                Integer rate = thumbs.get(key.substring(0, key.length() - 1) + ":" + firstValue(e.getAsJsonObject()));
                if (rate != null) e.getAsJsonObject().addProperty("thumb_rate", rate);
            }
            data.add(key, items);
        }
        return data;
    }

    /** A stable user id per login type and user token, a new session id per call. */
    private synchronized JsonObject session(Map<String, String> q) throws SoftError {
        String type = q.get("login_type");
        String userToken = q.get("user_token");
        if (type == null || userToken == null) throw new SoftError(400, "login_type and user_token required");
        Integer userId = users.get(type + ":" + userToken);
        if (userId == null) {
            // Ids are handed out in order of first sight: 1001 for the first type and token pair,
            // 1002 for the next; a repeated pair gets its old id back.
            userId = 1001 + users.size();
            users.put(type + ":" + userToken, userId);
        }
        JsonObject data = new JsonObject();
        data.addProperty("session_id", UUID.randomUUID().toString());
        data.addProperty("user_id", String.valueOf(userId));
        return data;
    }

    /** The stored total of item_type/item_id, after adding user_rate when pushing. */
    private synchronized JsonObject thumb(Map<String, String> q, boolean push) throws SoftError {
        // Missing parameters give a key such as "null:null", which is never seeded, so they end in
        // code 265.
        String key = q.get("item_type") + ":" + q.get("item_id");
        if (!thumbs.containsKey(key)) throw new SoftError(265, "Unknown item " + key);
        // user_rate is required here: the null fallback makes parseLong fail, which number turns
        // into code 400; the rate may be negative and lowers the total.
        if (push) thumbs.put(key, thumbs.get(key) + (int) number(q, "user_rate", null));
        JsonObject data = new JsonObject();
        data.addProperty("thumb_rate", thumbs.get(key));
        return data;
    }

    /** Stores the trips of body.user_id, giving new ones a trip_id_server; answers all of the user's trips. */
    private synchronized JsonObject pushTrips(String body) throws SoftError {
        JsonObject request;
        try {
            // Malformed JSON and an empty body both end as a null request and so as code 400.
            request = GSON.fromJson(body, JsonObject.class);
        } catch (JsonParseException e) {
            request = null;
        }
        if (request == null || !request.has("user_id") || request.get("user_id").isJsonNull() || !request.has("trips")) {
            throw new SoftError(400, "user_id and trips required");
        }
        // The user id is stored as a string, so 5 and "5" name the same user; TreeMap keeps trips
        // ordered by server id.
        Map<Integer, JsonObject> stored = trips.computeIfAbsent(request.get("user_id").getAsString(), k -> new TreeMap<>());
        for (JsonElement e : request.getAsJsonArray("trips")) {
            JsonObject trip = e.getAsJsonObject();
            JsonElement serverId = trip.get("trip_id_server");
            // A missing, null or non-positive trip_id_server gets the next global id; a positive
            // one is kept and replaces any stored trip with that id. Two new trips on a fresh
            // server get 1 and 2.
            int id = serverId == null || serverId.isJsonNull() || serverId.getAsInt() <= 0 ? nextTripId++ : serverId.getAsInt();
            trip.addProperty("trip_id_server", id);
            stored.put(id, trip);
        }
        JsonArray all = new JsonArray();
        // The answer holds every stored trip of the user, not only those just pushed, in ascending
        // id order.
        stored.values().forEach(all::add);
        JsonObject data = new JsonObject();
        data.add("trips", all);
        return data;
    }

    /** A player plays the records of common.json "player_records" and reports any other as unknown. */
    private synchronized JsonObject play(String player, String record) {
        // Recorded before validation, so unknown and missing records also appear, e.g. "1:null".
        playerRequests.add(player + ":" + record);
        boolean known = record != null && common.getAsJsonObject("player_records").has(record);
        JsonObject answer = new JsonObject();
        answer.addProperty("error_code", known ? 0 : 2);
        answer.addProperty("error_description", known ? "ok" : "unknown record");
        return answer;
    }

    /** Overlays the language texts on the items (by list name and id) and makes media names absolute. */
    private static JsonElement prepare(JsonElement el, String key, JsonObject lang, String base) {
        // Recursion carries the name of the enclosing list or field as key: array elements keep
        // it, object fields get their own name, and string values under "url", "urls" or names
        // ending "_url"/"_urls" without "://" get the media base, e.g. "image_url":"a.png" becomes
        // base + "a.png".
        if (el.isJsonArray()) {
            JsonArray array = el.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) array.set(i, prepare(array.get(i), key, lang, base));
        } else if (el.isJsonObject()) {
            JsonObject item = el.getAsJsonObject();
            // The size check is needed because firstValue reads the first entry; texts are found
            // by list name, then by the item's first value as a string.
            JsonElement itemTexts = lang.has(key) && item.size() > 0 ? lang.getAsJsonObject(key).get(firstValue(item)) : null;
            if (itemTexts != null) overlay(item, itemTexts.getAsJsonObject());
            // Runs after the overlay, so URL fields brought in by the language texts are made
            // absolute too.
            for (Map.Entry<String, JsonElement> e : item.entrySet()) e.setValue(prepare(e.getValue(), e.getKey(), lang, base));
        } else if (el.isJsonPrimitive() && key.matches("(.*_)?urls?") && !el.getAsString().contains("://")) {
            return new JsonPrimitive(base + el.getAsString());
        }
        return el;
    }

    private static void overlay(JsonObject target, JsonObject source) {
        for (Map.Entry<String, JsonElement> e : source.entrySet()) {
            // Nested objects are merged key by key, other values replaced: target
            // {"name":{"a":1,"b":2}} with source {"name":{"b":3}} gives {"name":{"a":1,"b":3}}.
            if (target.get(e.getKey()) instanceof JsonObject && e.getValue().isJsonObject()) {
                overlay(target.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else {
                target.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    private static String firstValue(JsonObject item) {
        // The first entry in file order, read as a string, so a numeric id 7 gives "7"; the object
        // must have at least one entry.
        return item.entrySet().iterator().next().getValue().getAsString();
    }

    /**
     * A null fallback makes the parameter required: parseLong(null) throws NumberFormatException,
     * reported as code 400 like any non-numeric value.
     */
    private static long number(Map<String, String> q, String name, String fallback) throws SoftError {
        try {
            return Long.parseLong(q.getOrDefault(name, fallback));
        } catch (NumberFormatException e) {
            throw new SoftError(400, "Invalid " + name);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            // Pairs without '=' or with an empty name are dropped; a repeated name keeps its last
            // value, and the value runs from the first '=' so "a=b=c" gives a -> "b=c".
            if (i > 0) {
                q.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static JsonObject read(File file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return GSON.fromJson(reader, JsonObject.class);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body, String note) throws IOException {
        System.out.println("[api] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + note);
        ex.getResponseHeaders().set("Content-Type", type);
        // The exact body length is declared before writing; the exchange is closed after, so each
        // request gets one answer.
        ex.sendResponseHeaders(status, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /**
     * Carries the code that api or handle puts into error_code; the HTTP status stays 200.
     */
    private static class SoftError extends Exception {
        final int code;

        SoftError(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}
