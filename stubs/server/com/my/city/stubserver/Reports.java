/*
 * Serves a city's issue-report endpoints from an in-memory map of city id to issue lists; the
 * constructor seeds that map from reports.json and registers every handler with the server. Each
 * issue is one JsonObject, and its keys that start with "_" hold server-side state: owner,
 * sharing, menu, status key, replay stamp, rating and removal. detail drops those keys when it
 * builds an answer. New reports and notes go through newIssue, typeBlocks and keepPhotos. A report
 * sent again with the same user and timestamp, or a note sent again with the same
 * offline_timestamp, returns the stored entry instead of adding a new one. Ids come from an
 * AtomicLong that is raised to the largest seeded id, and access to the lists synchronizes on this
 * instance.
 */
package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Report an issue (API.md 6.3): the issues of each city, kept in memory, seeded from data/reports.json. An issue is
 * kept in the shape get_issue_detail_citizen answers (ResponseParser.parseIssues_Object) plus who sent it ("_owner"),
 * whether it is public ("_share"), its menu and the app's own timestamp of the report; the public list, the map, the
 * nearby issues and the details are answered from them.
 */
final class Reports {

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("MM/dd/yyyy hh:mm a");
    /** How near (metres) an open issue of the same type must be to count as a duplicate. */
    private static final double DUPLICATE_METRES = 150;
    /** How far (metres) from the map centre reported_issues_map looks. */
    private static final double MAP_METRES = 25000;
    /** Reports per myissues page. */
    private static final int PAGE = 10;

    private final CityServer server;
    /** status key -> {label, color "#rrggbb", rgb "r,g,b"}. */
    private final JsonObject statuses;
    /** city id -> its issues, oldest first. */
    private final Map<String, List<JsonObject>> issues = new HashMap<>();
    private final AtomicLong ids = new AtomicLong(5000);

    Reports(CityServer server) throws IOException {
        this.server = server;
        JsonObject seed = CityData.readJson(server.dataDir.resolve("reports.json"));
        statuses = seed.getAsJsonObject("statuses");
        long now = System.currentTimeMillis() / 1000;
        for (Map.Entry<String, JsonElement> city : seed.getAsJsonObject("issues").entrySet()) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonElement e : city.getValue().getAsJsonArray()) {
                JsonObject s = e.getAsJsonObject();
                long id = s.get("id").getAsLong();
                ids.set(Math.max(ids.get(), id));
                JsonObject issue = newIssue(id, text(s, "type"), text(s, "name"), text(s, "cat_id"), text(s, "subtype"),
                        text(s, "description"), text(s, "address"), number(text(s, "lat"), text(s, "lng")),
                        now - s.get("days_ago").getAsLong() * 86400, text(s, "owner"), text(s, "menu_id"));
                JsonArray history = new JsonArray();
                for (JsonElement h : s.getAsJsonArray("history")) {
                    JsonObject step = h.getAsJsonObject();
                    long when = now - step.get("days_ago").getAsLong() * 86400;
                    setStatus(issue, text(step, "status"));
                    history.add(historyEntry(text(issue, "status"), text(step, "details"), text(step, "staff"), when, history.size() + 1));
                    issue.addProperty("timestamp", when);
                }
                issue.add("history_object", history);
                issue.add("issue_image", s.getAsJsonArray("images"));
                issue.addProperty("light_pole_number", text(s, "pole"));
                issue.addProperty("_share", text(s, "share"));
                issue.addProperty("new_update_count", number(s.get("unread")));
                list.add(issue);
            }
            issues.put(city.getKey(), list);
        }
        server.add("report_an_issue", this::reportAnIssue);
        server.add("check_duplicate_issue", this::checkDuplicate);
        server.add("searchNearestIssue", this::nearestIssues);
        server.add("reported_issues_list", this::publicList);
        server.add("reported_issues_map", this::publicMap);
        server.add("reported_issue_detail", this::publicDetail);
        server.add("myissues", this::myIssues);
        server.add("get_issue_detail_citizen", this::myIssueDetail);
        server.add("add_comments_citizen", this::addNote);
        server.add("read_history_timeline", this::readHistory);
        server.add("delete_report_from_device", this::removeFromDevice);
        server.add("rai_report_rating", this::rate);
    }

    // ---------------------------------------------------------------- endpoints

    /**
     * report_an_issue: issue_details (merged into the fields) and the photos of the file_zip part. Refuses a report
     * without a known category, or without a location where the category needs one (not for a valet city). The same
     * report sent again (same user and timestamp, as offline replays do) is kept once.
     */
    private JsonElement reportAnIssue(Multipart request) throws IOException {
        String cityId = CityServer.field(request, "city_id");
        CityData city = server.city(cityId);
        if (city == null) return status(0, "Unknown city " + cityId);
        JsonObject category = row(city, "rai_category", "server_id", CityServer.field(request, "issue_cat_id"));
        if (category == null) category = row(city, "rai_category", "cat_id", CityServer.field(request, "type_id"));
        if (category == null) return status(0, "Please choose the kind of issue you are reporting.");
        String type = CityServer.field(request, "type");
        boolean valet = "yes".equalsIgnoreCase(cityInfo(city).get("is_valet").getAsString());
        double[] point = point(request);
        String address = CityServer.field(request, "address");
        boolean located = point != null || !address.isEmpty() && !address.equalsIgnoreCase("valet");
        boolean needsLocation = "yes".equalsIgnoreCase(CityData.string(category.get("location_required")))
                || type.equalsIgnoreCase("Light Pole Issue Report");
        if (needsLocation && !located && !valet) return status(0, "Please give the location of the issue.");
        String user = server.userOf(request);
        String stamp = CityServer.field(request, "timestamp");
        synchronized (this) {
            for (JsonObject old : cityIssues(cityId)) {
                if (user.equals(text(old, "_owner")) && !stamp.isEmpty() && stamp.equals(text(old, "_timestamp"))) {
                    return accepted(category, old);
                }
            }
        }
        long id = ids.incrementAndGet();
        long now = System.currentTimeMillis() / 1000;
        JsonObject issue = newIssue(id, type, category.get("name").getAsString(), category.get("cat_id").getAsString(),
                CityServer.field(request, "subtype"), CityServer.field(request, "notes"), address, point, now, user,
                CityServer.field(request, "menu_id"));
        issue.addProperty("reporter_firstname", CityServer.field(request, "first_name"));
        issue.addProperty("reporter_lastname", CityServer.field(request, "last_name"));
        issue.addProperty("reporter_email", CityServer.field(request, "email"));
        issue.addProperty("reporter_phone", CityServer.field(request, "phone"));
        details(request, issue.getAsJsonObject("details"));
        typeBlocks(request, issue);
        issue.getAsJsonArray("history_object").add(historyEntry("Open",
                "Report received" + (address.isEmpty() ? "" : " at " + address) + ".", "", now, 1));
        issue.add("issue_image", keepPhotos(request, cityId, id));
        issue.addProperty("_share", "private".equalsIgnoreCase(CityServer.field(request, "share_options")) ? "private" : "public");
        issue.addProperty("_timestamp", stamp);
        synchronized (this) {
            cityIssues(cityId).add(issue);
        }
        return accepted(category, issue);
    }

    /**
     * check_duplicate_issue: with the category's (or a chosen sub type's) prevent_duplicate_issue at "1" (warn) or
     * "2" (block), an open issue of the same category near the point is a duplicate; allow_duplicate "0" otherwise.
     */
    private JsonElement checkDuplicate(Multipart request) {
        CityData city = server.city(CityServer.field(request, "city_id"));
        if (city == null) return CityServer.failure("Unknown city " + CityServer.field(request, "city_id"));
        String catId = CityServer.field(request, "type");
        JsonObject category = row(city, "rai_category", "cat_id", catId);
        if (category == null) return CityServer.failure("Unknown issue type " + catId);
        int setting = number(category.get("prevent_duplicate_issue"));
        for (String sub : CityServer.field(request, "subtype").split(",")) {
            JsonObject subcategory = row(city, "rai_subcategory", "subCat_id", sub.trim());
            if (subcategory != null) setting = Math.max(setting, number(subcategory.get("prevent_duplicate_issue")));
        }
        double[] point = number(CityServer.field(request, "latitude"), CityServer.field(request, "longitude"));
        JsonObject found = null;
        if ((setting == 1 || setting == 2) && point != null) {
            synchronized (this) {
                for (JsonObject issue : cityIssues(city.cityId)) {
                    double[] at = number(text(issue, "latitude"), text(issue, "longitude"));
                    if (catId.equals(text(issue, "issue_type_id")) && !"closed".equals(text(issue, "_status"))
                            && at != null && metres(point, at) <= DUPLICATE_METRES) {
                        found = issue;
                    }
                }
            }
        }
        JsonObject answer = CityServer.success();
        JsonObject data = new JsonObject();
        data.addProperty("allow_duplicate", found == null ? "0" : String.valueOf(setting));
        answer.add("response_data", data);
        if (found != null) {
            answer.addProperty("response_message", "A " + category.get("name").getAsString() + " issue was already reported near "
                    + (text(found, "address").isEmpty() ? "this spot" : text(found, "address")) + " on "
                    + DAY.format(Instant.ofEpochSecond(found.get("added_on").getAsLong()).atZone(ZoneId.systemDefault())) + "."
                    + (setting == 2 ? " It is being handled, so it cannot be reported again." : " Do you still want to report it?"));
        }
        return answer;
    }

    /** searchNearestIssue: the city's public issues of the given type (issue_type_id, the category's server id). */
    private JsonElement nearestIssues(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        CityData city = server.city(cityId);
        JsonObject status = new JsonObject();
        if (city == null) return CityServer.failure("Unknown city " + cityId);
        JsonObject category = row(city, "rai_category", "server_id", CityServer.field(request, "issue_type_id"));
        JsonArray list = new JsonArray();
        for (JsonObject issue : visible(cityId, request, false)) {
            if (category != null && category.get("cat_id").getAsString().equals(text(issue, "issue_type_id"))) {
                list.add(reportedIssue(issue));
            }
        }
        status.addProperty("response_code", 1);
        status.addProperty("response_message", "Success");
        status.add("response_data", list);
        JsonObject answer = new JsonObject();
        answer.add("response_status", status);
        return answer;
    }

    /**
     * reported_issues_list: the public issues of the menu, newest first, filtered by FilterOptions (status labels or
     * "all", issue type names), paged by index and limit. response_code 0 is success here.
     */
    private JsonElement publicList(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        if (server.city(cityId) == null) return status(1, "Unknown city " + cityId);
        List<JsonObject> found = visible(cityId, request, true);
        int index = (int) Math.max(0, number(request.params.get("index")));
        int limit = number(request.params.get("limit"));
        if (limit <= 0) limit = 50;
        JsonArray page = new JsonArray();
        for (int i = index; i < Math.min(found.size(), index + limit); i++) page.add(reportedIssue(found.get(i)));
        JsonObject answer = status(0, "Success");
        JsonObject status = answer.getAsJsonObject("response_status");
        status.addProperty("has_more", index + limit < found.size() ? "yes" : "no");
        status.add("response_data", page);
        JsonObject labels = new JsonObject();
        JsonObject colors = new JsonObject();
        for (Map.Entry<String, JsonElement> s : statuses.entrySet()) {
            labels.addProperty(s.getKey(), s.getValue().getAsJsonObject().get("label").getAsString());
            colors.addProperty(s.getKey(), s.getValue().getAsJsonObject().get("color").getAsString());
        }
        status.add("status", labels);
        status.add("status_color", colors);
        List<String> types = new ArrayList<>();
        for (JsonObject category : server.city(cityId).rows("rai_category")) {
            if (category.get("menu_id").getAsString().equals(CityServer.field(request, "menu_id"))
                    && "public".equalsIgnoreCase(category.get("issue_access").getAsString())) {
                types.add(category.get("cat_id").getAsString());
            }
        }
        status.addProperty("filtered_issue_type_ids", String.join("|", types));
        return answer;
    }

    /** reported_issues_map: the public issues of the menu around lat/lng, filtered as the list is. */
    private JsonElement publicMap(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        if (server.city(cityId) == null) return status(1, "Unknown city " + cityId);
        double[] centre = number(CityServer.field(request, "lat"), CityServer.field(request, "lng"));
        JsonArray list = new JsonArray();
        for (JsonObject issue : visible(cityId, request, true)) {
            double[] at = number(text(issue, "latitude"), text(issue, "longitude"));
            if (centre == null || at != null && metres(centre, at) <= MAP_METRES) list.add(reportedIssue(issue));
        }
        JsonObject answer = status(0, "Success");
        answer.getAsJsonObject("response_status").addProperty("has_more", "no");
        answer.getAsJsonObject("response_status").add("response_data", list);
        return answer;
    }

    /** reported_issue_detail: a public issue, or one of the asking user's, in full; issues [] for any other. */
    private JsonElement publicDetail(Multipart request) {
        JsonObject answer = CityServer.success();
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject issue = issue(CityServer.field(request, "city_id"), CityServer.field(request, "issue_id"));
        if (issue != null && ("public".equals(text(issue, "_share")) || server.userOf(request).equals(text(issue, "_owner")))) {
            list.add(detail(issue));
        }
        data.add("issues", list);
        answer.add("response_data", data);
        return answer;
    }

    /**
     * myissues: the asking user's reports (not removed from the device), newest first, a page of PAGE from start;
     * has_more "1"/"0", the server time as timestamp. Each item is the report's detail plus the list's own fields.
     */
    private JsonElement myIssues(Multipart request) {
        List<JsonObject> mine = new ArrayList<>();
        String user = server.userOf(request);
        synchronized (this) {
            for (JsonObject issue : cityIssues(CityServer.field(request, "city_id"))) {
                if (user.equals(text(issue, "_owner")) && !issue.has("_removed")) mine.add(issue);
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject i) -> i.get("added_on").getAsLong()).reversed());
        int start = (int) Math.max(0, number(request.params.get("start")));
        JsonArray page = new JsonArray();
        for (int i = start; i < Math.min(mine.size(), start + PAGE); i++) {
            JsonObject issue = mine.get(i);
            JsonObject item = detail(issue);
            item.addProperty("issue_type", text(issue, "header"));
            item.addProperty("category", text(issue, "header"));
            item.addProperty("subcategory", text(issue, "subtype"));
            item.addProperty("last_action_date", DAY.format(Instant.ofEpochSecond(issue.get("timestamp").getAsLong()).atZone(ZoneId.systemDefault())));
            item.addProperty("updated_timestamp", issue.get("timestamp").getAsLong());
            item.addProperty("url", "");
            item.addProperty("thirdparty", "no");
            item.addProperty("rating", issue.has("_rating") ? issue.get("_rating").getAsInt() : 0);
            page.add(item);
        }
        JsonObject answer = CityServer.success();
        answer.add("my_issues", page);
        answer.addProperty("has_more", start + PAGE < mine.size() ? "1" : "0");
        answer.addProperty("timestamp", System.currentTimeMillis() / 1000);
        return answer;
    }

    /** get_issue_detail_citizen: one of the asking user's reports in full; issues [] for any other. */
    private JsonElement myIssueDetail(Multipart request) {
        JsonObject answer = CityServer.success();
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        JsonObject issue = mine(request, "issue_id");
        if (issue != null) list.add(detail(issue));
        data.add("issues", list);
        answer.add("response_data", data);
        return answer;
    }

    /**
     * add_comments_citizen: the reporter's note and photos (file_zip) go into the report's history; response_data[0]
     * is the report. A note sent again with the same offline_timestamp is kept once. The app sends no device here, so
     * only a session key that names another user is refused.
     */
    private JsonElement addNote(Multipart request) throws IOException {
        String cityId = CityServer.field(request, "city_id");
        JsonObject issue = issue(cityId, CityServer.field(request, "issue_id"));
        String user = server.userOf(request);
        if (issue == null || !user.startsWith("device:") && !user.equals(text(issue, "_owner"))) {
            return CityServer.failure("You cannot add a note to this report.");
        }
        String stamp = CityServer.field(request, "offline_timestamp");
        synchronized (this) {
            JsonArray history = issue.getAsJsonArray("history_object");
            boolean sent = false;
            for (JsonElement h : history) sent |= !stamp.isEmpty() && stamp.equals(text(h.getAsJsonObject(), "_stamp"));
            if (!sent) {
                JsonArray photos = keepPhotos(request, cityId, issue.get("id").getAsLong());
                List<String> urls = new ArrayList<>();
                for (JsonElement photo : photos) {
                    issue.getAsJsonArray("issue_image").add(photo);
                    urls.add(server.root() + "files/" + photo.getAsString());
                }
                long now = System.currentTimeMillis() / 1000;
                String reporter = (text(issue, "reporter_firstname") + " " + text(issue, "reporter_lastname")).trim();
                String note = CityServer.field(request, "notes");
                if (note.isEmpty()) note = urls.size() == 1 ? "1 photo added." : urls.size() + " photos added.";
                JsonObject entry = historyEntry("Note", note, reporter, now, history.size() + 1);
                entry.addProperty("staff_upload", String.join(";", urls));
                entry.addProperty("_stamp", stamp);
                history.add(entry);
                issue.addProperty("timestamp", now);
            }
        }
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "Your note was added successfully.");
        JsonArray data = new JsonArray();
        data.add(detail(issue));
        answer.add("response_data", data);
        return answer;
    }

    /** read_history_timeline: the reporter has seen the report's updates; its badge count goes to 0. */
    private JsonElement readHistory(Multipart request) {
        JsonObject issue = mine(request, "issue_id");
        if (issue == null) return CityServer.failure("Unknown report.");
        synchronized (this) {
            issue.addProperty("new_update_count", 0);
            issue.addProperty("last_visited_timestamp", System.currentTimeMillis() / 1000);
        }
        return CityServer.success();
    }

    /** delete_report_from_device: the report (by city_report_id) leaves the user's list; the city keeps it. */
    private JsonElement removeFromDevice(Multipart request) {
        JsonObject issue = mine(request, "issue_id");
        if (issue == null) return CityServer.failure("Unknown report.");
        synchronized (this) {
            issue.addProperty("_removed", true);
        }
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "The report was removed from this device.");
        return answer;
    }

    /** rai_report_rating: the reporter's 1-5 rating (rating_details) and note on their report. */
    private JsonElement rate(Multipart request) throws IOException {
        JsonObject issue = mine(request, "report_id");
        int rating = number(request.params.get("rating"));
        if (issue == null) return status(0, "You can rate only your own reports.");
        if (rating < 1 || rating > 5) return status(0, "Please choose a rating.");
        synchronized (this) {
            issue.addProperty("_rating", rating);
            issue.addProperty("_rating_note", CityServer.field(request, "notes"));
            issue.add("_rating_photos", keepPhotos(request, CityServer.field(request, "city_id"), issue.get("id").getAsLong()));
        }
        return status(1, "Thank you for rating this report.");
    }

    /** The asking user's report named by the field (its id, which is also its city_report_id), or null. */
    private synchronized JsonObject mine(Multipart request, String field) {
        JsonObject issue = issue(CityServer.field(request, "city_id"), CityServer.field(request, field));
        return issue != null && server.userOf(request).equals(text(issue, "_owner")) ? issue : null;
    }

    // ---------------------------------------------------------------- the issues

    private synchronized List<JsonObject> cityIssues(String cityId) {
        return issues.computeIfAbsent(cityId, k -> new ArrayList<>());
    }

    synchronized JsonObject issue(String cityId, String id) {
        for (JsonObject issue : cityIssues(cityId)) {
            if (text(issue, "id").equals(id)) return issue;
        }
        return null;
    }

    /**
     * The public issues of the request's menu (when it names one), newest first; with filters, only those whose status
     * label and issue type name FilterOptions lists.
     */
    private synchronized List<JsonObject> visible(String cityId, Multipart request, boolean filters) {
        String menuId = CityServer.field(request, "menu_id");
        List<String> states = csv(CityServer.field(request, "status"));
        List<String> types = csv(CityServer.field(request, "issue_type"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject issue : cityIssues(cityId)) {
            if (!"public".equals(text(issue, "_share"))) continue;
            if (!menuId.isEmpty() && !menuId.equals(text(issue, "_menu_id"))) continue;
            if (filters && !states.isEmpty() && !states.contains("all") && !states.contains(text(issue, "status").toLowerCase())) continue;
            if (filters && !types.isEmpty() && !types.contains(text(issue, "header").toLowerCase())) continue;
            list.add(issue);
        }
        list.sort(Comparator.comparingLong((JsonObject i) -> i.get("added_on").getAsLong()).reversed());
        return list;
    }

    /** The issue as get_issue_detail_citizen and reported_issue_detail give it: stored fields, photo URLs, no "_" fields. */
    JsonObject detail(JsonObject issue) {
        JsonObject out = new JsonObject();
        for (Map.Entry<String, JsonElement> e : issue.entrySet()) {
            if (!e.getKey().startsWith("_")) out.add(e.getKey(), e.getValue().deepCopy());
        }
        for (JsonElement h : out.getAsJsonArray("history_object")) h.getAsJsonObject().remove("_stamp");
        JsonArray images = new JsonArray();
        for (JsonElement image : issue.getAsJsonArray("issue_image")) images.add(server.root() + "files/" + image.getAsString());
        out.add("issue_image", images);
        return out;
    }

    /** The issue as the public list, the map and the nearby pins give it (ResponseParser.parse_ReportedIssue). */
    private JsonObject reportedIssue(JsonObject issue) {
        JsonObject d = detail(issue);
        JsonObject out = new JsonObject();
        out.addProperty("report_id", text(issue, "id"));
        out.addProperty("rai_department_id", text(issue, "department_id"));
        out.addProperty("issue_type", text(issue, "rai_issue_type"));
        out.addProperty("issue_type_id", text(issue, "issue_type_id"));
        out.addProperty("issue_name", text(issue, "header"));
        out.addProperty("subtype", text(issue, "subtype"));
        out.addProperty("issue_description", text(issue, "description"));
        out.addProperty("issue_status", text(issue, "status"));
        out.addProperty("issue_status_colorcode", text(issue, "statuscolorcode"));
        out.addProperty("issue_submitted_date", issue.get("added_on").getAsLong());
        out.addProperty("issue_lastupdated_date", issue.get("timestamp").getAsLong());
        double[] at = number(text(issue, "latitude"), text(issue, "longitude"));
        out.addProperty("issue_latitude", at == null ? 0 : at[0]);
        out.addProperty("issue_longitude", at == null ? 0 : at[1]);
        out.addProperty("issue_address", text(issue, "address"));
        for (String key : new String[]{"light_pole_number", "cross_street", "plate", "make", "model", "color", "permit_type",
                "permit_no", "inspection_code", "inspection_time"}) {
            out.addProperty(key, text(issue, key));
        }
        out.add("issue_image", d.get("issue_image"));
        JsonArray comments = new JsonArray();
        for (JsonElement h : issue.getAsJsonArray("history_object")) {
            JsonObject entry = h.getAsJsonObject();
            if (!"yes".equals(text(entry, "share_citizen"))) continue;
            JsonObject comment = new JsonObject();
            comment.addProperty("report_id", text(issue, "id"));
            comment.addProperty("staff_name", text(entry, "staff_name"));
            comment.addProperty("action", text(entry, "title"));
            comment.addProperty("details", text(entry, "details"));
            comment.addProperty("show_on_app", "yes");
            comment.addProperty("staff_upload", text(entry, "staff_upload"));
            comments.add(comment);
        }
        out.add("comment", comments);
        for (String key : new String[]{"commend_info", "crime_info", "form_data", "car_details"}) {
            if (d.has(key)) out.add(key, d.get(key));
        }
        return out;
    }

    /** Sets the status by key: its label, "r,g,b" colour and the key itself ("_status"). */
    void setStatus(JsonObject issue, String key) {
        JsonObject s = statuses.getAsJsonObject(key);
        issue.addProperty("status", s.get("label").getAsString());
        issue.addProperty("statuscolorcode", s.get("rgb").getAsString());
        issue.addProperty("_status", key);
    }

    static JsonObject historyEntry(String title, String details, String staff, long when, int order) {
        JsonObject entry = new JsonObject();
        entry.addProperty("title", title);
        entry.addProperty("details", details);
        entry.addProperty("staff_name", staff);
        entry.addProperty("share_citizen", "yes");
        entry.addProperty("sort_order", order);
        entry.addProperty("open_url_in_external", "no");
        entry.addProperty("staff_upload", "");
        stamp(entry, when);
        return entry;
    }

    private static void stamp(JsonObject entry, long when) {
        entry.addProperty("timestamp", when);
        entry.addProperty("dateofupdate", DAY.format(Instant.ofEpochSecond(when).atZone(ZoneId.systemDefault())));
    }

    /** A new issue, status Open, with the rows of its detail page and empty type blocks. */
    private JsonObject newIssue(long id, String type, String name, String catId, String subtype, String description,
                                String address, double[] point, long when, String owner, String menuId) {
        JsonObject issue = new JsonObject();
        issue.addProperty("id", String.valueOf(id));
        issue.addProperty("city_report_id", String.valueOf(id));
        issue.addProperty("number", String.valueOf(id));
        issue.addProperty("display_wo", "WO-" + id);
        issue.addProperty("type", name);
        issue.addProperty("rai_issue_type", type);
        issue.addProperty("header", name);
        issue.addProperty("issue_type_id", catId);
        issue.addProperty("subtype", subtype);
        issue.addProperty("sub_type", subtype);
        issue.addProperty("description", description);
        issue.addProperty("address", address);
        issue.addProperty("latitude", point == null ? "" : String.valueOf(point[0]));
        issue.addProperty("longitude", point == null ? "" : String.valueOf(point[1]));
        issue.addProperty("department_id", "");
        issue.addProperty("default_status", "Open");
        setStatus(issue, "open");
        issue.addProperty("added_on", when);
        issue.addProperty("timestamp", when);
        issue.addProperty("citizen_allow_to_send_note", "1");
        issue.addProperty("new_update_count", 0);
        issue.addProperty("last_visited_timestamp", when);
        JsonObject details = new JsonObject();
        details.addProperty("Issue Type", name);
        if (!subtype.isEmpty()) details.addProperty("Sub Type", subtype);
        issue.add("details", details);
        for (String key : new String[]{"light_pole_number", "cross_street", "plate", "make", "model", "color",
                "inspection_time", "permit_no", "permit_type", "inspection_code"}) {
            issue.addProperty(key, "");
        }
        JsonObject crime = new JsonObject();
        for (String key : new String[]{"victim_info", "offender_info", "witness_info"}) crime.add(key, new JsonArray());
        issue.add("crime_info", crime);
        for (String key : new String[]{"commend_info", "car_details", "form_data", "history_object", "issue_image"}) {
            issue.add(key, new JsonArray());
        }
        issue.addProperty("_owner", owner);
        issue.addProperty("_menu_id", menuId);
        issue.addProperty("_share", "public");
        return issue;
    }

    /** The form's answers and the contact the report names, as rows of the detail page. */
    private static void details(Multipart request, JsonObject details) {
        JsonElement form = request.params.get("form_data");
        if (form != null && form.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : form.getAsJsonObject().entrySet()) details.addProperty(e.getKey(), CityData.string(e.getValue()));
        }
        JsonElement contact = request.params.get("report_contact_info");
        if (contact != null && contact.isJsonObject()) {
            JsonObject c = contact.getAsJsonObject();
            details.addProperty("Contact", (text(c, "firstName") + " " + text(c, "lastName")).trim() + " " + text(c, "email") + " " + text(c, "phoneNumber"));
        }
    }

    /** The category type's own blocks: pole number, inspection, vehicles, crime people, commended officers, form. */
    private static void typeBlocks(Multipart request, JsonObject issue) {
        JsonObject p = request.params;
        JsonObject details = issue.getAsJsonObject("details");
        JsonObject pole = object(p.get("light_pole_info"));
        issue.addProperty("light_pole_number", text(pole, "pole_number"));
        if (!text(pole, "pole_number").isEmpty()) details.addProperty("Pole Number", text(pole, "pole_number"));
        JsonObject inspection = object(p.get("inspection_info"));
        String[][] inspectionFields = {{"permit_no", "permitno", "Permit Number"}, {"permit_type", "permitType", "Permit Type"},
                {"inspection_code", "inspectionCode", "Inspection Code"}, {"inspection_time", "TimeString", "Inspection Time"}};
        for (String[] f : inspectionFields) {
            issue.addProperty(f[0], text(inspection, f[1]));
            if (!text(inspection, f[1]).isEmpty()) details.addProperty(f[2], text(inspection, f[1]));
        }
        if (!text(inspection, "ContactNameOnsite").isEmpty()) {
            details.addProperty("Onsite Contact", text(inspection, "ContactNameOnsite") + " " + text(inspection, "ContactPhoneOnsite"));
        }
        JsonArray cars = new JsonArray();
        JsonElement carInfo = p.get("car_info");
        if (carInfo != null && carInfo.isJsonArray()) {
            for (JsonElement c : carInfo.getAsJsonArray()) {
                JsonObject car = object(c);
                JsonObject out = new JsonObject();
                for (String key : new String[]{"color", "make", "model"}) out.addProperty(key, text(car, key));
                cars.add(out);
                if (cars.size() == 1) {
                    issue.addProperty("plate", text(car, "plate_number"));
                    for (String key : new String[]{"color", "make", "model"}) issue.addProperty(key, text(car, key));
                    details.addProperty("Vehicle", (text(car, "plate_number") + " " + text(car, "color") + " " + text(car, "make") + " " + text(car, "model")).trim());
                }
            }
        }
        issue.add("car_details", cars);
        JsonObject crime = object(p.get("crimeInfo"));
        JsonObject crimeInfo = new JsonObject();
        String[][] people = {{"offenderInfo", "offender_info", "offender"}, {"victimInfo", "victim_info", "victim"}, {"witnessInfo", "witness_info", "witness"}};
        for (String[] kind : people) {
            JsonArray list = new JsonArray();
            JsonElement given = crime.get(kind[0]);
            if (given != null && given.isJsonArray()) {
                for (JsonElement g : given.getAsJsonArray()) {
                    JsonObject person = object(g);
                    JsonObject out = new JsonObject();
                    out.addProperty(kind[2] + "_fname", text(person, "fNameValue"));
                    out.addProperty(kind[2] + "_lname", text(person, "lNameValue"));
                    out.addProperty(kind[2] + "_email", text(person, "emailValue"));
                    out.addProperty(kind[2].equals("victim") ? "victim_info" : kind[2] + "_phone", text(person, "phoneValue"));
                    list.add(out);
                }
            }
            crimeInfo.add(kind[1], list);
        }
        issue.add("crime_info", crimeInfo);
        JsonArray commends = new JsonArray();
        JsonElement commend = object(p.get("commendOfficer")).get("commend");
        if (commend != null && commend.isJsonArray()) {
            for (JsonElement c : commend.getAsJsonArray()) {
                JsonObject officer = object(c);
                JsonObject out = new JsonObject();
                out.addProperty("report_id", text(issue, "id"));
                out.addProperty("fname", text(officer, "fNameValue"));
                out.addProperty("lname", text(officer, "lNameValue"));
                out.addProperty("email", text(officer, "emailValue"));
                out.addProperty("phone", text(officer, "phoneValue"));
                commends.add(out);
            }
        }
        issue.add("commend_info", commends);
        JsonArray formData = new JsonArray();
        JsonElement form = p.get("new_form_data");
        if (form != null && form.isJsonArray() && form.getAsJsonArray().size() > 0) {
            JsonObject row = new JsonObject();
            row.addProperty("report_id", text(issue, "id"));
            row.addProperty("json_string", form.toString());
            formData.add(row);
        }
        issue.add("form_data", formData);
    }

    /** Keeps the photos of the request's zip part; returns their paths under files/. */
    JsonArray keepPhotos(Multipart request, String cityId, long id) throws IOException {
        JsonArray paths = new JsonArray();
        byte[] zip = request.files.get("file_zip");
        if (zip == null) return paths;
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            ZipEntry entry;
            while ((entry = in.getNextEntry()) != null) {
                if (entry.isDirectory()) continue;
                String name = entry.getName().replaceAll(".*[/\\\\]", "");
                String path = "uploads/" + cityId + "/" + id + "/" + name;
                server.uploads.put(path, in.readAllBytes());
                paths.add(path);
            }
        }
        return paths;
    }

    // ---------------------------------------------------------------- helpers

    /** response_status {response_code, response_message}. */
    static JsonObject status(int code, String message) {
        JsonObject status = new JsonObject();
        status.addProperty("response_code", code);
        status.addProperty("response_message", message);
        JsonObject answer = new JsonObject();
        answer.add("response_status", status);
        return answer;
    }

    private static JsonObject accepted(JsonObject category, JsonObject issue) {
        JsonObject answer = status(1, category.get("autoresponse_text").getAsString());
        answer.getAsJsonObject("response_status").addProperty("issue_id", text(issue, "id"));
        return answer;
    }

    private static JsonObject row(CityData city, String table, String column, String value) {
        if (value.isEmpty()) return null;
        for (JsonObject row : city.rows(table)) {
            if (value.equals(CityData.string(row.get(column)))) return row;
        }
        return null;
    }

    static JsonObject cityInfo(CityData city) {
        return JsonParser.parseString(city.rows("config_city").get(0).get("city_info").getAsString()).getAsJsonObject();
    }

    /** The report's point: RAI_LAT/RAI_LONG, else a "lat,lng" location; null when there is none. */
    private static double[] point(Multipart request) {
        double[] point = number(CityServer.field(request, "RAI_LAT"), CityServer.field(request, "RAI_LONG"));
        if (point != null) return point;
        String[] location = CityServer.field(request, "location").split(",");
        return location.length == 2 ? number(location[0], location[1]) : null;
    }

    /** Two numbers, or null when either is missing, not a number or the pair is 0,0. */
    private static double[] number(String lat, String lng) {
        try {
            double[] p = {Double.parseDouble(lat.trim()), Double.parseDouble(lng.trim())};
            return p[0] == 0 && p[1] == 0 ? null : p;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static int number(JsonElement value) {
        try {
            return Integer.parseInt(CityData.string(value).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static double metres(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]);
        double dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    private static List<String> csv(String value) {
        List<String> list = new ArrayList<>();
        for (String part : value.split(",")) {
            if (!part.trim().isEmpty()) list.add(part.trim().toLowerCase());
        }
        return list;
    }

    static String text(JsonObject o, String key) {
        return o == null ? "" : CityData.string(o.get(key));
    }

    private static JsonObject object(JsonElement e) {
        return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
    }
}
