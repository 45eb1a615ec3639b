// Data folder of the stand-in for the app's REST backend (written from the app's calls): read on every request, edited by the API and by tests.
package backend;

import com.fasterxml.jackson.core.util.DefaultIndenter;
import com.fasterxml.jackson.core.util.DefaultPrettyPrinter;
import com.fasterxml.jackson.core.util.Separators;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.NullNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

/**
 * The files of one data folder (see stubs/server/README.md):
 * settings.json, users.json, app_data.json, versions.json, messages.json, news.json,
 * library/*.json (arrays of notes; a later file, by name, overrides a note with the same id) and media/.
 * Nothing is cached: every read goes to the files, so a test may edit them between requests.
 */
public final class BackendData {

    public static final ObjectMapper MAPPER = new ObjectMapper();

    private static final ObjectWriter PRETTY = MAPPER.writer(new DefaultPrettyPrinter()
            .withSeparators(Separators.createDefaultInstance()
                    .withObjectFieldValueSpacing(Separators.Spacing.AFTER))
            .withArrayIndenter(DefaultIndenter.SYSTEM_LINEFEED_INSTANCE));

    /** One lock for all writers, so the server and a test editing the same folder do not interleave. */
    private static final Object LOCK = new Object();

    private final Path dir;

    public BackendData(Path dir) {
        this.dir = dir.toAbsolutePath().normalize();
    }

    public Path dir() {
        return dir;
    }

    public Path mediaDir() {
        return dir.resolve("media");
    }

    // ---------------------------------------------------------------- plain JSON files

    /** Reads a JSON file of the folder; a missing file reads as JSON null. */
    public JsonNode readJson(String relativePath) {
        Path file = dir.resolve(relativePath);
        if (!Files.exists(file)) {
            return NullNode.getInstance();
        }
        try {
            JsonNode node = MAPPER.readTree(file.toFile());
            return node == null ? NullNode.getInstance() : node;
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot read " + file, e);
        }
    }

    /** Writes a JSON file of the folder (pretty-printed, replaced atomically). */
    public void writeJson(String relativePath, JsonNode value) {
        synchronized (LOCK) {
            writeFile(dir.resolve(relativePath), value);
        }
    }

    /** Reads a JSON object file, lets {@code edit} change it and writes it back. */
    public void editJson(String relativePath, Consumer<ObjectNode> edit) {
        synchronized (LOCK) {
            JsonNode node = readJson(relativePath);
            ObjectNode object = node.isObject() ? (ObjectNode) node : MAPPER.createObjectNode();
            edit.accept(object);
            writeFile(dir.resolve(relativePath), object);
        }
    }

    /** Appends one compact JSON line to a file of the folder. */
    public void appendLine(String relativePath, JsonNode value) {
        synchronized (LOCK) {
            try {
                Files.writeString(dir.resolve(relativePath), MAPPER.writeValueAsString(value) + "\n",
                        StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
    }

    private static void writeFile(Path file, JsonNode value) {
        try {
            Files.createDirectories(file.getParent());
            Path tmp = Files.createTempFile(file.getParent(), ".tmp-", ".json");
            Files.write(tmp, (PRETTY.writeValueAsString(value) + "\n").getBytes(StandardCharsets.UTF_8));
            Files.move(tmp, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException("Cannot write " + file, e);
        }
    }

    // ---------------------------------------------------------------- settings.json

    public JsonNode settings() {
        return readJson("settings.json");
    }

    public String apiKey() {
        return settings().path("api_key").asText(null);
    }

    public String registrationType() {
        JsonNode type = settings().get("registration_type");
        return type == null || type.isNull() ? null : type.asText();
    }

    public JsonNode cities() {
        JsonNode cities = settings().get("cities");
        return cities == null ? NullNode.getInstance() : cities;
    }

    /** Page size for "notebooks", "notes" or "sync"; at least 1. */
    public int pageSize(String kind, int defaultSize) {
        return Math.max(1, settings().path("page_size").path(kind).asInt(defaultSize));
    }

    /** E.g. "7" shows the login form without e-mail (PWZ number, birth date, city). */
    public void setRegistrationType(String type) {
        editJson("settings.json", s -> s.put("registration_type", type));
    }

    public void setApiKey(String apiKey) {
        editJson("settings.json", s -> s.put("api_key", apiKey));
    }

    public void setPageSize(String kind, int size) {
        editJson("settings.json", s -> {
            JsonNode sizes = s.get("page_size");
            ObjectNode o = sizes instanceof ObjectNode ? (ObjectNode) sizes : s.putObject("page_size");
            o.put(kind, size);
        });
    }

    // ---------------------------------------------------------------- users, texts, versions, news

    public List<ObjectNode> users() {
        List<ObjectNode> users = new ArrayList<>();
        for (JsonNode u : readJson("users.json")) {
            if (u.isObject()) {
                users.add((ObjectNode) u);
            }
        }
        return users;
    }

    /** The key tokens and FCM tokens are stored under: "id", else "email", else "pwz". */
    public static String userKey(JsonNode user) {
        for (String field : new String[]{"id", "email", "pwz"}) {
            String value = user.path(field).asText("");
            if (!value.isEmpty()) {
                return value;
            }
        }
        return null;
    }

    /** The user whose id, e-mail (any case) or PWZ number is {@code login}, or null. */
    public ObjectNode findUser(String login) {
        if (login == null) {
            return null;
        }
        for (ObjectNode u : users()) {
            if (login.equals(userKey(u)) || login.equals(u.path("pwz").asText(null))
                    || login.equalsIgnoreCase(u.path("email").asText(""))) {
                return u;
            }
        }
        return null;
    }

    /** app_data.json entry for a language, or null. */
    public JsonNode appData(String lang) {
        JsonNode entry = readJson("app_data.json").get(lang);
        return entry == null || entry.isNull() ? null : entry;
    }

    public JsonNode versions() {
        return readJson("versions.json");
    }

    public void setVersions(String newest, String oldestAllowed) {
        editJson("versions.json", v -> {
            v.put("newest", newest);
            v.put("oldest_allowed", oldestAllowed);
        });
    }

    /** The {"en": {title, description}, "pl": {...}} block of messages.json for a key. */
    public JsonNode message(String key) {
        JsonNode m = readJson("messages.json").get(key);
        if (m == null || m.isNull()) {
            ObjectNode fallback = MAPPER.createObjectNode();
            for (String lang : new String[]{"en", "pl"}) {
                fallback.putObject(lang).put("title", key).put("description", key);
            }
            return fallback;
        }
        return m;
    }

    /** news.json: the news object sent with every /sync page, or JSON null. */
    public JsonNode news() {
        return readJson("news.json");
    }

    /** Sets news.json; null or JSON null means "no news". */
    public void setNews(JsonNode newsOrNull) {
        writeJson("news.json", newsOrNull == null ? NullNode.getInstance() : newsOrNull);
    }

    // ---------------------------------------------------------------- library/*.json (notes)

    /** Where a note lives: the file and the array slot (index -1: the file holds just this object). */
    private record Slot(Path file, JsonNode root, int index, ObjectNode note) {
    }

    private Path libraryDir() {
        return dir.resolve("library");
    }

    private List<Path> libraryFiles() {
        if (!Files.isDirectory(libraryDir())) {
            return List.of();
        }
        try (Stream<Path> files = Files.list(libraryDir())) {
            return files.filter(p -> p.getFileName().toString().endsWith(".json")
                            && !p.getFileName().toString().startsWith("."))
                    .sorted()
                    .toList();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Map<Long, Slot> loadSlots() {
        Map<Long, Slot> slots = new LinkedHashMap<>();
        for (Path file : libraryFiles()) {
            JsonNode root;
            try {
                root = MAPPER.readTree(file.toFile());
            } catch (IOException e) {
                throw new UncheckedIOException("Cannot read " + file, e);
            }
            if (root instanceof ArrayNode array) {
                for (int i = 0; i < array.size(); i++) {
                    if (array.get(i) instanceof ObjectNode note && note.hasNonNull("id")) {
                        slots.remove(note.get("id").asLong());
                        slots.put(note.get("id").asLong(), new Slot(file, root, i, note));
                    }
                }
            } else if (root instanceof ObjectNode note && note.hasNonNull("id")) {
                slots.remove(note.get("id").asLong());
                slots.put(note.get("id").asLong(), new Slot(file, root, -1, note));
            }
        }
        return slots;
    }

    /**
     * Every note of the library as stored, including deleted ones (they carry "deleted_at").
     * The nodes are copies: changing them changes nothing on disk.
     */
    public List<ObjectNode> notes() {
        List<ObjectNode> notes = new ArrayList<>();
        for (Slot slot : loadSlots().values()) {
            notes.add(slot.note().deepCopy());
        }
        return notes;
    }

    /** A copy of one stored note, or null. */
    public ObjectNode note(long id) {
        Slot slot = loadSlots().get(id);
        return slot == null ? null : slot.note().deepCopy();
    }

    private void store(Slot slot, ObjectNode newNote) {
        if (slot.index() < 0) {
            writeFile(slot.file(), newNote);
        } else {
            ((ArrayNode) slot.root()).set(slot.index(), newNote);
            writeFile(slot.file(), slot.root());
        }
    }

    /**
     * Adds a note, or replaces the stored note with the same id (in the file that holds it).
     * A new note goes to the file that holds its notebook (the note whose id is its root_id),
     * a new notebook to library/notebook-&lt;id&gt;.json. Timestamps are stored as given.
     */
    public void putNote(JsonNode note) {
        if (!(note instanceof ObjectNode object) || !note.hasNonNull("id")) {
            throw new IllegalArgumentException("A note must be a JSON object with an id: " + note);
        }
        synchronized (LOCK) {
            Map<Long, Slot> slots = loadSlots();
            long id = object.get("id").asLong();
            Slot existing = slots.get(id);
            if (existing != null) {
                store(existing, object.deepCopy());
                return;
            }
            Slot notebook = slots.get(object.path("root_id").asLong(0));
            Path file = notebook != null ? notebook.file()
                    : libraryDir().resolve("root".equals(object.path("type").asText()) ? "notebook-" + id + ".json" : "added.json");
            JsonNode root = Files.exists(file) ? readJson(dir.relativize(file).toString()) : MAPPER.createArrayNode();
            ArrayNode array;
            if (root instanceof ArrayNode a) {
                array = a;
            } else {
                array = MAPPER.createArrayNode();
                if (root.isObject()) {
                    array.add(root);
                }
            }
            array.add(object.deepCopy());
            writeFile(file, array);
        }
    }

    /** Edits one stored note in place; returns false if there is no note with that id. */
    public boolean updateNote(long id, Consumer<ObjectNode> edit) {
        synchronized (LOCK) {
            Slot slot = loadSlots().get(id);
            if (slot == null) {
                return false;
            }
            ObjectNode copy = slot.note().deepCopy();
            edit.accept(copy);
            store(slot, copy);
            return true;
        }
    }

    /** Marks a note deleted at the given time (epoch seconds); it then appears in /sync "deleted". */
    public boolean deleteNote(long id, long deletedAtEpochSeconds) {
        return updateNote(id, n -> n.put("deleted_at", String.valueOf(deletedAtEpochSeconds)));
    }

    // ---------------------------------------------------------------- survey results

    /** The stored vote count of a survey answer (answers[].id), or -1 if no such answer. */
    public int surveyResult(long answerId) {
        for (ObjectNode note : notes()) {
            JsonNode answer = findAnswer(note, answerId);
            if (answer != null) {
                return answer.path("result").asInt(0);
            }
        }
        return -1;
    }

    /** Adds one vote to a survey answer in the data; returns the new count, or -1 if no such answer. */
    public int recordVote(long answerId) {
        synchronized (LOCK) {
            for (Slot slot : loadSlots().values()) {
                if (isDeleted(slot.note())) {
                    continue;
                }
                ObjectNode answer = findAnswer(slot.note(), answerId);
                if (answer != null) {
                    int result = answer.path("result").asInt(0) + 1;
                    answer.put("result", result);
                    store(slot, slot.note());
                    return result;
                }
            }
            return -1;
        }
    }

    private static ObjectNode findAnswer(JsonNode note, long answerId) {
        JsonNode content = note.path("content");
        if (!"survey".equals(content.path("type").asText())) {
            return null;
        }
        for (JsonNode answer : content.path("value").path("answers")) {
            if (answer instanceof ObjectNode o && answer.path("id").asLong(Long.MIN_VALUE) == answerId) {
                return o;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    public static boolean isDeleted(JsonNode note) {
        JsonNode d = note.get("deleted_at");
        return d != null && !d.isNull() && !d.asText().isEmpty();
    }

    /** A timestamp stored as a number or a numeric string, in epoch seconds; absent or unparsable: 0. */
    public static long epochSeconds(JsonNode value) {
        if (value == null || value.isNull()) {
            return 0;
        }
        if (value.isNumber()) {
            return value.asLong();
        }
        try {
            return Long.parseLong(value.asText().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
