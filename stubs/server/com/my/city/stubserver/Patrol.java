package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * House watch (request patrol): the requests a resident leaves while away, kept per city and user, with the officers'
 * check-in notes. Answers use the patrol calls' own convention: response_code "0" is success, anything else a refusal
 * with its message. Seeds: data/patrol.json, keyed by city id.
 */
final class Patrol {

    private static final String OK = "0";
    private static final String REFUSED = "1";
    /** The list filter's TYPE index: 0 all, then as TypesDialogFragment names them. */
    private static final String[] TYPES = {"all", "upcoming", "active", "completed"};

    private final CityServer server;
    /** city id -> requests, oldest first (each one as get_rp_details gives it, plus "user" and "notes"). */
    private final Map<String, List<JsonObject>> requests = new LinkedHashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    Patrol(CityServer server) throws IOException {
        this.server = server;
        JsonObject seeds = readSeed(server.dataDir.resolve("patrol.json"));
        for (Map.Entry<String, JsonElement> city : seeds.entrySet()) {
            if (city.getKey().equals("about")) continue;
            List<JsonObject> list = requests.computeIfAbsent(city.getKey(), k -> new ArrayList<>());
            for (JsonElement request : city.getValue().getAsJsonArray()) list.add(request.getAsJsonObject());
        }
        server.add("submitRequestPatrol", this::submit);
        server.add("get_rp_list", this::list);
        server.add("get_rp_details", this::details);
        server.add("get_rp_note_history", this::notes);
        server.add("delete_rp", this::delete);
    }

    /** A seed file with its {DATE+n} (and other CityData.resolve) placeholders filled in. */
    static JsonObject readSeed(Path file) throws IOException {
        JsonObject text = new JsonObject();
        text.addProperty("v", Files.readString(file, StandardCharsets.UTF_8));
        return JsonParser.parseString(CityData.resolve(text, "", "").get("v").getAsString()).getAsJsonObject();
    }

    /** submitRequestPatrol: the body RequestPatrol.createRPSubmitRequest builds; needs both dates and an address. */
    private JsonElement submit(Multipart request) {
        String city = CityServer.field(request, "city_id");
        if (server.city(city) == null) return answer(REFUSED, "Unknown city " + city);
        if (CityServer.field(request, "RP_DATE_LEVING").isEmpty() || CityServer.field(request, "RP_DATE_RETURNING").isEmpty()) {
            return answer(REFUSED, "Please give the dates you leave and return.");
        }
        if (CityServer.field(request, "RAI_STREET").isEmpty()) return answer(REFUSED, "Please give the address of the home.");
        JsonObject step2 = object(request, "STEP2");
        JsonObject r = new JsonObject();
        r.addProperty("id", String.valueOf(ids.incrementAndGet()));
        r.addProperty("cityhash_id", city);
        r.addProperty("menu_id", CityServer.field(request, "menu_id"));
        r.addProperty("user", server.userOf(request));
        copy(request, r, "RP_DATE_LEVING", "date_leaving", "RP_TIME_LEVING", "time_leaving",
                "RP_DATE_RETURNING", "date_returning", "RP_TIME_RETURNING", "time_arriving",
                "RP_FNAME", "first_name", "RP_LNAME", "last_name", "RP_EMAIL", "email", "RP_PASS", "user_password",
                "RP_SEQ_QUE", "security_questions", "RP_SEQ_ANS", "security_answer", "RP_PHONE", "phone_number",
                "RAI_STREET", "rp_locations", "location", "rp_full_address", "RAI_CITY", "city", "RAI_STATE", "state",
                "RAI_ZIP", "zip", "RP_REQ_BY", "request_made_by", "RAI_LAT", "latitude", "RAI_LONG", "longitude",
                "RP_ADDITIONAL_INFO", "additional_information");
        r.addProperty("rp_full_address", r.get("rp_full_address").getAsString().trim().replaceAll("\\s+", " "));
        r.addProperty("alarm_system", yesNo(step2, "HAVE_ALR_SYS_SELECTED"));
        r.addProperty("alarm_company", CityData.string(step2.get("ALR_COMPANY_NAME")));
        String lights = CityData.string(step2.get("LIGHT_LOCATION_SELECTED"));
        r.addProperty("chk_lights", lights.equals("1") ? "Constant" : lights.equals("2") ? "Timed" : "None");
        r.addProperty("lights_locations", CityData.string(step2.get("LIGHT_LOCATION")));
        JsonObject weapons = object(request, "WeponInfo");
        r.addProperty("chk_weapons", yesNo(weapons, "HAVE_WP_AT_HOME"));
        r.add("weapon_details", rename(weapons.get("WeponData"), "Make", "weapon_make", "Type", "weapon_type",
                "Model", "weapon_model", "Serial", "weapon_serial"));
        r.addProperty("chk_pets", yesNo(step2, "PET_INFO_SELECTED"));
        r.add("pets_details", rename(step2.get("PET_DATA"), "PatInformation", "indicate_type"));
        JsonObject keys = object(request, "KEY_INFO");
        r.addProperty("chk_keys", yesNo(keys, "IS_KEY_SHARED"));
        r.add("keys_details", rename(keys.get("KEY_DATA"), "Name", "name", "Phone", "phone"));
        r.addProperty("chk_emergency_contact", yesNo(step2, "HAVE_EMG_CONTCT_SELECTED"));
        JsonArray emergency = new JsonArray();
        if (r.get("chk_emergency_contact").getAsString().equals("yes")) {
            JsonObject contact = new JsonObject();
            contact.addProperty("name", CityData.string(step2.get("EMG_CONTCT_NAME")));
            contact.addProperty("phone", CityData.string(step2.get("EMG_CONTCT_PHONE")));
            emergency.add(contact);
        }
        r.add("emergency_contact_details", emergency);
        r.add("vehicle_details", rename(object(request, "VEHICAL_INFO").get("VEHICAL_DATA"), "Make", "vehicle_make",
                "Model", "vehicle_model", "Color", "vehicle_color", "Vin", "vehicle_plateNumber"));
        r.addProperty("check_in", "No");
        r.addProperty("verified", "No");
        r.add("notes", new JsonArray());
        synchronized (requests) {
            requests.computeIfAbsent(city, k -> new ArrayList<>()).add(r);
        }
        JsonObject answer = answer(OK, "Your house watch request has been submitted.");
        answer.addProperty("rp_id", r.get("id").getAsString());
        return answer;
    }

    /**
     * get_rp_list: the asking user's requests in the city, latest leaving date first, filtered by FilterData (TYPE index, leaving
     * on or after DATE_LEAVING, returning on or before DATE_RETURNING, ADDRESS in the address, ZIP) and paged by
     * index and count.
     */
    private JsonElement list(Multipart request) {
        JsonObject filter = object(request, "FilterData");
        int type = number(CityData.string(filter.get("TYPE")), 0);
        String leaving = CityData.string(filter.get("DATE_LEAVING"));
        String returning = CityData.string(filter.get("DATE_RETURNING"));
        String address = CityData.string(filter.get("ADDRESS")).toLowerCase();
        String zip = CityData.string(filter.get("ZIP"));
        String today = LocalDate.now().toString();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject r : mine(request)) {
            String from = text(r, "date_leaving");
            String to = text(r, "date_returning");
            String kind = to.compareTo(today) < 0 ? "completed" : from.compareTo(today) > 0 ? "upcoming" : "active";
            if (type > 0 && type < TYPES.length && !TYPES[type].equals(kind)) continue;
            if (!leaving.isEmpty() && from.compareTo(leaving) < 0) continue;
            if (!returning.isEmpty() && to.compareTo(returning) > 0) continue;
            if (!address.isEmpty() && !(text(r, "rp_full_address") + " " + text(r, "rp_locations")).toLowerCase().contains(address)) {
                continue;
            }
            if (!zip.isEmpty() && !zip.equals(text(r, "zip"))) continue;
            found.add(0, r);
        }
        found.sort((a, b) -> text(b, "date_leaving").compareTo(text(a, "date_leaving")));
        int index = number(CityServer.field(request, "index"), 0);
        int count = number(CityServer.field(request, "count"), 50);
        JsonArray page = new JsonArray();
        for (int i = Math.max(index, 0); i < found.size() && page.size() < count; i++) {
            JsonObject r = found.get(i);
            JsonObject item = new JsonObject();
            item.addProperty("ID", text(r, "id"));
            item.addProperty("RP_DateLeaving", text(r, "date_leaving"));
            item.addProperty("RP_TimeLeaving", text(r, "time_leaving"));
            item.addProperty("RP_DateReturning", text(r, "date_returning"));
            item.addProperty("RP_TimeReturning", text(r, "time_arriving"));
            item.addProperty("RP_ISCHECKIN", text(r, "check_in"));
            item.addProperty("RP_address", text(r, "rp_full_address"));
            item.addProperty("RP_varify", text(r, "verified"));
            page.add(item);
        }
        JsonObject answer = answer(OK, page.size() == 0 ? "No requests found." : "Success");
        answer.addProperty("Has_more", index + page.size() < found.size() ? "Yes" : "No");
        answer.add("response_data", page);
        return answer;
    }

    /** get_rp_details: the one request (rp_id) of the asking user, every field the detail page shows. */
    private JsonElement details(Multipart request) {
        JsonObject r = find(request);
        if (r == null) return answer(REFUSED, "Request not found.");
        JsonObject item = r.deepCopy();
        item.remove("user");
        item.remove("notes");
        JsonArray data = new JsonArray();
        data.add(item);
        JsonObject answer = answer(OK, "Success");
        answer.add("response_data", data);
        return answer;
    }

    /** get_rp_note_history: the notes held for the request, newest first, paged by index and count. */
    private JsonElement notes(Multipart request) {
        JsonObject r = find(request);
        if (r == null) return answer(REFUSED, "Request not found.");
        JsonArray notes = r.getAsJsonArray("notes");
        int index = number(CityServer.field(request, "index"), 0);
        int count = number(CityServer.field(request, "count"), 50);
        JsonArray page = new JsonArray();
        for (int i = notes.size() - 1 - Math.max(index, 0); i >= 0 && page.size() < count; i--) page.add(notes.get(i));
        JsonObject answer = answer(OK, page.size() == 0 ? "No notes yet." : "Success");
        answer.addProperty("Has_more", index + page.size() < notes.size() ? "Yes" : "No");
        answer.add("response_data", page);
        return answer;
    }

    /** delete_rp: removes the asking user's request rp_id. */
    private JsonElement delete(Multipart request) {
        JsonObject r = find(request);
        if (r == null) return answer(REFUSED, "Request not found.");
        synchronized (requests) {
            requests.get(text(r, "cityhash_id")).remove(r);
        }
        return answer(OK, "Your request has been deleted.");
    }

    /** The asking user's requests in the request's city, oldest first. */
    private List<JsonObject> mine(Multipart request) {
        String user = server.userOf(request);
        List<JsonObject> found = new ArrayList<>();
        synchronized (requests) {
            for (JsonObject r : requests.getOrDefault(CityServer.field(request, "city_id"), new ArrayList<>())) {
                if (user.equals(text(r, "user"))) found.add(r);
            }
        }
        return found;
    }

    private JsonObject find(Multipart request) {
        String id = CityServer.field(request, "rp_id");
        for (JsonObject r : mine(request)) {
            if (text(r, "id").equals(id)) return r;
        }
        return null;
    }

    private static JsonObject answer(String code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", code);
        o.addProperty("response_message", message);
        return o;
    }

    /** Copies request fields into the request record: pairs of (request field, record key). */
    private static void copy(Multipart request, JsonObject into, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) into.addProperty(pairs[i + 1], CityServer.field(request, pairs[i]));
    }

    /** The items of an array with their keys renamed: pairs of (sent key, stored key). */
    private static JsonArray rename(JsonElement items, String... pairs) {
        JsonArray out = new JsonArray();
        if (items == null || !items.isJsonArray()) return out;
        for (JsonElement item : items.getAsJsonArray()) {
            JsonObject in = item.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (int i = 0; i < pairs.length; i += 2) o.addProperty(pairs[i + 1], CityData.string(in.get(pairs[i])));
            out.add(o);
        }
        return out;
    }

    private static JsonObject object(Multipart request, String name) {
        JsonElement e = request.params.get(name);
        if (e != null && e.isJsonObject()) return e.getAsJsonObject();
        JsonObject parsed = e == null ? null : Multipart.asObject(CityData.string(e));
        return parsed == null ? new JsonObject() : parsed;
    }

    private static String yesNo(JsonObject o, String key) {
        return CityData.string(o.get(key)).equalsIgnoreCase("YES") ? "yes" : "no";
    }

    private static String text(JsonObject o, String key) {
        return CityData.string(o.get(key));
    }

    static int number(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
