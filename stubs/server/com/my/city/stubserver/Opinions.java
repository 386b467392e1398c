/*
 * Keeps each city's polls in memory, with their seed counts, per-user votes and comments, and
 * answers five calls that the constructor registers with the server. Seed polls are read once and
 * their values passed through CityData.resolve. Their comments take ids from the counter that also
 * numbers new comments and submitted polls. Seed like counts are stored apart, so each listing
 * adds one per stored vote to likes or dislikes. Every handler is synchronized on this object, so
 * requests reach the maps and lists one at a time. Listing drops polls whose date_end is before
 * today and pages the rest by index and count. Each reply goes through answer, which swaps {BASE}
 * for the server root.
 */
package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Opinion polls (API.md 6.11): the polls of each city from data/opinions.json and the ones users submit; each user's
 * vote (one per poll, voting again changes it) and the comments users post. Posting and reading comments follow the
 * city's show_opinion_post_comment / show_opinion_view_comment. Ended polls are no longer listed.
 */
final class Opinions {

    /** Comments an opinion carries in the list; the rest come from get_comments_opinion. */
    private static final int FIRST_COMMENTS = 3;

    private static final class Poll {
        final JsonObject fields;
        final int likes;
        final int dislikes;
        /** user -> "yes" or "no". */
        final Map<String, String> votes = new LinkedHashMap<>();
        /** Newest first. */
        final List<JsonObject> comments = new ArrayList<>();

        Poll(JsonObject fields, int likes, int dislikes) {
            this.fields = fields;
            this.likes = likes;
            this.dislikes = dislikes;
        }
    }

    private final CityServer server;
    /** city id -> polls in list order. */
    private final Map<String, List<Poll>> polls = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);

    Opinions(CityServer server) throws IOException {
        this.server = server;
        JsonObject seed = CityData.readJson(server.dataDir.resolve("opinions.json"));
        for (Map.Entry<String, JsonElement> city : seed.entrySet()) {
            List<Poll> list = new ArrayList<>();
            for (JsonElement e : city.getValue().getAsJsonArray()) {
                JsonObject fields = dates(e.getAsJsonObject());
                JsonArray comments = fields.remove("comments").getAsJsonArray();
                Poll poll = new Poll(fields, fields.remove("total_likes").getAsInt(), fields.remove("total_dislikes").getAsInt());
                for (JsonElement c : comments) {
                    JsonObject comment = c.getAsJsonObject();
                    comment.addProperty("id", ids.incrementAndGet());
                    comment.addProperty("ref_id", CityData.string(fields.get("id")));
                    comment.addProperty("ref_type", "opinion");
                    poll.comments.add(comment);
                }
                list.add(poll);
            }
            polls.put(city.getKey(), list);
        }
        server.add("get_opinions", this::list);
        server.add("get_comments_opinion", this::comments);
        server.add("add_likes_opinion", this::vote);
        server.add("add_comment_opinion", this::comment);
        server.add("submit_opinion", this::submit);
    }

    /** get_opinions: a page (index, count) of the city's open polls as the asking user sees them. */
    private synchronized JsonElement list(Multipart request) {
        String user = server.userOf(request);
        List<Poll> open = new ArrayList<>();
        for (Poll poll : pollsOf(CityServer.field(request, "city_id"))) {
            if (!LocalDate.parse(CityData.string(poll.fields.get("date_end"))).isBefore(LocalDate.now())) open.add(poll);
        }
        int index = number(request, "index", 0);
        int count = number(request, "count", 20);
        JsonArray page = new JsonArray();
        for (int i = index; i < Math.min(open.size(), index + count); i++) page.add(opinion(open.get(i), user));
        JsonObject data = new JsonObject();
        data.addProperty("has_more", index + count < open.size() ? "yes" : "no");
        data.add("opinion", page);
        return answer(data);
    }

    /** get_comments_opinion: a page (index, count) of one poll's comments, newest first. */
    private synchronized JsonElement comments(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        Poll poll = find(cityId, CityServer.field(request, "ref_id"));
        if (poll == null) return CityServer.failure("Unknown opinion " + CityServer.field(request, "ref_id") + ".");
        if (!allowed(cityId, "show_opinion_view_comment")) return CityServer.failure("Comments are not shown here.");
        int index = number(request, "index", 0);
        int count = number(request, "count", 15);
        JsonArray page = new JsonArray();
        for (int i = index; i < Math.min(poll.comments.size(), index + count); i++) page.add(poll.comments.get(i));
        JsonObject data = new JsonObject();
        data.addProperty("has_more", index + count < poll.comments.size() ? "yes" : "no");
        data.add("comments", page);
        return answer(data);
    }

    /** add_likes_opinion: the user's vote YES or NO on a poll; a later vote replaces the earlier one. */
    private synchronized JsonElement vote(Multipart request) {
        Poll poll = find(CityServer.field(request, "city_id"), CityServer.field(request, "ref_id"));
        if (poll == null) return CityServer.failure("Unknown opinion " + CityServer.field(request, "ref_id") + ".");
        String likes = CityServer.field(request, "likes");
        if (!likes.equalsIgnoreCase("YES") && !likes.equalsIgnoreCase("NO")) return CityServer.failure("Unknown vote " + likes + ".");
        String user = server.userOf(request);
        poll.votes.put(user, likes.toLowerCase());
        return updated(poll, user);
    }

    /** add_comment_opinion: a comment, with the user's vote when it says YES or NO. */
    private synchronized JsonElement comment(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        Poll poll = find(cityId, CityServer.field(request, "ref_id"));
        if (poll == null) return CityServer.failure("Unknown opinion " + CityServer.field(request, "ref_id") + ".");
        if (!allowed(cityId, "show_opinion_post_comment")) return CityServer.failure("Comments are turned off here.");
        String text = CityServer.field(request, "comment");
        if (text.isEmpty()) return CityServer.failure("Please add your comment.");
        String user = server.userOf(request);
        String likes = CityServer.field(request, "likes").toLowerCase();
        if (likes.equals("yes") || likes.equals("no")) {
            poll.votes.put(user, likes);
        } else {
            likes = "nothing";
        }
        String name = CityServer.field(request, "user_name");
        JsonObject comment = new JsonObject();
        comment.addProperty("id", ids.incrementAndGet());
        comment.addProperty("date_display", LocalDate.now().toString());
        comment.addProperty("ref_id", CityData.string(poll.fields.get("id")));
        comment.addProperty("ref_type", "opinion");
        comment.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        comment.addProperty("user_likes", likes);
        comment.addProperty("user_name", name.isEmpty() ? "Anonymous" : name);
        comment.addProperty("title", text);
        poll.comments.add(0, comment);
        return updated(poll, user);
    }

    /** submit_opinion: a poll of the user's own, listed with the city's until its end date. */
    private synchronized JsonElement submit(Multipart request) {
        for (String name : new String[]{"title", "description", "date_start", "date_end", "user_name"}) {
            if (CityServer.field(request, name).isEmpty()) return CityServer.failure("Please enter the " + name.replace('_', ' ') + ".");
        }
        try {
            if (LocalDate.parse(CityServer.field(request, "date_end")).isBefore(LocalDate.parse(CityServer.field(request, "date_start")))) {
                return CityServer.failure("The end date must be after the start date.");
            }
        } catch (DateTimeParseException e) {
            return CityServer.failure("Dates are written yyyy-MM-dd.");
        }
        List<Poll> list = polls.computeIfAbsent(CityServer.field(request, "city_id"), k -> new ArrayList<>());
        JsonObject fields = new JsonObject();
        fields.addProperty("id", String.valueOf(ids.incrementAndGet()));
        for (String name : new String[]{"title", "description", "date_start", "date_end", "user_name", "user_email", "reason_for_listing"}) {
            fields.addProperty(name, CityServer.field(request, name));
        }
        fields.addProperty("background_url", CityServer.field(request, "background_url"));
        fields.addProperty("background_thumb", CityServer.field(request, "background_url"));
        fields.addProperty("sort_order", String.valueOf(list.size() + 1));
        Poll poll = new Poll(fields, 0, 0);
        list.add(poll);
        return updated(poll, server.userOf(request));
    }

    // ---------------------------------------------------------------- helpers

    private List<Poll> pollsOf(String cityId) {
        return polls.getOrDefault(cityId, new ArrayList<>());
    }

    private Poll find(String cityId, String id) {
        for (Poll poll : pollsOf(cityId)) {
            if (CityData.string(poll.fields.get("id")).equals(id)) return poll;
        }
        return null;
    }

    /** A city_info switch that is "yes" unless the city says otherwise. */
    private boolean allowed(String cityId, String name) {
        CityData city = server.city(cityId);
        return city == null || !"no".equalsIgnoreCase(CityData.string(city.cityInfo().get(name)));
    }

    /** The poll as the user sees it: counts with every vote, the user's own vote and the newest comments. */
    private JsonObject opinion(Poll poll, String user) {
        JsonObject o = poll.fields.deepCopy();
        int likes = poll.likes;
        int dislikes = poll.dislikes;
        for (String vote : poll.votes.values()) {
            if (vote.equals("yes")) likes++;
            else dislikes++;
        }
        o.addProperty("total_likes", String.valueOf(likes));
        o.addProperty("total_dislikes", String.valueOf(dislikes));
        o.addProperty("user_like", poll.votes.getOrDefault(user, ""));
        o.addProperty("total_comments", String.valueOf(poll.comments.size()));
        o.addProperty("comments_has_more", poll.comments.size() > FIRST_COMMENTS ? "yes" : "no");
        o.addProperty("view_all_comments", "yes");
        JsonArray first = new JsonArray();
        for (int i = 0; i < Math.min(FIRST_COMMENTS, poll.comments.size()); i++) first.add(poll.comments.get(i));
        o.add("comments", first);
        return o;
    }

    private JsonElement updated(Poll poll, String user) {
        JsonArray list = new JsonArray();
        list.add(opinion(poll, user));
        JsonObject data = new JsonObject();
        data.add("opinion", list);
        return answer(data);
    }

    /** Success with the data, {BASE} made this server's address. */
    private JsonElement answer(JsonObject data) {
        JsonObject answer = CityServer.success();
        answer.add("response_data", JsonParser.parseString(data.toString().replace("{BASE}", server.root())));
        return answer;
    }

    /** The seed poll with its {DATE+n} / {EPOCH+n} placeholders (its comments' too) made today's dates. */
    private static JsonObject dates(JsonObject seed) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
            if (e.getValue().isJsonArray()) {
                JsonArray list = new JsonArray();
                for (JsonElement item : e.getValue().getAsJsonArray()) list.add(dates(item.getAsJsonObject()));
                out.add(e.getKey(), list);
            } else {
                JsonObject one = new JsonObject();
                one.add("v", e.getValue());
                out.add(e.getKey(), CityData.resolve(one, "{BASE}", "{HTTPS}").get("v"));
            }
        }
        return out;
    }

    private static int number(Multipart request, String name, int otherwise) {
        try {
            return Integer.parseInt(CityServer.field(request, name));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }
}
