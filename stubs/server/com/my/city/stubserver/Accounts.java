/*
 * Serves the sign-in, profile and linked-utility-account calls of the city server from users held
 * in memory. The constructor copies each seeded user of accounts.json, stamps it with its city key
 * and an id u1, u2, … in seed order, then registers the JSON handlers and the two HTML pages with
 * the server. A native sign-in puts a session id → user id pair into server.sessions. The web
 * sign-in page instead maps a cookie token to the user in webTokens, and adds a session only when
 * the city's store_type is not "1". signedIn finds the asking user through server.userOf, and
 * removing a user drops every pair that points at it in both maps. Linked utility accounts are
 * kept on the user only as AccountNumber values and are looked up in the city's seed ub_accounts
 * each time they are listed.
 */
package com.my.city.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the city's sign-in service (a service that can't be had here): it keeps real users per city in memory,
 * seeded from data/accounts.json, signs them in (native user_login and the city's web sign-in page), keeps their
 * sessions in the server's session map so that every service area knows the asking user, and links the utility
 * accounts they prove with the city's registration questions.
 */
final class Accounts {

    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String WRONG_LOGIN = "The email address or password is incorrect.";
    private static final String SIGN_IN_AGAIN = "Your session has ended. Please sign in again.";
    /** The refusal of the utility billing calls (here and in Billing) in a city whose licence leaves the module out. */
    static final JsonObject NOT_OFFERED = CityServer.failure("Utility billing is not offered in this city.");

    private final CityServer server;
    /** city id -> the city's seed part of accounts.json (store_type, registration_requirements, ub_accounts). */
    private final JsonObject seed;
    /** user id -> user {id, city_id, first_name, last_name, email, phone, password, ub_accounts [AccountNumber]}. */
    private final Map<String, JsonObject> users = new LinkedHashMap<>();
    /** The waste area's answer to inc_get_accounts_user (the user's waste addresses), which this one adds to. */
    private final CityServer.Endpoint wasteAccounts;
    /** web sign-in token (cookie and access_token) -> user id. */
    private final Map<String, String> webTokens = new LinkedHashMap<>();
    private int lastId;

    Accounts(CityServer server) throws IOException {
        this.server = server;
        seed = CityData.readJson(server.dataDir.resolve("accounts.json"));
        for (Map.Entry<String, JsonElement> city : seed.entrySet()) {
            for (JsonElement user : city.getValue().getAsJsonObject().getAsJsonArray("users")) {
                JsonObject u = user.getAsJsonObject().deepCopy();
                u.addProperty("city_id", city.getKey());
                addUser(u);
            }
        }
        server.add("user_login", this::login);
        server.add("inc_register_account", this::register);
        server.add("inc_forgot_password", this::forgotPassword);
        server.add("inc_update_user_info", this::updateUser);
        server.add("inc_remove_membership", this::removeMembership);
        server.add("user_logout", this::logout);
        wasteAccounts = server.add("inc_get_accounts_user", this::accountsOfUser);
        server.add("inc_get_city_registration_requirements", this::requirements);
        server.add("inc_get_exitsing_account", this::linkAccount);
        server.add("inc_unregister_account", this::unlinkAccount);
        server.page("weblogin", this::webLoginPage);
        server.page("webaccount", this::webAccountPage);
    }

    // ---------------------------------------------------------------- native sign-in and profile

    /** user_login: user_data and a new session for a right email and password. */
    private synchronized JsonElement login(Multipart request) {
        JsonObject user = userByEmail(CityServer.field(request, "city_id"), CityServer.field(request, "username"));
        if (user == null || !user.get("password").getAsString().equals(CityServer.field(request, "password"))) {
            return CityServer.failure(WRONG_LOGIN);
        }
        JsonObject answer = CityServer.success();
        answer.add("user_data", userData(user));
        answer.add("session_data", newSession(user, CityServer.field(request, "device_id")));
        return answer;
    }

    /** inc_register_account: a new user of the city; an email already used is refused. */
    private synchronized JsonElement register(Multipart request) {
        String cityId = CityServer.field(request, "city_id");
        String email = CityServer.field(request, "Email");
        if (server.city(cityId) == null) return CityServer.failure("Unknown city " + cityId);
        if (email.isEmpty() || CityServer.field(request, "Password").isEmpty()
                || CityServer.field(request, "FirstName").isEmpty() || CityServer.field(request, "LastName").isEmpty()) {
            return CityServer.failure("First name, last name, email and password are required.");
        }
        if (userByEmail(cityId, email) != null) return CityServer.failure("An account with this email address already exists.");
        JsonObject user = new JsonObject();
        user.addProperty("city_id", cityId);
        user.addProperty("first_name", CityServer.field(request, "FirstName"));
        user.addProperty("last_name", CityServer.field(request, "LastName"));
        user.addProperty("email", email);
        user.addProperty("phone", CityServer.field(request, "PhoneNumber"));
        user.addProperty("password", CityServer.field(request, "Password"));
        user.add("ub_accounts", new JsonArray());
        addUser(user);
        return successful();
    }

    /** inc_forgot_password: a reset mail for a known email (its sending is recorded on the user). */
    private synchronized JsonElement forgotPassword(Multipart request) {
        JsonObject user = userByEmail(CityServer.field(request, "city_id"), CityServer.field(request, "email"));
        if (user == null) return CityServer.failure("No account uses this email address.");
        user.addProperty("password_reset_sent", LocalDateTime.now().format(STAMP));
        return successful();
    }

    /** inc_update_user_info: names and phone as given; a new password only with the right current one. */
    private synchronized JsonElement updateUser(Multipart request) {
        JsonObject user = signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        if (request.params.has("NewPassword")) {
            if (!user.get("password").getAsString().equals(CityServer.field(request, "OldPassword"))) {
                return CityServer.failure("The current password is incorrect.");
            }
            if (CityServer.field(request, "NewPassword").isEmpty()) return CityServer.failure("The new password is empty.");
            user.addProperty("password", CityServer.field(request, "NewPassword"));
        }
        String[][] fields = {{"FirstName", "first_name"}, {"LastName", "last_name"}, {"PhoneNumber", "phone"}};
        for (String[] f : fields) {
            if (request.params.has(f[0])) user.addProperty(f[1], CityServer.field(request, f[0]));
        }
        JsonObject data = new JsonObject();
        data.add("user_data", userData(user));
        JsonObject answer = CityServer.success();
        answer.add("response_data", data);
        return answer;
    }

    /** inc_remove_membership: the asking user is removed with all their sessions. */
    private synchronized JsonElement removeMembership(Multipart request) {
        JsonObject user = signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        removeUser(user);
        JsonObject answer = CityServer.success();
        answer.addProperty("response_message", "Your account has been deleted.");
        return answer;
    }

    /** user_logout: ends the session; its key is refused afterwards. */
    private synchronized JsonElement logout(Multipart request) {
        for (String name : new String[]{"session_key", "sessionkey"}) {
            if (server.sessions.remove(CityServer.field(request, name)) != null) return CityServer.success();
        }
        return CityServer.failure("No such session.");
    }

    // ---------------------------------------------------------------- linked utility accounts

    /**
     * inc_get_accounts_user: the waste area's answer (the user's waste addresses) with the signed-in user's linked utility
     * accounts (none when the city's licence leaves utility billing out); refused for a session that has ended.
     */
    private synchronized JsonElement accountsOfUser(Multipart request) throws Exception {
        JsonObject user = signedIn(request);
        if (user == null && !CityServer.field(request, "session_key").isEmpty()) return CityServer.failure(SIGN_IN_AGAIN);
        JsonElement answer = wasteAccounts.answer(request);
        if (answer.getAsJsonObject().has("response_data")) {
            answer.getAsJsonObject().getAsJsonObject("response_data").add("ub_accounts",
                    user != null && !request.params.has("waste_accounts_only") && billingLicensed(request) ? linkedAccounts(user) : new JsonArray());
        }
        return answer;
    }

    /** inc_get_city_registration_requirements: the questions that prove an account. */
    private JsonElement requirements(Multipart request) {
        if (!billingLicensed(request)) return NOT_OFFERED;
        JsonObject city = citySeed(CityServer.field(request, "city_id"));
        if (city == null) return CityServer.failure("This city has no utility accounts.");
        JsonObject answer = CityServer.success();
        answer.add("response_data", city.getAsJsonArray("registration_requirements"));
        return answer;
    }

    /** inc_get_exitsing_account: links the account whose every required field matches the answers. */
    private synchronized JsonElement linkAccount(Multipart request) {
        JsonObject user = signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        if (!billingLicensed(request)) return NOT_OFFERED;
        JsonObject city = citySeed(user.get("city_id").getAsString());
        Map<String, String> answers = new LinkedHashMap<>();
        if (request.params.get("questionnaire") instanceof JsonArray) {
            for (JsonElement a : request.params.getAsJsonArray("questionnaire")) {
                answers.put(CityData.string(a.getAsJsonObject().get("key")).toLowerCase(),
                        CityData.string(a.getAsJsonObject().get("value")));
            }
        }
        JsonObject found = null;
        for (JsonElement account : city == null ? new JsonArray() : city.getAsJsonArray("ub_accounts")) {
            boolean all = true;
            for (JsonElement q : city.getAsJsonArray("registration_requirements")) {
                String field = q.getAsJsonObject().get("FieldName").getAsString();
                String given = answers.get(field.toLowerCase());
                all &= given != null && plain(given).equals(plain(CityData.string(account.getAsJsonObject().get(field))));
            }
            if (all) found = account.getAsJsonObject();
        }
        if (found == null) return CityServer.failure("No utility account matches the details you entered.");
        JsonArray linked = user.getAsJsonArray("ub_accounts");
        if (linked.contains(found.get("AccountNumber"))) return CityServer.failure("This account is already linked to your profile.");
        linked.add(found.get("AccountNumber"));
        JsonObject financial = new JsonObject();
        financial.addProperty("AccountId", found.get("Id").getAsString());
        JsonObject data = new JsonObject();
        data.add("AccountBasic", found);
        data.add("AccountFinancial", financial);
        JsonObject answer = CityServer.success();
        answer.add("response_data", data);
        return answer;
    }

    /** inc_unregister_account: unlinks the account (by account number) from the asking user. */
    private synchronized JsonElement unlinkAccount(Multipart request) {
        JsonObject user = signedIn(request);
        if (user == null) return CityServer.failure(SIGN_IN_AGAIN);
        JsonArray linked = user.getAsJsonArray("ub_accounts");
        for (int i = 0; i < linked.size(); i++) {
            if (plain(linked.get(i).getAsString()).equals(plain(CityServer.field(request, "accountIdentifier")))) {
                linked.remove(i);
                JsonObject answer = CityServer.success();
                answer.addProperty("response_message", "The account has been removed from your profile.");
                return answer;
            }
        }
        return CityServer.failure("This account is not linked to your profile.");
    }

    // ---------------------------------------------------------------- the city's web pages

    /**
     * /weblogin/CITY: the city's sign-in page. A right email and password redirect to app://success?response=JSON (with
     * tokens for create_session when the city's store type is "1", else with a session of its own) and leave a cookie
     * that the account page reads; a wrong one shows the page again with the error.
     */
    private void webLoginPage(HttpExchange exchange) throws IOException {
        String cityId = segment(exchange, 1);
        JsonObject city = citySeed(cityId);
        if (city == null) {
            html(exchange, 404, "Not found", "<p>No sign-in for this city.</p>");
            return;
        }
        String action = "/weblogin/" + cityId;
        if ("POST".equals(exchange.getRequestMethod())) {
            Multipart form = form(exchange);
            String location;
            synchronized (this) {
                JsonObject user = userByEmail(cityId, CityServer.field(form, "email"));
                if (user == null || !user.get("password").getAsString().equals(CityServer.field(form, "password"))) {
                    location = action + "?error=1";
                } else {
                    String token = server.randomId();
                    webTokens.put(token, user.get("id").getAsString());
                    exchange.getResponseHeaders().add("Set-Cookie", "web_user=" + token + "; Path=/; Max-Age=2592000; Expires="
                            + DateTimeFormatter.RFC_1123_DATE_TIME.format(ZonedDateTime.now(ZoneOffset.UTC).plusDays(30)));
                    JsonObject info = new JsonObject();
                    for (String k : new String[]{"first_name", "last_name", "email", "phone"}) info.add(k, user.get(k));
                    JsonObject response = new JsonObject();
                    response.addProperty("status", "1");
                    response.addProperty("store_type", city.get("store_type").getAsString());
                    response.add("userinfo", info);
                    response.addProperty("user_id", user.get("id").getAsString());
                    response.addProperty("access_token", token);
                    response.addProperty("refresh_token", server.randomId());
                    response.addProperty("expire_in", "3600");
                    if (!"1".equals(city.get("store_type").getAsString())) {
                        response.addProperty("session_id", newSession(user, "").get("session_id").getAsString());
                    }
                    location = "app://success?response=" + URLEncoder.encode(response.toString(), StandardCharsets.UTF_8);
                }
            }
            redirect(exchange, location);
            return;
        }
        String error = query(exchange).contains("error=1") ? "<p class=\"error\">" + WRONG_LOGIN + "</p>" : "";
        html(exchange, 200, "Sign in", "<h1>Sign in</h1>" + error
                + "<form method=\"post\" action=\"" + action + "\">"
                + "<input type=\"email\" name=\"email\" placeholder=\"Email\">"
                + "<input type=\"password\" name=\"password\" placeholder=\"Password\">"
                + "<button type=\"submit\">Sign in</button></form>");
    }

    /**
     * /webaccount/CITY: the web user's account page (the user of the sign-in cookie): edit names and phone (then back to
     * the app's page with from=profile_page), delete the account, or sign out; both end at .../profile/signout, which the
     * app's web screen takes as the sign-out.
     */
    private void webAccountPage(HttpExchange exchange) throws IOException {
        String cityId = segment(exchange, 1);
        String base = "/webaccount/" + cityId;
        JsonObject user;
        synchronized (this) {
            user = users.get(webTokens.get(cookie(exchange, "web_user")));
        }
        if (exchange.getRequestURI().getPath().endsWith("/profile/signout")) {
            webTokens.remove(cookie(exchange, "web_user"));
            exchange.getResponseHeaders().add("Set-Cookie", "web_user=; Path=/; Max-Age=0");
            html(exchange, 200, "Signed out", "<p>You are signed out.</p>");
            return;
        }
        if (user == null || !cityId.equals(user.get("city_id").getAsString())) {
            redirect(exchange, "/weblogin/" + cityId);
            return;
        }
        if ("POST".equals(exchange.getRequestMethod())) {
            Multipart form = form(exchange);
            synchronized (this) {
                if ("delete".equals(CityServer.field(form, "action"))) {
                    removeUser(user);
                    redirect(exchange, base + "/profile/signout");
                    return;
                }
                user.addProperty("first_name", CityServer.field(form, "first_name"));
                user.addProperty("last_name", CityServer.field(form, "last_name"));
                user.addProperty("phone", CityServer.field(form, "phone"));
            }
            redirect(exchange, "app://success?response=" + URLEncoder.encode("{\"from\":\"profile_page\"}", StandardCharsets.UTF_8));
            return;
        }
        html(exchange, 200, "My account", "<h1>My account</h1><p>" + escape(user.get("email").getAsString()) + "</p>"
                + "<form method=\"post\" action=\"" + base + "\">"
                + "<input name=\"first_name\" placeholder=\"First name\" value=\"" + escape(user.get("first_name").getAsString()) + "\">"
                + "<input name=\"last_name\" placeholder=\"Last name\" value=\"" + escape(user.get("last_name").getAsString()) + "\">"
                + "<input name=\"phone\" placeholder=\"Phone\" value=\"" + escape(user.get("phone").getAsString()) + "\">"
                + "<button type=\"submit\">Save</button></form>"
                + "<form method=\"post\" action=\"" + base + "\"><input type=\"hidden\" name=\"action\" value=\"delete\">"
                + "<button type=\"submit\">Delete my account</button></form>"
                + "<p><a href=\"" + base + "/profile/signout\">Sign out</a></p>");
    }

    // ---------------------------------------------------------------- helpers

    private void addUser(JsonObject user) {
        user.addProperty("id", "u" + (++lastId));
        users.put(user.get("id").getAsString(), user);
    }

    private void removeUser(JsonObject user) {
        String id = user.get("id").getAsString();
        users.remove(id);
        server.sessions.values().removeIf(id::equals);
        webTokens.values().removeIf(id::equals);
    }

    private JsonObject userByEmail(String cityId, String email) {
        for (JsonObject user : users.values()) {
            if (user.get("city_id").getAsString().equals(cityId) && user.get("email").getAsString().equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    /** The user with this id, or null. */
    synchronized JsonObject userById(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user of the request's session, or null. */
    synchronized JsonObject signedIn(Multipart request) {
        return users.get(server.userOf(request));
    }

    /** Whether the licence of the asker's city (the signed-in user's, else city_id) covers utility billing (city_info.modules). */
    boolean billingLicensed(Multipart request) {
        JsonObject user = signedIn(request);
        return server.licensed(user != null ? user.get("city_id").getAsString() : CityServer.field(request, "city_id"), "mobile_utility_billing");
    }

    private JsonObject citySeed(String cityId) {
        return seed.has(cityId) ? seed.getAsJsonObject(cityId) : null;
    }

    /** A new session of the user, put into the server's session map. */
    private JsonObject newSession(JsonObject user, String deviceId) {
        LocalDateTime now = LocalDateTime.now();
        JsonObject session = new JsonObject();
        session.addProperty("city_id", user.get("city_id").getAsString());
        session.addProperty("device_id", deviceId);
        session.addProperty("user_id", user.get("id").getAsString());
        session.addProperty("session_id", server.randomId());
        session.addProperty("date_added", now.format(STAMP));
        session.addProperty("expiry", now.plusHours(1).format(STAMP));
        session.addProperty("access_token", server.randomId());
        session.addProperty("refresh_token", server.randomId());
        server.sessions.put(session.get("session_id").getAsString(), user.get("id").getAsString());
        return session;
    }

    /** The user as the app stores it (user_data). */
    private JsonObject userData(JsonObject user) {
        JsonObject data = new JsonObject();
        for (String k : new String[]{"first_name", "last_name", "phone", "email", "city_id", "id"}) data.add(k, user.get(k));
        data.addProperty("user_store_id", "2");
        data.addProperty("user_store_user_id", user.get("id").getAsString());
        data.add("ub_info", linkedAccounts(user));
        return data;
    }

    /** The user's linked utility accounts (AccountBasic), in the order they were linked. */
    synchronized JsonArray linkedAccounts(JsonObject user) {
        JsonArray list = new JsonArray();
        JsonObject city = citySeed(user.get("city_id").getAsString());
        if (city == null) return list;
        for (JsonElement number : user.getAsJsonArray("ub_accounts")) {
            for (JsonElement account : city.getAsJsonArray("ub_accounts")) {
                if (account.getAsJsonObject().get("AccountNumber").equals(number)) list.add(account);
            }
        }
        return list;
    }

    private static JsonObject successful() {
        JsonObject data = new JsonObject();
        data.addProperty("successful", true);
        JsonObject answer = CityServer.success();
        answer.add("response_data", data);
        return answer;
    }

    /** Letters and digits only, lower case: "RV-1001-00" and "rv 1001 00" are the same answer. */
    private static String plain(String s) {
        return s.replaceAll("[^A-Za-z0-9]", "").toLowerCase();
    }

    private static String segment(HttpExchange exchange, int index) {
        String[] parts = exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/");
        return parts.length > index ? parts[index] : "";
    }

    private static String query(HttpExchange exchange) {
        String q = exchange.getRequestURI().getRawQuery();
        return q == null ? "" : q;
    }

    private static Multipart form(HttpExchange exchange) throws IOException {
        return new Multipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                exchange.getRequestBody().readAllBytes(), null);
    }

    private static String cookie(HttpExchange exchange, String name) {
        List<String> headers = exchange.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>());
        for (String header : headers) {
            for (String pair : header.split(";")) {
                String[] kv = pair.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(name)) return kv[1];
            }
        }
        return "";
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        CityServer.send(exchange, 302, "text/plain; charset=utf-8", new byte[0]);
    }

    private static void html(HttpExchange exchange, int status, String title, String body) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
        CityServer.send(exchange, status, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }
}
