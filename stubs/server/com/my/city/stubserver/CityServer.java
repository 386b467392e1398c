package com.my.city.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small working replacement for the city's server, for local runs and tests. It listens on 127.0.0.1 only, answers the
 * app's multipart POST calls from the seed data in its data directory (schema.sql, cities/*.json, files/) and from what
 * it has been given since, and serves the content database ZIP and static files. A second listener answers the same over
 * https, with the certificate of {@link #KEYSTORE} (127.0.0.1 and localhost), for the links the app fetches over https.
 * <pre>
 *   CityServer server = new CityServer().start(0);   // 0 = any free port
 *   server.baseUrl();                                  // http://127.0.0.1:PORT/api/
 *   server.stop();
 * </pre>
 */
public final class CityServer {

    private static final Pattern IMAGE = Pattern.compile("img/([0-9a-fA-F]{6})\\.png");
    /** The https listener's key and certificate (PKCS12, password {@code mycity}), made once with keytool. */
    public static final Path KEYSTORE = Paths.get("stubs/server/city.p12");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** One API call: takes the merged request fields, returns the JSON answer. */
    interface Endpoint {
        JsonElement answer(Multipart request) throws Exception;
    }

    final Path dataDir;
    private final Map<String, CityData> cities = new LinkedHashMap<>();
    /** The change counter; it starts at the start time in seconds so that a restarted server is always ahead. */
    private final AtomicLong clock = new AtomicLong(System.currentTimeMillis() / 1000);
    private final Map<String, String> tokens = new ConcurrentHashMap<>();
    /** Signed-in sessions: session key -> user id. */
    final Map<String, String> sessions = new ConcurrentHashMap<>();
    /** Files the app has sent (report photos ...), served at /files/NAME. */
    final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, Endpoint> endpoints = new LinkedHashMap<>();
    /** Business check-ins and messages to managers. */
    public final Businesses businesses;
    /** Web pages by the first segment of their path (a service area's own sign-in or payment pages). */
    private final Map<String, HttpHandler> pages = new LinkedHashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
    private final Notifications notifications;
    private HttpServer http;
    private HttpsServer https;
    /** The https port, kept when the server starts again. */
    private int securePort;
    private ExecutorService pool;

    /** A server on the default data directory (system property {@code stubserver.data}, else stubs/server/data). */
    public CityServer() throws IOException {
        this(Paths.get(System.getProperty("stubserver.data", "stubs/server/data")));
    }

    public CityServer(Path dataDir) throws IOException {
        this.dataDir = dataDir.toAbsolutePath().normalize();
        try {
            CityData.Schema schema = new CityData.Schema(this.dataDir.resolve("schema.sql"));
            JsonObject common = CityData.readJson(this.dataDir.resolve("common.json"));
            List<Path> seeds;
            try (Stream<Path> list = Files.list(this.dataDir.resolve("cities"))) {
                seeds = list.filter(p -> p.toString().endsWith(".json")).sorted().collect(Collectors.toList());
            }
            for (Path seed : seeds) {
                CityData city = new CityData(CityData.readJson(seed), common, schema, clock);
                cities.put(city.cityId, city);
            }
        } catch (SQLException e) {
            throw new IOException("cannot read " + this.dataDir.resolve("schema.sql"), e);
        }
        endpoints.put("token/get_baseurl", this::getBaseUrl);
        endpoints.put("api/create_session", this::createSession);
        endpoints.put("api/get_all_cities", this::getAllCities);
        endpoints.put("api/get_main", this::getMain);
        new Opinions(this);
        new Recycling(this, new Waste(this));
        new Patrol(this);
        new Parking(this);
        notifications = new Notifications(this);
        businesses = new Businesses(this);
        new Reports(this);
        Accounts accounts = new Accounts(this);
        new Billing(this, accounts);
    }

    /** The device the user registered for pushes in the city (token, name, model, OS, location), or null. */
    public JsonObject device(String cityId, String user) {
        return notifications.device(cityId, user);
    }

    /** Whether the city's licence covers the module of that menu type (city_info.modules, "licensed" "yes"). */
    boolean licensed(String cityId, String module) {
        CityData city = city(cityId);
        if (city == null || !city.cityInfo().has("modules")) return false;
        for (JsonElement element : city.cityInfo().getAsJsonArray("modules")) {
            JsonObject m = element.getAsJsonObject();
            if (module.equalsIgnoreCase(CityData.string(m.get("menu_type")))) return "yes".equalsIgnoreCase(CityData.string(m.get("licensed")));
        }
        return false;
    }

    /** Adds an API call answered at api/PATH (the service areas add theirs); returns the one it takes over, or null. */
    Endpoint add(String path, Endpoint endpoint) {
        return endpoints.put("api/" + path, endpoint);
    }

    /** Adds a web page answered at /NAME/... (the handler writes the whole answer). */
    void page(String name, HttpHandler handler) {
        pages.put(name, handler);
    }

    /**
     * Who asks: the user of the request's session key (sessionkey or session_key), else the device
     * ("device:" + deviceuid, else device_id).
     */
    String userOf(Multipart request) {
        for (String name : new String[]{"sessionkey", "session_key"}) {
            String user = sessions.get(field(request, name));
            if (user != null) return user;
        }
        String device = field(request, "deviceuid");
        return "device:" + (device.isEmpty() ? field(request, "device_id") : device);
    }

    /** Starts listening on 127.0.0.1:port (0 = a free port), and over https on a free port (the same one once more). */
    public synchronized CityServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", securePort), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls()));
        securePort = https.getAddress().getPort();
        pool = Executors.newFixedThreadPool(4);
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.setExecutor(pool);
            server.createContext("/", this::handle);
            server.start();
        }
        return this;
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (https != null) https.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
        https = null;
        pool = null;
    }

    /**
     * TLS with the server's certificate: the https listener's key, and the trust of a client that trusts this server
     * (the test host's phone).
     */
    public static SSLContext tls() throws IOException {
        try (InputStream in = Files.newInputStream(KEYSTORE)) {
            char[] password = "mycity".toCharArray();
            KeyStore store = KeyStore.getInstance("PKCS12");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException("cannot read " + KEYSTORE, e);
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** What the server holds for one city; submissions and tests change it. */
    public CityData city(String cityId) {
        return cities.get(cityId);
    }

    /** The API base URL the app joins paths to (ends with '/'). */
    public String baseUrl() {
        return root() + "api/";
    }

    /** Server address that replaces {BASE} in the seed data. */
    String root() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The https listener's address, that replaces {HTTPS} in the seed data. */
    String secureRoot() {
        return "https://127.0.0.1:" + securePort + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
        CityServer server = args.length > 1 ? new CityServer(Paths.get(args[1])) : new CityServer();
        server.start(port);
        System.out.println("City server on " + server.baseUrl() + " and " + server.secureRoot() + " serving " + server.dataDir);
        for (CityData city : server.cities.values()) System.out.println("  " + city.cityId + "  " + city.appName);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            HttpHandler page = pages.get(path.replaceAll("^/+", "").split("/")[0]);
            if (page != null) {
                page.handle(exchange);
                return;
            }
            Endpoint endpoint = endpoints.get(path.replaceAll("^/+|/+$", ""));
            if (endpoint == null) {
                sendJson(exchange, 404, failure("Unknown endpoint " + path));
                return;
            }
            Multipart request = new Multipart(exchange.getRequestHeaders().getFirst("Content-Type"),
                    exchange.getRequestBody().readAllBytes(), exchange.getRequestURI().getRawQuery());
            sendJson(exchange, 200, endpoint.answer(request));
        } catch (Exception e) {
            sendJson(exchange, 500, failure(e.toString()));
        } finally {
            exchange.close();
        }
    }

    private void sendJson(HttpExchange exchange, int status, JsonElement body) throws IOException {
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(body).getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** GET /files/db/CITY.zip (content database), /files/img/RRGGBB.png (solid colour) or a file under data/files. */
    private void serveFile(HttpExchange exchange, String name) throws IOException, SQLException {
        if (name.startsWith("db/") && name.endsWith(".zip")) {
            CityData city = cities.get(name.substring(3, name.length() - 4));
            if (city != null) {
                send(exchange, 200, "application/zip", city.databaseZip(root(), secureRoot()));
                return;
            }
        }
        if (uploads.containsKey(name)) {
            send(exchange, 200, contentType(name), uploads.get(name));
            return;
        }
        Path files = dataDir.resolve("files");
        Path file = files.resolve(name).normalize();
        if (file.startsWith(files) && Files.isRegularFile(file)) {
            send(exchange, 200, contentType(name), Files.readAllBytes(file));
            return;
        }
        Matcher image = IMAGE.matcher(name);
        if (image.matches()) {
            send(exchange, 200, "image/png", solidPng(Integer.parseInt(image.group(1), 16), 96));
            return;
        }
        send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + name).getBytes(StandardCharsets.UTF_8));
    }

    private static String contentType(String name) {
        String n = name.toLowerCase();
        if (n.endsWith(".png")) return "image/png";
        if (n.endsWith(".pdf")) return "application/pdf";
        if (n.endsWith(".kml")) return "application/vnd.google-earth.kml+xml";
        if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
        if (n.endsWith(".json")) return "application/json; charset=utf-8";
        return "application/octet-stream";
    }

    /** A size x size PNG of one colour. */
    static byte[] solidPng(int rgb, int size) throws IOException {
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < size; y++) {
                z.write(0);
                for (int x = 0; x < size; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        h.writeInt(size);
        h.writeInt(size);
        h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(png, "IHDR", header.toByteArray());
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream png, String type, byte[] data) throws IOException {
        DataOutputStream out = new DataOutputStream(png);
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.writeInt(data.length);
        out.write(name);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ---------------------------------------------------------------- endpoints

    /** POST /token/get_baseurl: a token per city and the API base URL; "PREVIEW" is the city picker. */
    private JsonElement getBaseUrl(Multipart request) {
        String cityId = field(request, "city_id");
        if (cityId.isEmpty()) cityId = "PREVIEW";
        if (!cityId.equals("PREVIEW") && !cities.containsKey(cityId)) return failure("Unknown city " + cityId);
        JsonObject data = new JsonObject();
        data.addProperty("token", tokens.computeIfAbsent(cityId, k -> randomId()));
        data.addProperty("base_url", baseUrl());
        JsonObject answer = success();
        answer.add("response_data", data);
        return answer;
    }

    /** POST create_session: turns web-login tokens into a session of this server. */
    private JsonElement createSession(Multipart request) {
        String cityId = field(request, "city_id");
        if (!cities.containsKey(cityId)) return failure("Unknown city " + cityId);
        if (field(request, "user_id").isEmpty() || field(request, "access_token").isEmpty()) {
            return failure("user_id and access_token are required.");
        }
        long expiresIn;
        try {
            expiresIn = Long.parseLong(field(request, "expire_in"));
        } catch (NumberFormatException e) {
            expiresIn = 3600;
        }
        LocalDateTime now = LocalDateTime.now();
        JsonObject session = new JsonObject();
        session.addProperty("city_id", cityId);
        session.addProperty("device_id", field(request, "device_id"));
        session.addProperty("user_id", field(request, "user_id"));
        session.addProperty("session_id", randomId());
        sessions.put(session.get("session_id").getAsString(), field(request, "user_id"));
        session.addProperty("date_added", now.format(STAMP));
        session.addProperty("expiry", now.plusSeconds(expiresIn).format(STAMP));
        session.addProperty("access_token", field(request, "access_token"));
        session.addProperty("refresh_token", field(request, "refresh_token"));
        JsonObject answer = new JsonObject();
        answer.addProperty("response_code", 1);
        answer.addProperty("response_message", "Success");
        answer.add("session_data", session);
        return answer;
    }

    /** POST get_all_cities: a bare array of the cities this server holds. */
    private JsonElement getAllCities(Multipart request) {
        JsonArray list = new JsonArray();
        for (CityData city : cities.values()) {
            JsonObject item = new JsonObject();
            item.addProperty("whitelabel_id", city.whitelabelId);
            item.addProperty("app_name", city.appName);
            item.addProperty("app_identifier", city.appIdentifier);
            item.addProperty("city_id", city.cityId);
            list.add(item);
        }
        return list;
    }

    /**
     * POST get_main: the database URL and version, and with a timestamp other than "0" the change sets
     * since that timestamp. A timestamp this server never gave out (ahead of its counter) gets every row.
     */
    private JsonElement getMain(Multipart request) {
        CityData city = cities.get(field(request, "city_id"));
        JsonObject status = new JsonObject();
        JsonObject data = new JsonObject();
        JsonObject answer = new JsonObject();
        answer.add("response_status", status);
        answer.add("response_data", data);
        if (city == null) {
            status.addProperty("response_code", "0");
            status.addProperty("response_message", "Unknown city " + field(request, "city_id"));
            return answer;
        }
        long since;
        try {
            since = Long.parseLong(field(request, "timestamp"));
        } catch (NumberFormatException e) {
            since = 0;
        }
        long now = clock.get();
        status.addProperty("response_code", "1");
        status.addProperty("response_message", "Success");
        status.addProperty("current_database_url", root() + "files/db/" + city.cityId + ".zip");
        status.addProperty("db_version", city.dbVersion);
        status.addProperty("customagent_android", CityData.string(city.appSettings.get("customagent_android")));
        data.addProperty("timestamp", String.valueOf(now));
        for (String key : new String[]{"current_api_version", "min_api_version", "latest_live_api_version",
                "ask_for_update", "android_url", "android_deployed_version", "android_min_version"}) {
            data.addProperty(key, CityData.string(city.appSettings.get(key)));
        }
        data.add("data", since <= 0 ? new JsonArray() : city.changesSince(since > now ? 0 : since, root(), secureRoot()));
        return answer;
    }

    // ---------------------------------------------------------------- helpers

    /** A request field as text ("" when absent). */
    static String field(Multipart request, String name) {
        return CityData.string(request.params.get(name)).trim();
    }

    String randomId() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    static JsonObject success() {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", "1");
        o.addProperty("response_message", "Success");
        return o;
    }

    static JsonObject failure(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("response_code", "0");
        o.addProperty("response_message", message);
        return o;
    }
}
