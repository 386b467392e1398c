/*
 * Turns a request's query string, Content-Type and body into text fields in params and file parts
 * in files. The query is decoded first, then the body: split on its boundary when multipart, read
 * as form pairs when url-encoded, or else kept whole under an empty key, and a body field
 * overwrites a query field of the same name. Each named text field is copied into params, then
 * each value that parses as a JSON object adds only members params does not yet hold.
 */
package com.my.city.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads a request body the way the app sends it: multipart/form-data parts (every part body is UTF-8 text
 * whatever its Content-Type says, parts with a file name are kept as bytes), or a url-encoded or plain JSON body.
 * The flat parts are merged with the members of every part whose value is a JSON object (POST_JSON, issue_details ...).
 */
final class Multipart {

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=(?:\"([^\"]+)\"|([^;\\s]+))");

    /** Text fields merged with the members of JSON-object fields. */
    final JsonObject params = new JsonObject();
    /** File parts by part name. */
    final Map<String, byte[]> files = new LinkedHashMap<>();

    Multipart(String contentType, byte[] body, String query) {
        Map<String, String> text = new LinkedHashMap<>();
        if (query != null) urlEncoded(query, text);
        String type = contentType == null ? "" : contentType.toLowerCase();
        Matcher b = BOUNDARY.matcher(contentType == null ? "" : contentType);
        if (type.startsWith("multipart/") && b.find()) {
            parts(body, b.group(1) != null ? b.group(1) : b.group(2), text);
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            urlEncoded(new String(body, StandardCharsets.UTF_8), text);
        } else if (body.length > 0) {
            text.put("", new String(body, StandardCharsets.UTF_8));
        }
        for (Map.Entry<String, String> e : text.entrySet()) {
            if (!e.getKey().isEmpty()) params.addProperty(e.getKey(), e.getValue());
        }
        for (String value : text.values()) {
            JsonObject json = asObject(value);
            if (json == null) continue;
            for (Map.Entry<String, JsonElement> m : json.entrySet()) {
                if (!params.has(m.getKey())) params.add(m.getKey(), m.getValue());
            }
        }
    }

    /** The value parsed as a JSON object, or null when it is not one. */
    static JsonObject asObject(String value) {
        String v = value.trim();
        if (!v.startsWith("{")) return null;
        try {
            JsonElement e = JsonParser.parseString(v);
            return e.isJsonObject() ? e.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private void parts(byte[] body, String boundary, Map<String, String> text) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            pos += delimiter.length;
            if (pos + 1 < body.length && body[pos] == '-' && body[pos + 1] == '-') return;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), pos);
            if (headerEnd < 0) return;
            String headers = new String(body, pos, headerEnd - pos, StandardCharsets.UTF_8);
            int start = headerEnd + 4;
            int end = indexOf(body, next, start);
            if (end < 0) end = body.length;
            String name = null;
            String fileName = null;
            for (String line : headers.split("\r\n")) {
                if (!line.toLowerCase().startsWith("content-disposition:")) continue;
                Matcher n = NAME.matcher(line.substring(line.indexOf(':') + 1));
                if (n.find()) name = n.group(1);
                Matcher f = FILENAME.matcher(line);
                if (f.find()) fileName = f.group(1);
            }
            if (name != null) {
                ByteArrayOutputStream value = new ByteArrayOutputStream();
                value.write(body, start, end - start);
                if (fileName != null) {
                    files.put(name, value.toByteArray());
                } else {
                    text.put(name, value.toString(StandardCharsets.UTF_8));
                }
            }
            pos = end < body.length ? end + 2 : -1;
        }
    }

    private static void urlEncoded(String body, Map<String, String> text) {
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            text.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
