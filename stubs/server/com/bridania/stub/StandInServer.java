// Stand-in for the festival content API (GP_FESTIVAL_BASE_URL), which can't be had. It answers the
// paths the app's data layer calls (com.bridania.master.data.*, com.garravik.data.wrapper.*) with
// the HAL JSON they parse (_links.self.href, _embedded lists, paging by next_page/last_page), from
// the festival the app bundles in src/main/assets/seed_data. What clients post (anonymous and named
// users, logins, likes, attendings, ratings, devices, push devices and topic subscriptions) is kept
// in memory, shows in later GETs (counts included) and goes away on DELETE.
// The same routes are also served over https one port up (8766), for clients that only speak https
// (Appetize), with a key and self-signed certificate for localhost made by the JDK's keytool at start;
// shared() makes the JVM's https connections trust that certificate (tests and the start driver).
// Start: StandInServer.start(8765) from a test or driver, or run main(). Routes: see routes().
package com.bridania.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Answers each HTTP or HTTPS request by first trimming a trailing slash from the path. The
 * synchronized dispatch then tries the routes in the order they were added, the built-in ones
 * before those the route classes register at the end of routes(). The first route whose method and
 * path pattern both match gets a Call holding the decoded path variables, the query pairs, a JSON
 * or form body and the caller's token. Handlers return a Reply; an HttpError becomes a JSON error
 * with that status, and any other exception becomes a 500. The constructor reads the seed
 * documents once into items (keyed by self-link path) and lists (keyed by list path), and item and
 * page serve copies whose likes, attendings and ratings counts include the in-memory records.
 * Users, those records, devices, push devices and subscriptions all draw their ids from the one
 * nextId counter.
 */
public class StandInServer {

    /** The address written into the seed files; replaced by this server's own address when serving. */
    static final String SEED_BASE = "http://localhost:8765";
    static final int PAGE_SIZE = 8;

    /** One route: answers a call. */
    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** What a handler gets: method, path, path variables, query, JSON body and the caller. */
    public final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> vars = new LinkedHashMap<>();
        public final Map<String, String> query = new LinkedHashMap<>();
        public final String rawQuery;
        public final Map<String, Object> body;
        final String token;

        Call(String method, String path, String rawQuery, Map<String, Object> body, String token) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.body = body;
            this.token = token;
        }

        public String var(String name) {
            return vars.get(name);
        }

        /** The user owning the request's token; a token this server doesn't know gets a new user. */
        User user() {
            if (token == null) return null;
            User u = usersByToken.get(token);
            if (u == null) u = newUser(token, true);
            return u;
        }
    }

    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;
        final String cacheControl;

        public Reply(int status, String type, byte[] body, String cacheControl) {
            this.status = status;
            this.type = type;
            this.body = body;
            this.cacheControl = cacheControl;
        }
    }

    static final class User {
        long id;
        String token, username, password, name;
        boolean anonymous;
        final Map<String, Object> info = new LinkedHashMap<>();
    }

    private static final class Route {
        final String method;
        final Pattern pattern;
        final List<String> names = new ArrayList<>();
        final Handler handler;

        Route(String spec, Handler handler) {
            String[] parts = spec.split(" ", 2);
            method = parts[0];
            StringBuilder re = new StringBuilder("^");
            Matcher m = Pattern.compile("\\{(\\w+)\\}|[^{]+").matcher(parts[1]);
            while (m.find()) {
                if (m.group(1) != null) {
                    names.add(m.group(1));
                    re.append("([^/]+)");
                } else {
                    re.append(Pattern.quote(m.group()));
                }
            }
            pattern = Pattern.compile(re.append("$").toString());
            this.handler = handler;
        }
    }

    private final List<Route> routes = new ArrayList<>();
    private final HttpServer http;
    private final HttpsServer https;
    private final KeyStore keys;
    private final ExecutorService executor = Executors.newFixedThreadPool(4);
    private final String base;
    private final File seedDir;
    private long expositionId;

    // seed data: every object with a self link, by path; every list document, by path
    private final Map<String, Map<String, Object>> items = new LinkedHashMap<>();
    private final Map<String, String> listKeys = new LinkedHashMap<>();
    private final Map<String, List<Object>> lists = new LinkedHashMap<>();

    // what clients posted
    private final Map<String, User> usersByToken = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> likes = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> attendings = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> ratings = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> devices = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> pushDevices = new LinkedHashMap<>();
    private final Map<Long, Map<String, Object>> subscriptions = new LinkedHashMap<>();
    private final List<Object> analytics = new ArrayList<>();
    private long nextId = 1;

    public static StandInServer start(int port) {
        try {
            StandInServer s = new StandInServer(port);
            s.http.start();
            s.https.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static StandInServer shared;

    /** The one server of this JVM on port 8765, shared by the tests and the start driver. */
    public static synchronized StandInServer shared() {
        if (shared == null) {
            shared = start(8765);
            shared.trustInThisJvm();
        }
        return shared;
    }

    public static synchronized void stopShared() {
        if (shared != null) {
            shared.stop();
            shared = null;
        }
    }

    public static void main(String[] args) {
        StandInServer s = start(8765);
        System.out.println("Stand-in festival API at " + s.base + " (seed data " + s.seedDir + ")");
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
        executor.shutdownNow();
    }

    public String baseUrl() {
        return base;
    }

    /** Adds a route, e.g. route("GET /performers/{id}", this::item). The first matching route answers. */
    public StandInServer route(String spec, Handler handler) {
        routes.add(new Route(spec, handler));
        return this;
    }

    /** Adds a raw handler for a path, outside the routes' lock: for answers that stream (the radio). */
    public StandInServer context(String path, com.sun.net.httpserver.HttpHandler handler) {
        http.createContext(path, handler);
        return this;
    }

    private StandInServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + http.getAddress().getPort();
        seedDir = findSeedDir();
        loadSeed();
        routes();
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        keys = selfSignedKey();
        https = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port == 0 ? 0 : port + 1), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(serverTls(keys)));
        https.setExecutor(executor);
        https.createContext("/", this::exchange);
    }

    private static final char[] KEY_PASSWORD = "standin".toCharArray();

    /** A new EC key with a self-signed certificate for localhost, made by keytool. */
    private static KeyStore selfSignedKey() throws IOException {
        File file = new File(Files.createTempDirectory("standin-tls").toFile(), "key.p12");
        file.deleteOnExit();
        file.getParentFile().deleteOnExit();
        try {
            Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "standin", "-keyalg", "EC", "-dname", "CN=localhost",
                    "-ext", "san=dns:localhost,ip:127.0.0.1", "-validity", "3650", "-storetype", "PKCS12",
                    "-keystore", file.getPath(), "-storepass", new String(KEY_PASSWORD)).inheritIO().start();
            if (keytool.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(file)) {
                ks.load(in, KEY_PASSWORD);
            }
            return ks;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static SSLContext serverTls(KeyStore keys) throws IOException {
        try {
            KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            km.init(keys, KEY_PASSWORD);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(km.getKeyManagers(), null, null);
            return tls;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /** Makes this JVM's https connections trust (only) this server's certificate. */
    private void trustInThisJvm() {
        try {
            KeyStore trusted = KeyStore.getInstance("PKCS12");
            trusted.load(null, null);
            trusted.setCertificateEntry("standin", keys.getCertificate("standin"));
            TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            tm.init(trusted);
            SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
            tls.init(null, tm.getTrustManagers(), null);
            HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void routes() {
        route("GET /expositions/{id}", this::item);
        route("GET /expositions/{id}/events", this::list);
        route("GET /expositions/{id}/articles", this::list);
        route("GET /expositions/{id}/maps", this::list);
        route("GET /expositions/{id}/push_topics", this::list);
        route("GET /expositions/{id}/weather_forecast", this::item);
        route("GET /performers", this::list);
        route("GET /places", this::list);
        route("GET /advocates", this::list);
        route("GET /faqs", this::list);
        route("GET /categories", this::list);
        for (String type : new String[]{"performers", "events", "places", "products", "advocates", "faqs", "articles",
                "maps", "camera_frames", "push_topics", "schedule_days", "groups", "categories"}) {
            route("GET /" + type + "/{id}", this::item);          // groups and categories by code or id
        }
        for (String type : new String[]{"performers", "events", "places", "products"}) {
            route("GET /" + type + "/{id}/ratings", this::ratingsOf);
        }
        for (String type : new String[]{"performers", "events", "places"}) {
            route("POST /" + type + "/{id}/likes", this::like);
        }
        route("POST /registrations/anonymous", this::anonymous);
        route("POST /registrations", this::register);
        route("POST /oauth", this::login);
        route("GET /me", c -> ok(userJson(me(c))));
        route("PUT /me", this::updateMe);
        route("POST /me/devices", this::device);
        route("GET /me/likes", c -> page(c, "likes", mine(likes, me(c))));
        route("POST /me/likes", this::like);
        route("DELETE /me/likes/{id}", c -> remove(likes, c));
        route("GET /me/attendings", c -> page(c, "attendings", mine(attendings, me(c))));
        route("POST /me/attendings", this::attend);
        route("DELETE /me/attendings/{id}", c -> remove(attendings, c));
        route("GET /me/ratings", c -> page(c, "ratings", mine(ratings, me(c))));
        route("POST /me/ratings", this::rate);
        route("POST /analytics", c -> { analytics.add(c.body); return reply(201, Json.map()); });
        route("GET /platforms", c -> page(c, "platforms", platforms()));
        route("GET /platforms/{id}/push_configurations", c -> page(c, "push_configurations", pushConfigurations(c.var("id"))));
        route("POST /push_configurations/{id}/push_devices", this::pushDevice);
        route("GET /push_devices/{id}", c -> ok(found(pushDevices.get(num(c.var("id"))))));
        route("GET /push_devices/{id}/push_topic_subscriptions", this::subscriptionsOf);
        route("POST /push_devices/{id}/push_topic_subscriptions", this::subscribe);
        route("DELETE /push_topic_subscriptions/{id}", c -> remove(subscriptions, c));
        route("GET /map_assets/{id}/{type}/{file}", this::mapAsset);
        route("GET /images/{name}", c -> new Reply(200, "image/png", image(c.var("name")), "max-age=86400"));
        route("GET /web/tickets", c -> new Reply(200, "text/html; charset=utf-8", tickets(), "no-cache"));
        LineupRoutes.register(this);
        HomeRoutes.register(this);
        MapRoutes.register(this);
        RetailRoutes.register(this);
        SocialRoutes.register(this);
        SharingRoutes.register(this);
        RadioRoutes.register(this);
        PushRoutes.register(this);
        AccountRoutes.register(this);
        CameraRoutes.register(this);
    }

    // ---------------------------------------------------------------- seed data

    private static File findSeedDir() {
        String dir = System.getProperty("standin.seed.dir");
        if (dir != null) return new File(dir);
        File local = new File("src/main/assets/seed_data");
        if (local.isDirectory()) return local;
        URL url = StandInServer.class.getClassLoader().getResource("seed_data/exposition.json");
        if (url != null && "file".equals(url.getProtocol())) return new File(url.getPath()).getParentFile();
        throw new IllegalStateException("seed_data not found: run from /work/main or set -Dstandin.seed.dir");
    }

    private void loadSeed() throws IOException {
        List<Map<String, Object>> docs = new ArrayList<>();
        readDocs(seedDir, docs);
        List<Object> nested = new ArrayList<>();
        for (Map<String, Object> doc : docs) {
            Map<String, Object> embedded = Json.obj(doc.get("_embedded"));
            if (doc.containsKey("id")) {
                index(doc);
                nested.add(embedded);
                if (embedded != null) {
                    // lists embedded in a single object, e.g. an exposition's articles
                    for (Map.Entry<String, Object> e : embedded.entrySet()) {
                        if (Json.list(e.getValue()) != null) addList(pathOf(doc) + "/" + e.getKey(), e.getKey(), Json.list(e.getValue()));
                    }
                }
                if (doc.containsKey("timezone")) expositionId = num(doc.get("id"));
            } else if (embedded != null && embedded.size() == 1) {
                String key = embedded.keySet().iterator().next();
                addList(pathOf(doc), key, Json.list(embedded.get(key)));
                for (Object item : Json.list(embedded.get(key))) {
                    index(Json.obj(item));
                    nested.add(Json.obj(item).get("_embedded"));
                }
            }
        }
        // embedded copies count only for objects that no seed list holds at the top
        indexNested(nested);
    }

    private void readDocs(File dir, List<Map<String, Object>> docs) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) return;
        Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                readDocs(f, docs);
            } else if (f.getName().endsWith(".json")) {
                String text = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
                docs.add(Json.obj(Json.parse(text.replace(SEED_BASE, base))));
            }
        }
    }

    private void addList(String path, String key, List<Object> list) {
        listKeys.put(path, key);
        List<Object> all = lists.get(path);
        if (all == null) lists.put(path, all = new ArrayList<>());
        all.addAll(list);
    }

    private void index(Map<String, Object> item) {
        String path = pathOf(item);
        if (path == null || items.containsKey(path)) return;
        items.put(path, item);
        // groups and categories are linked by code; also let them be found by id
        if (path.startsWith("/groups/") || path.startsWith("/categories/")) {
            items.put(path.substring(0, path.lastIndexOf('/') + 1) + item.get("id"), item);
        }
    }

    private void indexNested(Object o) {
        if (Json.obj(o) != null) {
            Map<String, Object> m = Json.obj(o);
            if (m.get("_links") != null && m.containsKey("id")) index(m);
            for (Object v : m.values()) indexNested(v);
        } else if (Json.list(o) != null) {
            for (Object v : Json.list(o)) indexNested(v);
        }
    }

    /** The path of an object's self link, without this server's address. */
    private String pathOf(Map<String, Object> item) {
        Object href = Json.at(item, "_links", "self", "href");
        if (!(href instanceof String)) return null;
        String h = (String) href;
        if (h.startsWith(base)) h = h.substring(base.length());
        int q = h.indexOf('?');
        return q < 0 ? h : h.substring(0, q);
    }

    // ---------------------------------------------------------------- content

    private Reply item(Call c) {
        Map<String, Object> item = items.get(c.path);
        return item == null ? notFound() : ok(live(item));
    }

    private Reply list(Call c) {
        List<Object> all = lists.get(c.path);
        return all == null ? notFound() : page(c, listKeys.get(c.path), all);
    }

    /** One page of a list, with the paging links the app follows (first/last/next/prev_page). */
    private Reply page(Call c, String key, List<?> all) {
        int pages = Math.max(1, (all.size() + PAGE_SIZE - 1) / PAGE_SIZE);
        int page = 1;
        try {
            page = Math.min(pages, Math.max(1, Integer.parseInt(c.query.get("page"))));
        } catch (NumberFormatException ignored) {
        }
        String url = base + c.path;
        Map<String, Object> links = Json.map("self", href(url + (c.rawQuery == null ? "" : "?" + c.rawQuery)),
                "first_page", href(url + "?page=1"), "last_page", href(url + "?page=" + pages));
        if (page < pages) links.put("next_page", href(url + "?page=" + (page + 1)));
        if (page > 1) links.put("prev_page", href(url + "?page=" + (page - 1)));
        List<Object> slice = new ArrayList<>();
        for (Object o : all.subList((page - 1) * PAGE_SIZE, Math.min(all.size(), page * PAGE_SIZE))) slice.add(live(o));
        return ok(Json.map("_links", links, "page", (long) page, "per_page", (long) PAGE_SIZE,
                "total_count", (long) all.size(), "_embedded", Json.map(key, slice)));
    }

    /** A copy of seed data with the counts that likes, attendings and ratings change. */
    private Object live(Object o) {
        Object copy = Json.copy(o);
        addCounts(copy);
        return copy;
    }

    private void addCounts(Object o) {
        if (Json.list(o) != null) {
            for (Object v : Json.list(o)) addCounts(v);
            return;
        }
        Map<String, Object> m = Json.obj(o);
        if (m == null) return;
        for (Object v : m.values()) addCounts(v);
        String path = pathOf(m);
        if (path == null || !path.matches("/(performers|events|places|products)/\\d+")) return;
        if (m.containsKey("likes_count")) {
            long n = 0;
            for (Map<String, Object> l : likes.values()) if (path.equals(l.get("target"))) n++;
            m.put("likes_count", num(m.get("likes_count")) + n);
        }
        if (m.containsKey("attendings_count")) {
            long n = 0;
            for (Map<String, Object> a : attendings.values()) if (path.equals("/events/" + a.get("event_id"))) n++;
            m.put("attendings_count", num(m.get("attendings_count")) + n);
        }
        if (m.containsKey("ratings_count")) {
            long count = num(m.get("ratings_count"));
            double sum = count * ((Number) m.get("avg_rating")).doubleValue();
            for (Map<String, Object> r : ratings.values()) {
                if (path.equals(r.get("target"))) {
                    count++;
                    sum += num(r.get("points"));
                }
            }
            m.put("ratings_count", count);
            m.put("avg_rating", count == 0 ? 0.0 : Math.round(sum / count * 10) / 10.0);
        }
    }

    // ---------------------------------------------------------------- users

    private User newUser(String token, boolean anonymous) {
        User u = new User();
        u.id = nextId++;
        u.token = token;
        u.anonymous = anonymous;
        usersByToken.put(token, u);
        return u;
    }

    private static String newToken() {
        return "st" + UUID.randomUUID().toString().replace("-", "");
    }

    private User me(Call c) throws HttpError {
        User u = c.user();
        if (u == null) throw new HttpError(401, "token required");
        return u;
    }

    private Map<String, Object> userJson(User u) {
        Map<String, Object> m = Json.map("id", u.id, "username", u.username, "name", u.name,
                "anonymous", u.anonymous, "_links", Json.map("self", href(base + "/me")));
        m.putAll(u.info);
        return m;
    }

    private Reply anonymous(Call c) {
        User u = newUser(newToken(), true);
        return reply(201, Json.map("token", u.token, "_embedded", Json.map("user", userJson(u))));
    }

    /** Signs up; an anonymous caller becomes the named user and keeps its schedule and likes. */
    private Reply register(Call c) throws HttpError {
        Map<String, Object> in = Json.obj(c.body.get("user"));
        if (in == null || in.get("username") == null || in.get("password") == null) throw new HttpError(422, "username and password required");
        String username = String.valueOf(in.get("username"));
        for (User u : usersByToken.values()) {
            if (username.equalsIgnoreCase(u.username)) throw new HttpError(422, "username has already been taken");
        }
        User u = c.user();
        if (u == null || !u.anonymous) u = newUser(newToken(), false);
        u.anonymous = false;
        u.username = username;
        u.password = String.valueOf(in.get("password"));
        u.name = in.get("name") == null ? null : String.valueOf(in.get("name"));
        if (in.get("social_info") != null) u.info.put("social_info", in.get("social_info"));
        Map<String, Object> out = userJson(u);
        out.put("token", u.token);
        return reply(201, out);
    }

    private Reply login(Call c) throws HttpError {
        for (User u : usersByToken.values()) {
            if (u.username != null && u.username.equalsIgnoreCase(String.valueOf(c.body.get("username")))
                    && u.password.equals(String.valueOf(c.body.get("password")))) {
                Map<String, Object> out = userJson(u);
                out.put("token", u.token);
                return ok(out);
            }
        }
        throw new HttpError(401, "invalid_grant");
    }

    private Reply updateMe(Call c) throws HttpError {
        User u = me(c);
        Map<String, Object> in = Json.obj(c.body.get("user"));
        u.info.putAll(in != null ? in : c.body);
        return ok(userJson(u));
    }

    private Reply device(Call c) throws HttpError {
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", nextId++);
        d.put("user_id", me(c).id);
        Map<String, Object> in = Json.obj(c.body.get("device"));
        if (in != null) d.putAll(in);
        d.put("created_at", now());
        devices.put(num(d.get("id")), d);
        return reply(201, d);
    }

    // ---------------------------------------------------------------- likes, attendings, ratings

    private List<Object> mine(Map<Long, Map<String, Object>> records, User u) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : records.values()) if (num(r.get("user_id")) == u.id) out.add(present(r));
        return out;
    }

    /** A stored record as served: private fields dropped, the record's object embedded as it is now. */
    private Map<String, Object> present(Map<String, Object> r) {
        Map<String, Object> out = new LinkedHashMap<>(r);
        String target = (String) out.remove("target");
        out.remove("user_id");
        String kind = (String) out.remove("kind");
        Map<String, Object> embedded = new LinkedHashMap<>();
        if (kind.equals("attendings")) embedded.put("id", r.get("id"));
        embedded.put(singular(target), live(items.get(target)));
        out.put("_links", Json.map("self", href(base + (kind.equals("ratings") ? "/ratings/" : "/me/" + kind + "/") + r.get("id"))));
        out.put("_embedded", embedded);
        return out;
    }

    private Map<String, Object> record(Call c, String kind, String target) throws HttpError {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", nextId++);
        r.put("kind", kind);
        r.put("user_id", me(c).id);
        r.put("target", target);
        r.put("created_at", now());
        return r;
    }

    private Reply like(Call c) throws HttpError {
        Map<String, Object> in = Json.obj(c.body.get("like"));
        String target = c.var("id") != null ? c.path.substring(0, c.path.lastIndexOf('/'))
                : in == null ? null : "/" + plural(String.valueOf(in.get("likable_type"))) + "/" + in.get("likable_id");
        if (target == null || !target.matches("/(performers|events|places)/\\d+") || !items.containsKey(target)) return notFound();
        long user = me(c).id;
        for (Map<String, Object> l : likes.values()) {
            if (num(l.get("user_id")) == user && target.equals(l.get("target"))) return ok(present(l));
        }
        Map<String, Object> l = record(c, "likes", target);
        l.put("likable_type", typeName(target));
        l.put("likable_id", num(target.substring(target.lastIndexOf('/') + 1)));
        likes.put(num(l.get("id")), l);
        return reply(201, present(l));
    }

    private Reply attend(Call c) throws HttpError {
        Object eventId = Json.at(c.body, "attending", "event_id");
        String target = "/events/" + (eventId == null ? "" : num(eventId));
        if (!items.containsKey(target)) return notFound();
        long user = me(c).id;
        for (Map<String, Object> a : attendings.values()) {
            if (num(a.get("user_id")) == user && target.equals(a.get("target"))) return ok(present(a));
        }
        Map<String, Object> a = record(c, "attendings", target);
        a.put("event_id", num(eventId));
        attendings.put(num(a.get("id")), a);
        return reply(201, present(a));
    }

    private Reply rate(Call c) throws HttpError {
        Map<String, Object> in = Json.obj(c.body.get("rating"));
        if (in == null) throw new HttpError(422, "rating required");
        String target = "/" + plural(String.valueOf(in.get("ratable_type"))) + "/" + in.get("ratable_id");
        if (!items.containsKey(target)) return notFound();
        Map<String, Object> r = record(c, "ratings", target);
        r.put("ratable_type", typeName(target));
        r.put("ratable_id", num(in.get("ratable_id")));
        r.put("points", num(in.get("points")));
        r.put("title", in.get("title") == null ? "" : in.get("title"));
        r.put("review", in.get("review") == null ? "" : in.get("review"));
        ratings.put(num(r.get("id")), r);
        return reply(201, present(r));
    }

    private Reply ratingsOf(Call c) {
        String target = c.path.substring(0, c.path.lastIndexOf('/'));
        if (!items.containsKey(target)) return notFound();
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> r : ratings.values()) if (target.equals(r.get("target"))) out.add(present(r));
        Collections.reverse(out);
        return page(c, "ratings", out);
    }

    private Reply remove(Map<Long, Map<String, Object>> records, Call c) throws HttpError {
        Map<String, Object> r = records.get(num(c.var("id")));
        if (r == null || (r.containsKey("user_id") && num(r.get("user_id")) != me(c).id)) return notFound();
        records.remove(num(c.var("id")));
        return ok(Json.map());
    }

    // ---------------------------------------------------------------- push

    private List<Object> platforms() {
        return Arrays.<Object>asList(Json.map("id", 1L, "platform", "Android", "_links", Json.map("self", href(base + "/platforms/1"))),
                Json.map("id", 2L, "platform", "iOS", "_links", Json.map("self", href(base + "/platforms/2"))));
    }

    private List<Object> pushConfigurations(String platformId) throws HttpError {
        String[] kinds = {"GCM", "APNS"};
        int p = (int) num(platformId);
        if (p < 1 || p > 2) throw new HttpError(404, "no such platform");
        return Collections.<Object>singletonList(Json.map("id", (long) p, "push_platform", kinds[p - 1],
                "name", "Bridania Fest " + kinds[p - 1], "application_arn", "arn:local:app/" + kinds[p - 1] + "/bridaniafest",
                "_links", Json.map("self", href(base + "/push_configurations/" + p))));
    }

    private Reply pushDevice(Call c) throws HttpError {
        long config = num(c.var("id"));
        if (config < 1 || config > 2) return notFound();
        Map<String, Object> in = Json.obj(c.body.get("push_device"));
        Object token = in == null ? null : in.get("token");
        for (Map<String, Object> d : pushDevices.values()) {
            if (token != null && token.equals(d.get("token"))) return ok(d);
        }
        long id = nextId++;
        Map<String, Object> d = Json.map("id", id, "token", token, "enabled", in == null || !Boolean.FALSE.equals(in.get("enabled")),
                "push_configuration_id", config, "arn", "arn:local:endpoint/" + id, "created_at", now(), "updated_at", now(),
                "_links", Json.map("self", href(base + "/push_devices/" + id)));
        pushDevices.put(id, d);
        return reply(201, d);
    }

    private Reply subscriptionsOf(Call c) throws HttpError {
        long device = num(found(pushDevices.get(num(c.var("id")))).get("id"));
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> s : subscriptions.values()) if (num(s.get("push_device_id")) == device) out.add(s);
        return page(c, "push_topic_subscriptions", out);
    }

    private Reply subscribe(Call c) throws HttpError {
        long device = num(found(pushDevices.get(num(c.var("id")))).get("id"));
        Object topic = Json.at(c.body, "push_topic_subscription", "push_topic_id");
        if (topic == null || !items.containsKey("/push_topics/" + num(topic))) return notFound();
        for (Map<String, Object> s : subscriptions.values()) {
            if (num(s.get("push_device_id")) == device && num(s.get("push_topic_id")) == num(topic)) return ok(s);
        }
        long id = nextId++;
        Map<String, Object> s = Json.map("id", id, "push_device_id", device, "push_topic_id", num(topic),
                "created_at", now(), "updated_at", now(), "_links", Json.map("self", href(base + "/push_topic_subscriptions/" + id)));
        subscriptions.put(id, s);
        return reply(201, s);
    }

    // ---------------------------------------------------------------- files

    /** The zipped map tiles the app also bundles: seed_data/maps/{exposition}/{asset}/{type}/{zoom}.zip */
    private Reply mapAsset(Call c) throws IOException {
        File f = new File(seedDir, "maps/" + expositionId + "/" + c.var("id") + "/" + c.var("type") + "/" + c.var("file"));
        if (!f.isFile() || c.var("file").contains("..")) return notFound();
        return new Reply(200, "application/zip", Files.readAllBytes(f.toPath()), "max-age=86400");
    }

    /** A plain picture for the image links in the seed data: a colour from the name, with a frame. */
    static byte[] image(String name) throws IOException {
        int w = 300, h = 300, border = 12;
        boolean overlay = name.startsWith("frame-overlay");
        int rgb = 0x404040 | (name.hashCode() & 0xBFBFBF);
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean edge = x < border || y < border || x >= w - border || y >= h - border;
                int c = edge ? 0xFFFFFF : rgb;
                raw.write(c >> 16);
                raw.write((c >> 8) & 0xFF);
                raw.write(c & 0xFF);
                raw.write(overlay && !edge ? 0 : 255);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z, new Deflater(9))) {
            raw.writeTo(d);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        byte[] ihdr = {0, 0, (byte) (w >> 8), (byte) w, 0, 0, (byte) (h >> 8), (byte) h, 8, 6, 0, 0, 0};
        chunk(png, "IHDR", ihdr);
        chunk(png, "IDAT", z.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        int n = data.length;
        out.write(new byte[]{(byte) (n >>> 24), (byte) (n >>> 16), (byte) (n >>> 8), (byte) n});
        out.write(t);
        out.write(data);
        long v = crc.getValue();
        out.write(new byte[]{(byte) (v >>> 24), (byte) (v >>> 16), (byte) (v >>> 8), (byte) v});
    }

    private byte[] tickets() {
        Map<String, Object> expo = items.get("/expositions/" + expositionId);
        String html = "<html><body><h1>" + (expo == null ? "Tickets" : expo.get("name") + " tickets") + "</h1>"
                + "<p>Two-day pass: $180</p><p>Day pass: $99</p></body></html>";
        return html.getBytes(StandardCharsets.UTF_8);
    }

    // ---------------------------------------------------------------- HTTP

    static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private void exchange(HttpExchange ex) throws IOException {
        Reply reply;
        String path = ex.getRequestURI().getPath();
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        try {
            reply = dispatch(ex, path);
        } catch (HttpError e) {
            reply = reply(e.status, Json.map("error", e.getMessage()));
        } catch (Exception e) {
            e.printStackTrace();
            reply = reply(500, Json.map("error", String.valueOf(e)));
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " " + reply.status);
        ex.getResponseHeaders().set("Content-Type", reply.type);
        ex.getResponseHeaders().set("Cache-Control", reply.cacheControl);
        ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private synchronized Reply dispatch(HttpExchange ex, String path) throws Exception {
        String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
        for (Route r : routes) {
            Matcher m = r.pattern.matcher(path);
            if (!r.method.equals(method) || !m.matches()) continue;
            Call c = new Call(method, path, ex.getRequestURI().getRawQuery(), body(ex.getRequestBody()), token(ex));
            for (int i = 0; i < r.names.size(); i++) c.vars.put(r.names.get(i), URLDecoder.decode(m.group(i + 1), "UTF-8"));
            if (c.rawQuery != null) {
                for (String pair : c.rawQuery.split("&")) {
                    String[] kv = pair.split("=", 2);
                    c.query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
                }
            }
            return r.handler.handle(c);
        }
        return notFound();
    }

    private static Map<String, Object> body(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        String text = new String(b.toByteArray(), StandardCharsets.UTF_8).trim();
        Map<String, Object> m = text.startsWith("{") ? Json.obj(Json.parse(text)) : null;
        if (m == null && text.contains("=")) {
            // a form body (application/x-www-form-urlencoded): its fields as strings
            m = new LinkedHashMap<String, Object>();
            for (String pair : text.split("&")) {
                String[] kv = pair.split("=", 2);
                m.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return m != null ? m : new LinkedHashMap<String, Object>();
    }

    /** The API token from Authorization ("Bearer x", "Token token=x" or just x) or a token header/parameter. */
    private static String token(HttpExchange ex) {
        String raw = ex.getRequestHeaders().getFirst("Authorization");
        if (raw == null) raw = ex.getRequestHeaders().getFirst("X-Auth-Token");
        if (raw == null) raw = ex.getRequestHeaders().getFirst("X-Api-Token");
        String q = ex.getRequestURI().getRawQuery();
        if (raw == null && q != null) {
            Matcher m = Pattern.compile("(?:^|&)(?:access_token|token)=([^&]+)").matcher(q);
            if (m.find()) raw = m.group(1);
        }
        if (raw == null) return null;
        raw = raw.trim().replaceFirst("(?i)^(bearer|token)\\s+", "").replaceFirst("(?i)^token=", "").replace("\"", "").trim();
        return raw.isEmpty() ? null : raw;
    }

    static Reply reply(int status, Object json) {
        return new Reply(status, "application/json; charset=utf-8", Json.write(json).getBytes(StandardCharsets.UTF_8), "no-cache");
    }

    static Reply ok(Object json) {
        return reply(200, json);
    }

    static Reply notFound() {
        return reply(404, Json.map("error", "not found"));
    }

    private static Map<String, Object> found(Map<String, Object> m) throws HttpError {
        if (m == null) throw new HttpError(404, "not found");
        return m;
    }

    static Map<String, Object> href(String url) {
        return Json.map("href", url);
    }

    private static long num(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(String.valueOf(o).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** "Performer" -> "performers", "CameraFrame" -> "camera_frames" */
    private static String plural(String type) {
        return type.replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.ROOT) + "s";
    }

    /** "/performers/7" -> "performer" */
    private static String singular(String path) {
        String col = path.substring(1, path.lastIndexOf('/'));
        return col.substring(0, col.length() - 1);
    }

    /** "/places/7" -> "Place" */
    private static String typeName(String path) {
        String s = singular(path);
        return Character.toUpperCase(s.charAt(0)) + s.substring(1);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
