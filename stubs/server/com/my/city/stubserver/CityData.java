package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content of one city: the rows of every content table, keyed by server_id. Each row and each deletion carries the
 * value of the server's change counter at the moment it last changed, so get_main can answer "what changed since N" and
 * the database file can be rebuilt when something changed.
 */
public final class CityData {

    private static final Pattern DATE = Pattern.compile("\\{(DATE|MDY|EPOCH)([+-]\\d+)\\}");

    final String cityId;
    final String appName;
    final String whitelabelId;
    final String appIdentifier;
    final String dbVersion;
    final JsonObject appSettings;

    private final Schema schema;
    private final AtomicLong clock;
    /** table -> server_id -> row. */
    private final Map<String, Map<String, Row>> rows = new LinkedHashMap<>();
    /** table -> server_id -> counter value of the deletion. */
    private final Map<String, Map<String, Long>> deleted = new LinkedHashMap<>();
    private long lastChange;
    private byte[] zip;
    private String zipKey;

    private static final class Row {
        final JsonObject values;
        final long changed;

        Row(JsonObject values, long changed) {
            this.values = values;
            this.changed = changed;
        }
    }

    /** Reads a city seed file; rows of {@code common} (shared tables) come first. */
    CityData(JsonObject seed, JsonObject common, Schema schema, AtomicLong clock) {
        this.schema = schema;
        this.clock = clock;
        cityId = seed.get("city_id").getAsString();
        appName = seed.get("app_name").getAsString();
        whitelabelId = seed.get("whitelabel_id").getAsString();
        appIdentifier = seed.get("app_identifier").getAsString();
        dbVersion = seed.get("db_version").getAsString();
        appSettings = seed.getAsJsonObject("app_settings");
        for (String table : schema.columns.keySet()) {
            rows.put(table, new LinkedHashMap<>());
            deleted.put(table, new LinkedHashMap<>());
        }
        lastChange = clock.get();
        for (JsonObject source : new JsonObject[]{common, seed}) {
            JsonObject defaults = source.has("defaults") ? source.getAsJsonObject("defaults") : new JsonObject();
            for (Map.Entry<String, JsonElement> t : source.getAsJsonObject("tables").entrySet()) {
                String table = schema.table(t.getKey());
                for (JsonElement record : t.getValue().getAsJsonArray()) {
                    JsonObject values = new JsonObject();
                    if (defaults.has(t.getKey())) merge(values, defaults.getAsJsonObject(t.getKey()));
                    merge(values, record.getAsJsonObject());
                    values = normalize(table, values);
                    if (rows.get(table).containsKey(values.get("server_id").getAsString())) {
                        throw new IllegalArgumentException(cityId + ": server_id used twice in " + table + ": " + values);
                    }
                    keep(table, values, lastChange);
                }
            }
        }
    }

    /** Adds or updates (merging with the stored values) one row; returns the new counter value. */
    public synchronized long put(String table, JsonObject record) {
        String t = schema.table(table);
        JsonObject values = new JsonObject();
        Row old = rows.get(t).get(string(record.get("server_id")));
        if (old != null) merge(values, old.values);
        merge(values, record);
        values = normalize(t, values);
        long stamp = clock.incrementAndGet();
        keep(t, values, stamp);
        lastChange = stamp;
        return stamp;
    }

    /** Removes one row; returns the new counter value. */
    public synchronized long delete(String table, String serverId) {
        String t = schema.table(table);
        long stamp = clock.incrementAndGet();
        rows.get(t).remove(serverId);
        deleted.get(t).put(serverId, stamp);
        lastChange = stamp;
        return stamp;
    }

    /** The city_info object of the config_city row, as stored (placeholders left as they are); empty when none. */
    public synchronized JsonObject cityInfo() {
        for (Row row : rows.get(schema.table("config_city")).values()) {
            JsonObject info = Multipart.asObject(string(row.values.get("city_info")));
            if (info != null) return info;
        }
        return new JsonObject();
    }

    /** A copy of the first row of a table whose column holds the value (as stored, placeholders unresolved); null when none. */
    public synchronized JsonObject find(String table, String column, String value) {
        for (Row row : rows.get(schema.table(table)).values()) {
            if (value.equals(string(row.values.get(column)))) return row.values.deepCopy();
        }
        return null;
    }

    /** Copies of a table's rows, in order, as stored (before {BASE} and dates are resolved). */
    public synchronized List<JsonObject> rows(String table) {
        List<JsonObject> list = new ArrayList<>();
        for (Row row : rows.get(schema.table(table)).values()) list.add(row.values.deepCopy());
        return list;
    }

    /** get_main change sets for everything changed after {@code since}. */
    synchronized JsonArray changesSince(long since, String base, String secure) {
        JsonArray sets = new JsonArray();
        for (String table : schema.columns.keySet()) {
            JsonArray records = new JsonArray();
            for (Row row : rows.get(table).values()) {
                if (row.changed > since) records.add(resolve(row.values, base, secure));
            }
            List<String> ids = new ArrayList<>();
            for (Map.Entry<String, Long> d : deleted.get(table).entrySet()) {
                if (d.getValue() > since) ids.add(d.getKey());
            }
            if (records.isEmpty() && ids.isEmpty()) continue;
            JsonObject set = new JsonObject();
            set.addProperty("table_name", table);
            set.addProperty("need_to_delete_all", "no");
            set.addProperty("delete_ids", String.join(",", ids));
            set.add("records", records);
            sets.add(set);
        }
        return sets;
    }

    /** The zipped SQLite content database (one entry), rebuilt when the data, the address or the day changed. */
    synchronized byte[] databaseZip(String base, String secure) throws IOException, SQLException {
        String key = lastChange + "|" + base + "|" + secure + "|" + LocalDate.now();
        if (zip != null && key.equals(zipKey)) return zip;
        Path file = Files.createTempFile("citydb", ".sqlite");
        try {
            Files.delete(file);
            try (Connection db = DriverManager.getConnection("jdbc:sqlite:" + file)) {
                db.setAutoCommit(false);
                try (Statement st = db.createStatement()) {
                    for (String sql : schema.statements) st.execute(sql);
                }
                for (String table : schema.columns.keySet()) {
                    List<String> cols = schema.columns.get(table);
                    if (rows.get(table).isEmpty()) continue;
                    String sql = "INSERT INTO \"" + table + "\" (\"" + String.join("\",\"", cols) + "\") VALUES ("
                            + "?,".repeat(cols.size() - 1) + "?)";
                    try (PreparedStatement insert = db.prepareStatement(sql)) {
                        for (Row row : rows.get(table).values()) {
                            JsonObject values = resolve(row.values, base, secure);
                            for (int i = 0; i < cols.size(); i++) insert.setString(i + 1, values.get(cols.get(i)).getAsString());
                            insert.executeUpdate();
                        }
                    }
                }
                db.commit();
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream z = new ZipOutputStream(out)) {
                z.putNextEntry(new ZipEntry("mycity_pro.sqlite"));
                z.write(Files.readAllBytes(file));
                z.closeEntry();
            }
            zip = out.toByteArray();
            zipKey = key;
            return zip;
        } finally {
            Files.deleteIfExists(file);
        }
    }

    /** The row with every column of the table (missing ones ""); fails on unknown columns or a missing server_id. */
    private JsonObject normalize(String table, JsonObject record) {
        if (string(record.get("server_id")).isEmpty()) {
            throw new IllegalArgumentException(cityId + ": row of " + table + " without server_id");
        }
        JsonObject values = new JsonObject();
        for (String column : schema.columns.get(table)) values.addProperty(column, "");
        for (Map.Entry<String, JsonElement> e : record.entrySet()) {
            values.addProperty(schema.column(table, e.getKey()), string(e.getValue()));
        }
        return values;
    }

    private void keep(String table, JsonObject values, long stamp) {
        String serverId = values.get("server_id").getAsString();
        rows.get(table).put(serverId, new Row(values, stamp));
        deleted.get(table).remove(serverId);
    }

    private static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) into.add(e.getKey(), e.getValue());
    }

    /** JSON values as the app stores them: text; objects and arrays as their JSON text. */
    static String string(JsonElement e) {
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /**
     * Replaces {BASE} with the server address, {HTTPS} with its https address, and {DATE+n} (yyyy-MM-dd), {MDY+n}
     * (MM/dd/yyyy) and {EPOCH+n} (seconds, 9:00 local time) with today plus n days, so that dated content stays current.
     */
    static JsonObject resolve(JsonObject values, String base, String secure) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : values.entrySet()) {
            String v = e.getValue().getAsString().replace("{BASE}", base).replace("{HTTPS}", secure);
            Matcher m = DATE.matcher(v);
            StringBuilder sb = new StringBuilder();
            while (m.find()) {
                LocalDate day = LocalDate.now().plusDays(Long.parseLong(m.group(2)));
                String text;
                if (m.group(1).equals("EPOCH")) {
                    text = String.valueOf(day.atTime(9, 0).atZone(ZoneId.systemDefault()).toEpochSecond());
                } else {
                    text = day.format(DateTimeFormatter.ofPattern(m.group(1).equals("MDY") ? "MM/dd/yyyy" : "yyyy-MM-dd"));
                }
                m.appendReplacement(sb, text);
            }
            m.appendTail(sb);
            out.addProperty(e.getKey(), sb.toString());
        }
        return out;
    }

    /** Tables and columns of data/schema.sql, read back from SQLite itself. */
    static final class Schema {
        static {
            // A test host that loads the server once per sandbox gets its own copy of the driver class: register that one.
            try {
                Class.forName("org.sqlite.JDBC");
            } catch (ClassNotFoundException e) {
                throw new ExceptionInInitializerError(e);
            }
        }

        final List<String> statements = new ArrayList<>();
        /** table -> columns except the local row id. */
        final Map<String, List<String>> columns = new LinkedHashMap<>();

        Schema(Path schemaFile) throws IOException, SQLException {
            StringBuilder sql = new StringBuilder();
            for (String line : Files.readAllLines(schemaFile, StandardCharsets.UTF_8)) {
                if (!line.trim().startsWith("--")) sql.append(line).append('\n');
            }
            for (String statement : sql.toString().split(";")) {
                if (!statement.isBlank()) statements.add(statement.trim());
            }
            try (Connection db = DriverManager.getConnection("jdbc:sqlite::memory:");
                 Statement st = db.createStatement()) {
                for (String s : statements) st.execute(s);
                List<String> tables = new ArrayList<>();
                try (ResultSet rs = st.executeQuery("SELECT name FROM sqlite_master WHERE type = 'table' "
                        + "AND name NOT LIKE 'sqlite%' ORDER BY rowid")) {
                    while (rs.next()) tables.add(rs.getString(1));
                }
                for (String table : tables) {
                    List<String> cols = new ArrayList<>();
                    try (ResultSet rs = st.executeQuery("PRAGMA table_info(\"" + table + "\")")) {
                        while (rs.next()) {
                            if (rs.getInt("pk") == 0) cols.add(rs.getString("name"));
                        }
                    }
                    columns.put(table, cols);
                }
            }
        }

        /** The table's name as the schema spells it (SQLite names ignore case). */
        String table(String name) {
            for (String t : columns.keySet()) {
                if (t.equalsIgnoreCase(name)) return t;
            }
            throw new IllegalArgumentException("unknown table " + name);
        }

        String column(String table, String name) {
            for (String c : columns.get(table)) {
                if (c.equalsIgnoreCase(name)) return c;
            }
            throw new IllegalArgumentException("unknown column " + name + " in table " + table);
        }
    }

    /** Parses a JSON file. */
    static JsonObject readJson(Path file) throws IOException {
        return JsonParser.parseString(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
