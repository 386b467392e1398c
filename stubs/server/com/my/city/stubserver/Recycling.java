package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The recycling guide (API.md 6.12): the materials of each city from data/recycling.json (how to get rid of them, the
 * waste streams they go to and the drop-off depots of each stream), searched and paged; the names users suggest for
 * the guide; and, above the list, the next pickups at the user's waste addresses when the city's licence covers the
 * waste calendar.
 */
final class Recycling {

    /** Page size when the request names none (the app pages by 50). */
    private static final int PAGE = 50;

    private final CityServer server;
    private final Waste waste;
    private final JsonObject seed;
    /** city id -> suggested names, each {name, menu_id, user, date}. */
    private final Map<String, List<JsonObject>> suggestions = new LinkedHashMap<>();

    Recycling(CityServer server, Waste waste) throws IOException {
        this.server = server;
        this.waste = waste;
        seed = CityData.readJson(server.dataDir.resolve("recycling.json"));
        server.add("materialList", this::list);
        server.add("materialDetails", this::details);
        server.add("submitSuggestedmaterial", this::suggest);
    }

    /** materialList: a page of the materials whose title holds searchText, from index on, with the pickup header. */
    private JsonElement list(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        String search = CityServer.field(request, "searchText").toLowerCase(Locale.US);
        int index = number(request, "index", 0);
        int count = number(request, "count", PAGE);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject material : materials(cityId)) {
            if (CityData.string(material.get("material_title")).toLowerCase(Locale.US).contains(search)) found.add(material);
        }
        JsonArray page = new JsonArray();
        for (int i = index; i < Math.min(found.size(), index + count); i++) {
            JsonObject item = new JsonObject();
            for (String name : new String[]{"material_id", "material_title", "material_image"}) item.add(name, found.get(i).get(name));
            page.add(item);
        }
        JsonObject header = new JsonObject();
        JsonArray pickups = waste.nextPickups(cityId, server.userOf(request));
        header.addProperty("show_header", waste.licensed(cityId) ? "yes" : "no");
        header.addProperty("has_account_setup", pickups.isEmpty() ? "no" : "yes");
        header.add("next_pickup", pickups);
        JsonObject answer = CityServer.success();
        answer.add("response_data", page);
        answer.addProperty("has_more", index + count < found.size() ? "yes" : "no");
        answer.add("account_information", header);
        return answer;
    }

    /** materialDetails: everything about one material, its streams and their depots. */
    private JsonElement details(Multipart request) {
        String id = CityServer.field(request, "material_id");
        for (JsonObject material : materials(CityServer.field(request, "city_id"))) {
            if (CityData.string(material.get("material_id")).equals(id)) {
                JsonArray data = new JsonArray();
                data.add(material);
                JsonObject answer = CityServer.success();
                answer.add("response_data", data);
                return answer;
            }
        }
        return CityServer.failure("Unknown material " + id + ".");
    }

    /** submitSuggestedmaterial: keeps a name the guide does not have yet. */
    private synchronized JsonElement suggest(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        String name = CityServer.field(request, "searchText");
        if (name.isEmpty()) return CityServer.failure("Please enter the name of the material.");
        for (JsonObject material : materials(cityId)) {
            if (CityData.string(material.get("material_title")).equalsIgnoreCase(name)) {
                return CityServer.failure(name + " is already in the guide.");
            }
        }
        JsonObject suggestion = new JsonObject();
        suggestion.addProperty("name", name);
        suggestion.addProperty("menu_id", CityServer.field(request, "menu_id"));
        suggestion.addProperty("user", server.userOf(request));
        suggestion.addProperty("date", LocalDate.now().toString());
        suggestions.computeIfAbsent(cityId, k -> new ArrayList<>()).add(suggestion);
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "Thank you! We will look into adding " + name + " to the guide.");
        return answer;
    }

    /** The city's materials, with {BASE} made this server's address. */
    private List<JsonObject> materials(String cityId) {
        List<JsonObject> list = new ArrayList<>();
        JsonObject city = seed.getAsJsonObject(cityId);
        if (city == null) return list;
        for (JsonElement material : city.getAsJsonArray("materials")) {
            list.add(JsonParser.parseString(material.toString().replace("{BASE}", server.root())).getAsJsonObject());
        }
        return list;
    }

    private static int number(Multipart request, String name, int otherwise) {
        try {
            return Integer.parseInt(CityServer.field(request, name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
