package com.my.city.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;

/**
 * The business directory's calls: a check-in at a business (business_checkin, one POST_JSON part) and a rated message
 * to its manager (message_manager, a rating_details part and an optional photo zip). What arrives is kept in memory,
 * and each answer counts what the asking user has sent to that business so far.
 */
public final class Businesses {

    private final CityServer server;
    /** Every accepted check-in and message, in order of arrival. */
    private final List<JsonObject> checkIns = new ArrayList<>();
    private final List<JsonObject> messages = new ArrayList<>();

    Businesses(CityServer server) {
        this.server = server;
        server.add("business_checkin", this::checkIn);
        server.add("message_manager", this::messageManager);
    }

    /** The check-ins kept for one business of a city, oldest first. */
    public synchronized List<JsonObject> checkIns(String cityId, String businessId) {
        return of(checkIns, cityId, businessId);
    }

    /** The messages to the manager kept for one business of a city, oldest first. */
    public synchronized List<JsonObject> messages(String cityId, String businessId) {
        return of(messages, cityId, businessId);
    }

    /** POST business_checkin: needs a known business and the visitor's name or session. */
    private synchronized JsonElement checkIn(Multipart request) {
        JsonObject business = business(request);
        if (business == null) return answer(CityServer.failure("Unknown business " + CityServer.field(request, "business_id")));
        String user = server.userOf(request);
        if (user.startsWith("device:") && CityServer.field(request, "first_name").isEmpty()) {
            return answer(CityServer.failure("Please give your name to check in."));
        }
        JsonObject visit = record(request, user, "first_name", "last_name", "email_address", "phone_number");
        checkIns.add(visit);
        int count = count(checkIns, visit);
        return answer(message(CityServer.success(), "Checked in at " + CityData.string(business.get("business_name"))
                + ". Visits: " + count + "."));
    }

    /** POST message_manager: a rating (1 to 5) and notes for a known business, with the photos' zip when given. */
    private synchronized JsonElement messageManager(Multipart request) {
        JsonObject business = business(request);
        if (business == null) return answer(CityServer.failure("Unknown business " + CityServer.field(request, "business_id")));
        int rating;
        try {
            rating = Integer.parseInt(CityServer.field(request, "rating"));
        } catch (NumberFormatException e) {
            rating = 0;
        }
        if (rating < 1 || rating > 5) return answer(CityServer.failure("Please select rating."));
        if (CityServer.field(request, "notes").isEmpty()) return answer(CityServer.failure("Please enter your feedback."));
        JsonObject message = record(request, server.userOf(request), "rating", "notes", "first_name", "last_name",
                "email_address", "phone_number");
        byte[] photos = request.files.get("file_zip");
        message.addProperty("photos_zip_bytes", photos == null ? 0 : photos.length);
        messages.add(message);
        return answer(message(CityServer.success(), "Thank you. Your message was sent to the manager of "
                + CityData.string(business.get("business_name")) + " (" + count(messages, message) + " sent)."));
    }

    /** The business the request names, in the city it names; null when either is unknown. */
    private JsonObject business(Multipart request) {
        CityData city = server.city(CityServer.field(request, "city_id"));
        String id = CityServer.field(request, "business_id");
        return city == null || id.isEmpty() ? null : city.find("business", "business_id", id);
    }

    private static JsonObject record(Multipart request, String user, String... fields) {
        JsonObject record = new JsonObject();
        record.addProperty("city_id", CityServer.field(request, "city_id"));
        record.addProperty("business_id", CityServer.field(request, "business_id"));
        record.addProperty("user", user);
        for (String field : fields) record.addProperty(field, CityServer.field(request, field));
        record.addProperty("received", LocalDateTime.now().toString());
        return record;
    }

    /** How many kept records have the record's city, business and user. */
    private static int count(List<JsonObject> kept, JsonObject record) {
        int count = 0;
        for (JsonObject k : of(kept, CityData.string(record.get("city_id")), CityData.string(record.get("business_id")))) {
            if (k.get("user").equals(record.get("user"))) count++;
        }
        return count;
    }

    private static List<JsonObject> of(List<JsonObject> kept, String cityId, String businessId) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject k : kept) {
            if (CityData.string(k.get("city_id")).equals(cityId) && CityData.string(k.get("business_id")).equals(businessId)) {
                found.add(k.deepCopy());
            }
        }
        return found;
    }

    private static JsonObject message(JsonObject status, String text) {
        status.addProperty("response_message", text);
        return status;
    }

    /** The answer shape the business screens read: response_status {response_code, response_message}. */
    private static JsonObject answer(JsonObject status) {
        JsonObject answer = new JsonObject();
        answer.add("response_status", status);
        return answer;
    }
}
