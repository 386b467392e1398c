package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Devices and notifications: register_device keeps each device (push token, model, OS, location) for the city;
 * notification_history gives the city's notifications with is_read for the asking user (device, or session user),
 * and update_notification_status marks one read for that user. The notification calls answer response_code "0" for
 * success. Seeds: data/notifications.json, keyed by city id.
 */
final class Notifications {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final CityServer server;
    /** city id -> notifications, oldest first: id, title, description, timestamp (seconds) and read_by (users). */
    private final Map<String, List<JsonObject>> notifications = new LinkedHashMap<>();
    /** city id -> user -> the device registration last sent. */
    private final Map<String, Map<String, JsonObject>> devices = new LinkedHashMap<>();

    Notifications(CityServer server) throws IOException {
        this.server = server;
        JsonObject seeds = Patrol.readSeed(server.dataDir.resolve("notifications.json"));
        for (Map.Entry<String, JsonElement> city : seeds.entrySet()) {
            if (city.getKey().equals("about")) continue;
            List<JsonObject> list = notifications.computeIfAbsent(city.getKey(), k -> new ArrayList<>());
            for (JsonElement n : city.getValue().getAsJsonArray()) list.add(n.getAsJsonObject());
        }
        server.add("register_device", this::register);
        server.add("notification_history", this::history);
        server.add("update_notification_status", this::markRead);
        server.add("myissue", this::myIssue);
    }

    /** What the server holds of a device registered for the city by the user, or null. */
    synchronized JsonObject device(String cityId, String user) {
        return devices.getOrDefault(cityId, new LinkedHashMap<>()).get(user);
    }

    /** register_device: keeps the device's push token, name, model, OS version and location for the city. */
    private synchronized JsonElement register(Multipart request) {
        String city = CityServer.field(request, "city_id");
        if (server.city(city) == null) return CityServer.failure("Unknown city " + city);
        JsonObject device = new JsonObject();
        for (String field : new String[]{"deviceuid", "devicetoken", "devicename", "devicemodel", "deviceversion",
                "latitude", "longitude"}) {
            device.addProperty(field, CityServer.field(request, field));
        }
        device.addProperty("registered_on", LocalDateTime.now().format(STAMP));
        devices.computeIfAbsent(city, k -> new LinkedHashMap<>()).put(server.userOf(request), device);
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "Device registered.");
        return answer;
    }

    /**
     * notification_history: the city's notifications, oldest first (the app shows the last first), each with is_read
     * for the asking user; a timestamp other than 0 gives only those sent after it.
     */
    private synchronized JsonElement history(Multipart request) {
        String city = CityServer.field(request, "city_id");
        if (server.city(city) == null) return answer("1", "Unknown city " + city);
        long since = Patrol.number(CityServer.field(request, "timestamp"), 0);
        String user = server.userOf(request);
        JsonArray data = new JsonArray();
        for (JsonObject n : notifications.getOrDefault(city, new ArrayList<>())) {
            if (n.get("timestamp").getAsLong() > since) data.add(item(n, user));
        }
        JsonObject answer = answer("0", data.size() == 0 ? "No notifications." : "Success");
        answer.add("response_data", data);
        return answer;
    }

    /** update_notification_status: marks notification_id read for the asking user. */
    private synchronized JsonElement markRead(Multipart request) {
        JsonObject n = find(CityServer.field(request, "city_id"), CityServer.field(request, "notification_id"));
        if (n == null) return answer("1", "Notification not found.");
        Set<String> readBy = readBy(n);
        readBy.add(server.userOf(request));
        JsonArray users = new JsonArray();
        for (String u : readBy) users.add(u);
        n.add("read_by", users);
        JsonObject data = new JsonObject();
        data.addProperty("is_read", "1");
        data.addProperty("notification_id", n.get("id").getAsString());
        JsonObject answer = answer("0", "Success");
        answer.add("response_data", data);
        return answer;
    }

    /** myissue (the older paged list): the user's view of the notifications from start, newest first, ten a page. */
    private synchronized JsonElement myIssue(Multipart request) {
        String user = server.userOf(request);
        List<JsonObject> all = new ArrayList<>(notifications.getOrDefault(CityServer.field(request, "city_id"), new ArrayList<>()));
        int start = Math.max(Patrol.number(CityServer.field(request, "start"), 0), 0);
        JsonArray data = new JsonArray();
        for (int i = all.size() - 1 - start; i >= 0 && data.size() < 10; i--) data.add(item(all.get(i), user));
        JsonObject answer = answer("0", "Success");
        answer.addProperty("has_more", start + data.size() < all.size() ? "1" : "0");
        answer.add("response_data", data);
        return answer;
    }

    private static JsonObject item(JsonObject n, String user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", n.get("id").getAsString());
        item.addProperty("title", n.get("title").getAsString());
        item.addProperty("description", n.get("description").getAsString());
        item.addProperty("timestamp", n.get("timestamp").getAsLong());
        item.addProperty("is_read", readBy(n).contains(user) ? "1" : "0");
        return item;
    }

    private JsonObject find(String city, String id) {
        for (JsonObject n : notifications.getOrDefault(city, new ArrayList<>())) {
            if (n.get("id").getAsString().equals(id)) return n;
        }
        return null;
    }

    private static Set<String> readBy(JsonObject n) {
        Set<String> users = new LinkedHashSet<>();
        if (n.has("read_by")) {
            for (JsonElement u : n.getAsJsonArray("read_by")) users.add(u.getAsString());
        }
        return users;
    }

    private static JsonObject answer(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", code);
        o.addProperty("response_message", message);
        return o;
    }
}
