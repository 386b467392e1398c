package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Overnight parking (ONP): the permission requests a resident sends for a vehicle, kept per city and user; new ones
 * start "Pending". Answers are wrapped in response_status (response_code 1 success, 0 refusal). Seeds:
 * data/parking.json, keyed by city id.
 */
final class Parking {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The fields a request keeps from the submitted onp_request, as onp_get_requests gives them back. */
    private static final String[] FIELDS = {"menu_id", "request_source", "email", "phone", "name", "plate_state",
            "plate_number", "vin", "vehicle_make", "vehicle_model", "vehicle_color", "location", "latitude", "longitude",
            "notes", "date_of_request", "deviceuid"};

    private final CityServer server;
    /** city id -> requests, oldest first, each with "user". */
    private final Map<String, List<JsonObject>> requests = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(7000);

    Parking(CityServer server) throws IOException {
        this.server = server;
        JsonObject seeds = Patrol.readSeed(server.dataDir.resolve("parking.json"));
        for (Map.Entry<String, JsonElement> city : seeds.entrySet()) {
            if (city.getKey().equals("about")) continue;
            List<JsonObject> list = requests.computeIfAbsent(city.getKey(), k -> new ArrayList<>());
            for (JsonElement request : city.getValue().getAsJsonArray()) list.add(request.getAsJsonObject());
        }
        server.add("submit_onp_request", this::submit);
        server.add("onp_get_requests", this::list);
    }

    /** submit_onp_request: keeps the request as "Pending"; the plate number and the date of the request are needed. */
    private JsonElement submit(Multipart request) {
        String city = CityServer.field(request, "cityhash_id");
        if (server.city(city) == null) return answer(0, "Unknown city " + city);
        if (CityServer.field(request, "plate_number").isEmpty()) return answer(0, "Please enter the plate number.");
        if (CityServer.field(request, "date_of_request").isEmpty()) return answer(0, "Please enter the date of the request.");
        String now = LocalDateTime.now().format(STAMP);
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(ids.incrementAndGet()));
        r.addProperty("cityhash_id", city);
        for (String field : FIELDS) r.addProperty(field, CityServer.field(request, field));
        r.addProperty("status", "Pending");
        r.addProperty("exemption_type", "");
        r.addProperty("extended_by", "");
        r.addProperty("ext_from", "");
        r.addProperty("ext_till", "");
        r.addProperty("addedon", now);
        r.addProperty("updatedon", now);
        r.addProperty("record_timestamp", CityServer.field(request, "timestamp"));
        r.addProperty("user", server.userOf(request));
        synchronized (requests) {
            requests.computeIfAbsent(city, k -> new ArrayList<>()).add(r);
        }
        return answer(1, "Your overnight parking request has been submitted.");
    }

    /**
     * onp_get_requests: the asking user's requests in the city, the latest date of request (MM/dd/yyyy) first, then the
     * last sent first; paged by index and count.
     */
    private JsonElement list(Multipart request) {
        String user = server.userOf(request);
        List<JsonObject> mine = new ArrayList<>();
        synchronized (requests) {
            for (JsonObject r : requests.getOrDefault(CityServer.field(request, "city_id"), new ArrayList<>())) {
                if (user.equals(CityData.string(r.get("user")))) mine.add(0, r);
            }
        }
        mine.sort((a, b) -> day(b).compareTo(day(a)));
        int index = Patrol.number(CityServer.field(request, "index"), 0);
        int count = Patrol.number(CityServer.field(request, "count"), 20);
        JsonArray page = new JsonArray();
        for (int i = Math.max(index, 0); i < mine.size() && page.size() < count; i++) {
            JsonObject item = mine.get(i).deepCopy();
            item.remove("user");
            page.add(item);
        }
        JsonObject answer = answer(1, page.size() == 0 ? "No requests found." : "Success");
        JsonObject status = answer.getAsJsonObject("response_status");
        status.addProperty("has_more", index + page.size() < mine.size() ? "yes" : "no");
        status.add("response_data", page);
        return answer;
    }

    /** The date of the request as yyyy-MM-dd, for ordering. */
    private static String day(JsonObject r) {
        String[] mdy = CityData.string(r.get("date_of_request")).split("/");
        return mdy.length == 3 ? mdy[2] + "-" + mdy[0] + "-" + mdy[1] : "";
    }

    private static JsonObject answer(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("response_code", code);
        status.addProperty("response_message", message);
        JsonObject o = new JsonObject();
        o.add("response_status", status);
        return o;
    }
}
