// Stand-in for the app's REST backend, written from the app's own calls (request/*, sync/*, jackson/*): an in-process HTTP server for tests and manual runs.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Serves http://127.0.0.1:&lt;port&gt;/api/... (the API the app calls, see stubs/server/README.md)
 * and /media/&lt;file&gt; (the files of &lt;dataDir&gt;/media). Every answer is computed from the files of
 * the data folder, read again on each request, and from the request itself.
 *
 * <pre>
 * Path dir = BackendServer.copyData();                // fresh copy of stubs/server/data
 * new BackendData(dir).setRegistrationType("7");      // optional edits before or between requests
 * BackendServer server = BackendServer.start(18765, dir);
 * ...
 * server.stop();
 * </pre>
 */
public final class BackendServer {

    public static final int DEFAULT_PORT = 18765;
    /** Where copyData() copies from, relative to the working directory (the project root under Maven). */
    public static final String DATA_SOURCE = "stubs/server/data";

    private static final String JSON = "application/json; charset=utf-8";
    private static final int NOTEBOOKS_PAGE = 2;
    private static final int NOTES_PAGE = 10;
    private static final int SYNC_PAGE = 10;
    private static final Pattern AGENT_VERSION = Pattern.compile("^\\s*[^/\\s]+/(\\d+(?:\\.\\d+)*)");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** One request as received (headers with lower-case names, body as UTF-8 text). */
    public record Recorded(String method, String path, String query, Map<String, String> headers, String body) {
        public String header(String name) {
            return headers.get(name.toLowerCase(Locale.ROOT));
        }
    }

    private record Reply(int status, String contentType, byte[] body) {
    }

    private static final class HttpError extends RuntimeException {
        final int status;
        final String messageKey;

        HttpError(int status, String messageKey, String detail) {
            super(detail);
            this.status = status;
            this.messageKey = messageKey;
        }
    }

    private final HttpServer http;
    private final ExecutorService executor;
    private final BackendData data;
    private final Map<String, String> issuedTokens = new ConcurrentHashMap<>();
    private final List<JsonNode> events = new CopyOnWriteArrayList<>();
    private final List<String> fcmTokens = new CopyOnWriteArrayList<>();
    private final Map<String, String> fcmTokensByUser = new ConcurrentHashMap<>();
    private final List<Recorded> requests = new CopyOnWriteArrayList<>();

    private BackendServer(HttpServer http, ExecutorService executor, BackendData data) {
        this.http = http;
        this.executor = executor;
        this.data = data;
    }

    // ================================================================ public API

    /**
     * Starts serving the data folder on 127.0.0.1:port (0 = any free port) and returns at once;
     * requests are handled on the server's own daemon threads.
     */
    public static BackendServer start(int port, Path dataDir) {
        if (!Files.isDirectory(dataDir)) {
            throw new IllegalArgumentException("No data folder at " + dataDir.toAbsolutePath());
        }
        AtomicInteger threadCount = new AtomicInteger();
        ExecutorService executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in-" + threadCount.incrementAndGet());
            t.setDaemon(true);
            return t;
        });
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
            BackendServer server = new BackendServer(http, executor, new BackendData(dataDir));
            http.createContext("/", server::handle);
            http.setExecutor(executor);
            http.start();
            return server;
        } catch (IOException e) {
            executor.shutdownNow();
            throw new UncheckedIOException("Cannot bind 127.0.0.1:" + port, e);
        }
    }

    /** Stops the server and its threads. */
    public void stop() {
        http.stop(0);
        executor.shutdownNow();
        try {
            executor.awaitTermination(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** e.g. http://localhost:18765 (the app's R.string.server when the port is 18765). */
    public String baseUrl() {
        return "http://localhost:" + port();
    }

    public Path dataDir() {
        return data.dir();
    }

    /** The data folder, to read or edit it (settings, notes, news, survey results). */
    public BackendData data() {
        return data;
    }

    /** Every event received by POST /stat/events, in order (also appended to &lt;dataDir&gt;/events.jsonl). */
    public List<JsonNode> events() {
        return Collections.unmodifiableList(events);
    }

    /** Every token received by PUT /fcm-token, in order. */
    public List<String> fcmTokens() {
        return Collections.unmodifiableList(fcmTokens);
    }

    /** The last FCM token per user key (users.json "id", else e-mail, else PWZ). */
    public Map<String, String> fcmTokensByUser() {
        return Collections.unmodifiableMap(fcmTokensByUser);
    }

    /** Every request received (API and media), in order, each recorded once its reply is made. */
    public List<Recorded> requests() {
        return Collections.unmodifiableList(requests);
    }

    /** The requests whose path (without the query) equals {@code path}, e.g. "/api/notebooks". */
    public List<Recorded> requests(String path) {
        return requests.stream().filter(r -> r.path().equals(path)).toList();
    }

    /**
     * Issues a new apitoken for a user of users.json (by id, e-mail or PWZ number), as /gettoken
     * would, so a test can start logged in. Users may also carry a fixed "token" in users.json.
     */
    public String issueToken(String login) {
        ObjectNode user = data.findUser(login);
        if (user == null) {
            throw new IllegalArgumentException("No such user in users.json: " + login);
        }
        String token = newToken();
        issuedTokens.put(token, BackendData.userKey(user));
        return token;
    }

    /** Copies stubs/server/data into a new temporary folder and returns it. */
    public static Path copyData() {
        try {
            return copyData(Files.createTempDirectory("threeclicks-backend-"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Copies stubs/server/data (relative to the working directory; the system property
     * "backend.data" overrides it) into {@code target}, which is created if needed. Returns target.
     */
    public static Path copyData(Path target) {
        Path source = Paths.get(System.getProperty("backend.data", DATA_SOURCE)).toAbsolutePath().normalize();
        if (!Files.isDirectory(source)) {
            throw new IllegalStateException("No sample data at " + source + " (run from the project root)");
        }
        try (Stream<Path> all = Files.walk(source)) {
            for (Path from : (Iterable<Path>) all::iterator) {
                Path to = target.resolve(source.relativize(from).toString());
                if (Files.isDirectory(from)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(from, to, java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return target;
    }

    /** Usage: BackendServer [port [dataDir]]; without dataDir it serves a fresh copy of stubs/server/data. */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        Path dir = args.length > 1 ? Paths.get(args[1]) : copyData();
        BackendServer server = start(port, dir);
        System.out.println("ThreeClicks backend stand-in on " + server.baseUrl() + "/api, data in " + dir);
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        Thread.currentThread().join();
    }

    // ================================================================ HTTP plumbing

    private void handle(HttpExchange ex) {
        try {
            byte[] bodyBytes = ex.getRequestBody().readAllBytes();
            String body = new String(bodyBytes, StandardCharsets.UTF_8);
            String path = normalizePath(ex.getRequestURI().getPath());
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(Locale.ROOT), String.join(",", v)));

            Reply reply;
            try {
                reply = route(ex.getRequestMethod().toUpperCase(Locale.ROOT), path, parseQuery(query), ex.getRequestHeaders(), body);
            } catch (HttpError e) {
                reply = error(e.status, e.messageKey, null);
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = error(500, "server_error", null);
            }
            requests.add(new Recorded(ex.getRequestMethod(), path, query, Collections.unmodifiableMap(headers), body));
            send(ex, reply);
        } catch (IOException e) {
            // client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, Reply reply) throws IOException {
        Headers h = ex.getResponseHeaders();
        if (reply.contentType() != null) {
            h.set("Content-Type", reply.contentType());
        }
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        if (head || reply.body().length == 0) {
            ex.sendResponseHeaders(reply.status(), -1);
        } else {
            ex.sendResponseHeaders(reply.status(), reply.body().length);
            ex.getResponseBody().write(reply.body());
        }
    }

    /** Decoded path without trailing blanks ("/get-registration-type " or "%20") or slashes. */
    private static String normalizePath(String path) {
        String p = path == null ? "/" : path;
        p = p.replaceAll("[\\s/]+$", "");
        return p.isEmpty() ? "/" : p;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> q = new LinkedHashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return q;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return q;
    }

    private static Reply json(int status, JsonNode node) {
        try {
            return new Reply(status, JSON, BackendData.MAPPER.writeValueAsBytes(node));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** {"error": {"code", "message": {"en": {title, description}, "pl": {...}}, "data"}} */
    private Reply error(int status, String messageKey, String errorData) {
        ObjectNode root = BackendData.MAPPER.createObjectNode();
        ObjectNode err = root.putObject("error");
        err.put("code", messageKey);
        err.set("message", data.message(messageKey).deepCopy());
        if (errorData != null) {
            err.put("data", errorData);
        }
        return json(status, root);
    }

    private static ObjectNode obj() {
        return BackendData.MAPPER.createObjectNode();
    }

    // ================================================================ routing

    private Reply route(String method, String path, Map<String, String> query, Headers headers, String body) {
        if (path.equals("/media") || path.startsWith("/media/")) {
            requireMethod(method, "GET", "HEAD");
            return media(path.substring("/media".length()));
        }
        if (!path.startsWith("/api/")) {
            throw new HttpError(404, "not_found", path);
        }
        String[] s = path.substring("/api/".length()).split("/");
        String route = s[0] + "/" + s.length;
        switch (route) {
            case "get-registration-type/1":
                requireMethod(method, "POST");
                return registrationType(parseBody(body));
            case "gettoken/1":
                requireMethod(method, "POST");
                return getToken(parseBody(body));
            case "notebooks/1":
                requireMethod(method, "GET");
                authenticate(headers);
                return notebooks(page(query));
            case "notebook/3":
                if (!"notes".equals(s[2])) {
                    break;
                }
                requireMethod(method, "GET");
                authenticate(headers);
                return notebookNotes(parseLong(s[1]), page(query));
            case "survey/2":
                if (!"answer".equals(s[1])) {
                    break;
                }
                requireMethod(method, "POST");
                authenticate(headers);
                return surveyAnswer(parseBody(body));
            case "stat/2":
                if (!"events".equals(s[1])) {
                    break;
                }
                requireMethod(method, "POST");
                return statEvents(authenticate(headers), parseBody(body));
            case "check-version/1":
                requireMethod(method, "GET");
                authenticate(headers);
                return checkVersion(headers.getFirst("User-Agent"));
            case "sync/2":
                requireMethod(method, "GET");
                authenticate(headers);
                return sync(parseLong(s[1]), page(query));
            case "app-data/3":
                requireMethod(method, "GET");
                return appData(s[1], s[2]);
            case "fcm-token/1":
                requireMethod(method, "PUT");
                return fcmToken(authenticate(headers), parseBody(body));
            default:
                break;
        }
        throw new HttpError(404, "not_found", path);
    }

    private static void requireMethod(String method, String... allowed) {
        for (String a : allowed) {
            if (a.equals(method)) {
                return;
            }
        }
        throw new HttpError(405, "bad_request", "method " + method);
    }

    private static JsonNode parseBody(String body) {
        try {
            JsonNode node = BackendData.MAPPER.readTree(body);
            if (node == null || !node.isObject()) {
                throw new HttpError(400, "bad_request", "body is not a JSON object");
            }
            return node;
        } catch (IOException e) {
            throw new HttpError(400, "bad_request", "body is not JSON");
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad_request", "not a number: " + s);
        }
    }

    /** ?page=N, 1-based; absent means 1. */
    private static int page(Map<String, String> query) {
        String p = query.get("page");
        if (p == null) {
            return 1;
        }
        try {
            int page = Integer.parseInt(p.trim());
            if (page >= 1) {
                return page;
            }
        } catch (NumberFormatException e) {
            // fall through
        }
        throw new HttpError(400, "bad_request", "bad page " + p);
    }

    /** First non-null text among several spellings of a body key. */
    private static String text(JsonNode body, String... keys) {
        for (String k : keys) {
            JsonNode v = body.get(k);
            if (v != null && !v.isNull()) {
                return v.asText();
            }
        }
        return null;
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private void checkApiKey(String key) {
        String expected = data.apiKey();
        if (key == null || expected == null || !expected.equals(key)) {
            throw new HttpError(403, "bad_api_key", "bad api key");
        }
    }

    /** The user of the request's apitoken header, or 401. */
    private ObjectNode authenticate(Headers headers) {
        String token = headers.getFirst("apitoken");
        if (!blank(token)) {
            token = token.trim();
            String key = issuedTokens.get(token);
            for (ObjectNode user : data.users()) {
                if ((key != null && key.equals(BackendData.userKey(user))) || token.equals(user.path("token").asText(null))) {
                    return user;
                }
            }
        }
        throw new HttpError(401, "bad_token", "no valid apitoken");
    }

    private static String newToken() {
        byte[] bytes = new byte[20];
        RANDOM.nextBytes(bytes);
        return HexFormat.of().formatHex(bytes);
    }

    // ================================================================ endpoints

    /** POST /get-registration-type {"apiKey"} → {"registrationType", "cities"} */
    private Reply registrationType(JsonNode body) {
        checkApiKey(text(body, "apiKey", "api_key"));
        ObjectNode out = obj();
        out.put("registrationType", data.registrationType());
        out.set("cities", data.cities().deepCopy());
        return json(200, out);
    }

    /** POST /gettoken {email | pwz+birthDate+cityId, apiKey, ...} → {"apitoken", "first_name", "last_name"} */
    private Reply getToken(JsonNode body) {
        checkApiKey(text(body, "apiKey", "api_key"));
        String email = text(body, "email");
        String pwz = text(body, "pwz");
        String birthDate = text(body, "birthDate", "birth_date");
        String cityId = text(body, "cityId", "city_id");

        ObjectNode found = null;
        List<ObjectNode> users = data.users();
        if (!blank(email)) {
            for (ObjectNode u : users) {
                if (email.trim().equalsIgnoreCase(u.path("email").asText(""))) {
                    found = u;
                    break;
                }
            }
        }
        if (found == null && !blank(pwz) && !blank(birthDate) && !blank(cityId)) {
            for (ObjectNode u : users) {
                if (pwz.trim().equals(u.path("pwz").asText(null))
                        && sameDate(birthDate, u.path("birth_date").asText(null))
                        && cityId.trim().equals(u.path("city_id").asText(null))) {
                    found = u;
                    break;
                }
            }
        }
        if (found == null) {
            throw new HttpError(403, "unknown_user", "unknown user");
        }
        String token = newToken();
        issuedTokens.put(token, BackendData.userKey(found));
        ObjectNode out = obj();
        out.put("apitoken", token);
        out.set("first_name", found.path("first_name").isMissingNode() ? NullNode.getInstance() : found.get("first_name").deepCopy());
        out.set("last_name", found.path("last_name").isMissingNode() ? NullNode.getInstance() : found.get("last_name").deepCopy());
        return json(200, out);
    }

    /** Dates as d-M-yyyy (the app's pattern, with or without zero padding) or yyyy-M-d; separators - . / */
    private static boolean sameDate(String a, String b) {
        int[] x = parseDate(a);
        int[] y = parseDate(b);
        return x != null && y != null && x[0] == y[0] && x[1] == y[1] && x[2] == y[2];
    }

    private static int[] parseDate(String s) {
        if (s == null) {
            return null;
        }
        String[] p = s.trim().split("[-./]");
        if (p.length != 3) {
            return null;
        }
        try {
            int a = Integer.parseInt(p[0]);
            int b = Integer.parseInt(p[1]);
            int c = Integer.parseInt(p[2]);
            return p[0].length() == 4 ? new int[]{a, b, c} : new int[]{c, b, a};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Notes that are not deleted, by id. */
    private List<ObjectNode> liveNotes() {
        List<ObjectNode> notes = new ArrayList<>();
        for (ObjectNode n : data.notes()) {
            if (!BackendData.isDeleted(n)) {
                notes.add(n);
            }
        }
        notes.sort(Comparator.comparingLong(n -> n.path("id").asLong()));
        return notes;
    }

    private static boolean isNotebook(JsonNode n) {
        return "root".equals(n.path("type").asText());
    }

    /** The notes /notebook/{id}/notes lists: live notes with that root_id, without the notebook itself. */
    private static List<ObjectNode> notesOf(List<ObjectNode> live, long notebookId) {
        List<ObjectNode> list = new ArrayList<>();
        for (ObjectNode n : live) {
            if (n.path("root_id").asLong(0) == notebookId && n.path("id").asLong() != notebookId) {
                list.add(n);
            }
        }
        return list;
    }

    private static int pages(int items, int pageSize) {
        return (items + pageSize - 1) / pageSize;
    }

    private static <T> List<T> slice(List<T> all, int page, int pageSize) {
        long from = (long) (page - 1) * pageSize;
        if (from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + pageSize));
    }

    private static ObjectNode paged(int pages, int page) {
        ObjectNode out = obj();
        out.put("pages", pages);
        out.put("current_page", page);
        return out;
    }

    /** GET /notebooks[?page=N] → {"pages", "current_page", "data": [notebook + note_count]} */
    private Reply notebooks(int page) {
        List<ObjectNode> live = liveNotes();
        List<ObjectNode> notebooks = new ArrayList<>();
        for (ObjectNode n : live) {
            if (isNotebook(n)) {
                notebooks.add(n);
            }
        }
        notebooks.sort(Comparator.<ObjectNode>comparingInt(n -> n.path("position").asInt(0))
                .thenComparingLong(n -> n.path("id").asLong()));
        int size = data.pageSize("notebooks", NOTEBOOKS_PAGE);
        ObjectNode out = paged(pages(notebooks.size(), size), page);
        ArrayNode list = out.putArray("data");
        for (ObjectNode nb : slice(notebooks, page, size)) {
            ObjectNode json = noteJson(nb);
            json.put("note_count", notesOf(live, nb.path("id").asLong()).size());
            list.add(json);
        }
        return json(200, out);
    }

    /** GET /notebook/{id}/notes[?page=N] → {"pages", "current_page", "data": [note...]} */
    private Reply notebookNotes(long notebookId, int page) {
        List<ObjectNode> live = liveNotes();
        boolean exists = live.stream().anyMatch(n -> isNotebook(n) && n.path("id").asLong() == notebookId);
        if (!exists) {
            throw new HttpError(404, "not_found", "no notebook " + notebookId);
        }
        List<ObjectNode> notes = notesOf(live, notebookId);
        int size = data.pageSize("notes", NOTES_PAGE);
        ObjectNode out = paged(pages(notes.size(), size), page);
        ArrayNode list = out.putArray("data");
        for (ObjectNode n : slice(notes, page, size)) {
            list.add(noteJson(n));
        }
        return json(200, out);
    }

    /**
     * GET /sync/{since}?page=N → {"pages", "current_page", "last_modification",
     * "data": {"created", "updated", "deleted", "news"}}.
     * created: live notes with created_at &gt; since; updated: live notes with created_at &lt;= since &lt;
     * updated_at; deleted: notes with created_at &lt;= since &lt; deleted_at. The three lists are paged
     * together (in that order, by id); last_modification is the newest timestamp in the library.
     */
    private Reply sync(long since, int page) {
        List<ObjectNode> all = data.notes();
        all.sort(Comparator.comparingLong(n -> n.path("id").asLong()));
        List<ObjectNode> created = new ArrayList<>();
        List<ObjectNode> updated = new ArrayList<>();
        List<ObjectNode> deleted = new ArrayList<>();
        long lastModification = 0;
        for (ObjectNode n : all) {
            long c = BackendData.epochSeconds(n.get("created_at"));
            long u = n.hasNonNull("updated_at") ? BackendData.epochSeconds(n.get("updated_at")) : c;
            lastModification = Math.max(lastModification, Math.max(c, u));
            if (BackendData.isDeleted(n)) {
                long d = BackendData.epochSeconds(n.get("deleted_at"));
                lastModification = Math.max(lastModification, d);
                if (d > since && c <= since) {
                    deleted.add(n);
                }
            } else if (c > since) {
                created.add(n);
            } else if (u > since) {
                updated.add(n);
            }
        }
        List<Object[]> entries = new ArrayList<>();
        created.forEach(n -> entries.add(new Object[]{"created", n}));
        updated.forEach(n -> entries.add(new Object[]{"updated", n}));
        deleted.forEach(n -> entries.add(new Object[]{"deleted", n}));

        int size = data.pageSize("sync", SYNC_PAGE);
        ObjectNode out = paged(pages(entries.size(), size), page);
        out.put("last_modification", lastModification);
        ObjectNode d = out.putObject("data");
        ArrayNode cr = d.putArray("created");
        ArrayNode up = d.putArray("updated");
        ArrayNode de = d.putArray("deleted");
        for (Object[] e : slice(entries, page, size)) {
            ObjectNode json = noteJson((ObjectNode) e[1]);
            switch ((String) e[0]) {
                case "created" -> cr.add(json);
                case "updated" -> up.add(json);
                default -> de.add(json);
            }
        }
        d.set("news", newsJson());
        return json(200, out);
    }

    private JsonNode newsJson() {
        JsonNode news = data.news();
        if (!(news instanceof ObjectNode stored)) {
            return NullNode.getInstance();
        }
        ObjectNode n = stored.deepCopy();
        if (!n.path("note_ids").isArray()) {
            n.putArray("note_ids");
        }
        return n;
    }

    /** POST /survey/answer {"answer_id"} → {} (one more vote in the data) */
    private Reply surveyAnswer(JsonNode body) {
        JsonNode id = body.get("answer_id");
        if (id == null || !(id.isIntegralNumber() || id.isTextual())) {
            throw new HttpError(400, "bad_request", "answer_id missing");
        }
        long answerId = id.isIntegralNumber() ? id.asLong() : parseLong(id.asText().trim());
        if (data.recordVote(answerId) < 0) {
            throw new HttpError(404, "not_found", "no survey answer " + answerId);
        }
        return json(200, obj());
    }

    /** POST /stat/events {"data": [event...]} → {} */
    private Reply statEvents(ObjectNode user, JsonNode body) {
        JsonNode list = body.get("data");
        if (list == null || !list.isArray()) {
            throw new HttpError(400, "bad_request", "data is not a list");
        }
        for (JsonNode event : list) {
            events.add(event);
            ObjectNode line = obj();
            line.put("user", BackendData.userKey(user));
            line.set("event", event);
            data.appendLine("events.jsonl", line);
        }
        return json(200, obj());
    }

    /** GET /check-version → {"data": {"version", "url"}}, or 409 with error.data = APK URL if too old. */
    private Reply checkVersion(String userAgent) {
        JsonNode v = data.versions();
        String newest = v.path("newest").asText(null);
        String url = v.path("apk_url").asText(null);
        String oldest = v.path("oldest_allowed").asText(null);
        if (userAgent != null && oldest != null) {
            Matcher m = AGENT_VERSION.matcher(userAgent);
            if (m.find() && compareVersions(m.group(1), oldest) < 0) {
                return error(409, "old_version", url);
            }
        }
        ObjectNode out = obj();
        out.putObject("data").put("version", newest).put("url", url);
        return json(200, out);
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length ? Integer.parseInt(y[i]) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    /** GET /app-data/{lang}/{apiKey} → {"data": {...}}; an unknown language gets "en". */
    private Reply appData(String lang, String key) {
        checkApiKey(key);
        JsonNode entry = data.appData(lang);
        if (entry == null) {
            entry = data.appData("en");
        }
        if (entry == null) {
            throw new HttpError(404, "not_found", "no app data");
        }
        ObjectNode out = obj();
        out.set("data", entry.deepCopy());
        return json(200, out);
    }

    /** PUT /fcm-token {"token"} → {} */
    private Reply fcmToken(ObjectNode user, JsonNode body) {
        String token = text(body, "token");
        if (blank(token)) {
            throw new HttpError(400, "bad_request", "token missing");
        }
        fcmTokens.add(token);
        fcmTokensByUser.put(BackendData.userKey(user), token);
        return json(200, obj());
    }

    /** GET /media/&lt;file&gt; → the file from &lt;dataDir&gt;/media */
    private Reply media(String relative) {
        Path base = data.mediaDir().normalize();
        Path file = base.resolve(relative.replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            throw new HttpError(404, "not_found", relative);
        }
        try {
            return new Reply(200, contentType(file.getFileName().toString()), Files.readAllBytes(file));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static String contentType(String name) {
        String n = name.toLowerCase(Locale.ROOT);
        String ext = n.contains(".") ? n.substring(n.lastIndexOf('.') + 1) : "";
        return switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> "image/jpeg";
            case "gif" -> "image/gif";
            case "mp4" -> "video/mp4";
            case "mp3" -> "audio/mpeg";
            case "zip" -> "application/zip";
            case "pdf" -> "application/pdf";
            case "apk" -> "application/vnd.android.package-archive";
            case "html", "htm" -> "text/html; charset=utf-8";
            case "css" -> "text/css; charset=utf-8";
            case "txt" -> "text/plain; charset=utf-8";
            case "json" -> JSON;
            default -> "application/octet-stream";
        };
    }

    // ================================================================ note JSON

    /**
     * A stored note as the app's NoteJson: every field present (defaults for the ones the data
     * leaves out), timestamps as epoch-second strings, internal keys (deleted_at) dropped, and
     * files[].hash / file_size filled from the media file when the data leaves them out.
     */
    private ObjectNode noteJson(ObjectNode n) {
        ObjectNode out = obj();
        long created = BackendData.epochSeconds(n.get("created_at"));
        out.put("id", n.path("id").asLong());
        out.set("type", copyOrNull(n, "type"));
        out.set("title", copyOrNull(n, "title"));
        out.put("title_hidden", n.path("title_hidden").asBoolean(false));
        out.set("author", copyOrNull(n, "author"));
        out.put("position", n.path("position").asInt(0));
        out.set("certified_by", copyOrNull(n, "certified_by"));
        out.put("visibility", n.path("visibility").asInt(0));
        out.put("created_at", String.valueOf(created));
        out.put("updated_at", String.valueOf(n.hasNonNull("updated_at") ? BackendData.epochSeconds(n.get("updated_at")) : created));
        out.put("parent_id", n.path("parent_id").asLong(0));
        out.put("root_id", n.path("root_id").asLong(0));
        out.set("tags", n.path("tags").isArray() ? n.get("tags").deepCopy() : BackendData.MAPPER.createArrayNode());
        JsonNode content = n.get("content");
        if (content instanceof ObjectNode c) {
            ObjectNode copy = c.deepCopy();
            if ("files".equals(copy.path("type").asText())) {
                fillFileFacts(copy.path("value").path("files"));
            }
            out.set("content", copy);
        } else {
            out.putNull("content");
        }
        return out;
    }

    private static JsonNode copyOrNull(JsonNode n, String key) {
        JsonNode v = n.get(key);
        return v == null ? NullNode.getInstance() : v.deepCopy();
    }

    private void fillFileFacts(JsonNode files) {
        for (JsonNode f : files) {
            if (!(f instanceof ObjectNode file) || (file.hasNonNull("hash") && file.hasNonNull("file_size"))) {
                continue;
            }
            String path = file.path("path").asText("");
            int at = path.indexOf("/media/");
            if (at < 0) {
                continue;
            }
            Path local = data.mediaDir().resolve(path.substring(at + "/media/".length())).normalize();
            if (!local.startsWith(data.mediaDir().normalize()) || !Files.isRegularFile(local)) {
                continue;
            }
            try {
                byte[] bytes = Files.readAllBytes(local);
                if (!file.hasNonNull("hash")) {
                    file.put("hash", HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(bytes)));
                }
                if (!file.hasNonNull("file_size")) {
                    file.put("file_size", bytes.length);
                }
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
