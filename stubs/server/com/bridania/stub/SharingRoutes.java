package com.bridania.stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in server routes for schedule/location sharing (Parse), sync account, DoStuff, settings.
 * <ul>
 * <li>/parse: the Parse REST calls parse-android makes for the classes Schedule and Location (create,
 * update, get, find with a where of equalities and $in, delete), kept in memory. Two friends of the
 * local Facebook user have shared already (see FRIENDS).</li>
 * <li>/graph: the Facebook Graph calls of the sharing screens (me, me/friends, a user's cover),
 * answered only where SocialRoutes (registered first) doesn't; every access token is the one local
 * Facebook user. /facebook/graph/{id}/picture: profile pictures.</li>
 * <li>/dostuff: the DoStuff account API (current_user.json with Basic credentials,
 * facebook_users/{id}.json).</li>
 * </ul>
 * The sync account (/registrations, /oauth, /me/attendings) is served by StandInServer itself.
 */
final class SharingRoutes {

    /** The local Facebook user and friends: id, name, first name, last name, email. */
    static final String[][] FRIENDS = {
            {"100001", "Sam Rivera", "Sam", "Rivera", "sam.rivera@mail.example"},
            {"100002", "Ana Costa", "Ana", "Costa", "ana.costa@mail.example"},
            {"100003", "Ben Okafor", "Ben", "Okafor", "ben.okafor@mail.example"},
            {"100004", "Chloe Lin", "Chloe", "Lin", "chloe.lin@mail.example"},
    };

    /** DoStuff accounts: email, password, DoStuff user id, linked Facebook id. */
    static final String[][] DOSTUFF_USERS = {
            {"fan@dostuff.example", "dostuff-pass", "7001", "100001"},
    };

    private final String base;
    private final Map<String, Map<String, Map<String, Object>>> classes = new LinkedHashMap<>();
    private long nextId = 1;

    private SharingRoutes(String base) {
        this.base = base;
        // what the friends shared from their own phones
        save("Schedule", Json.map("facebook_id", "100002", "event_ids", nums(301, 304, 306, 309), "device_id", "1"));
        save("Location", Json.map("facebook_id", "100002", "location", geo(37.7688, -122.4843), "device_id", "1"));
        save("Location", Json.map("facebook_id", "100003", "location", geo(37.7696, -122.485), "device_id", "2"));
    }

    static void register(StandInServer server) {
        SharingRoutes r = new SharingRoutes(server.baseUrl());
        // parse-android sends its queries as POSTs with "_method": "GET" and the parameters in the body
        server.route("POST /parse/classes/{cls}", c -> "GET".equals(c.body.get("_method"))
                ? r.find(c.var("cls"), c.body) : StandInServer.reply(201, r.create(c)));
        server.route("GET /parse/classes/{cls}", c -> r.find(c.var("cls"), new LinkedHashMap<String, Object>(c.query)));
        server.route("GET /parse/classes/{cls}/{id}", c -> r.reply(r.object(c), false));
        server.route("PUT /parse/classes/{cls}/{id}", r::update);
        server.route("DELETE /parse/classes/{cls}/{id}", c -> r.reply(r.objects(c.var("cls")).remove(c.var("id")), true));
        server.route("GET /graph/me", c -> signedIn(c, user(FRIENDS[0], false)));
        server.route("GET /graph/me/friends", c -> signedIn(c, friends()));
        server.route("GET /graph/{id}", c -> signedIn(c, r.graphUser(c.var("id"))));
        server.route("GET /facebook/graph/{id}/picture", c -> new StandInServer.Reply(200, "image/png",
                StandInServer.image("fb-" + c.var("id")), "max-age=86400"));
        server.route("GET /dostuff/current_user.json", SharingRoutes::doStuffUser);
        server.route("GET /dostuff/facebook_users/{file}", SharingRoutes::doStuffFacebookUser);
    }

    // ---------------------------------------------------------------- Parse

    private Map<String, Map<String, Object>> objects(String cls) {
        Map<String, Map<String, Object>> m = classes.get(cls);
        if (m == null) classes.put(cls, m = new LinkedHashMap<>());
        return m;
    }

    private Map<String, Object> save(String cls, Map<String, Object> fields) {
        String id = String.format(Locale.ROOT, "p%09d", nextId++);
        Map<String, Object> o = new LinkedHashMap<>(fields);
        o.put("objectId", id);
        o.put("createdAt", now());
        o.put("updatedAt", o.get("createdAt"));
        objects(cls).put(id, o);
        return o;
    }

    private Map<String, Object> create(StandInServer.Call c) throws StandInServer.HttpError {
        Map<String, Object> o = save(c.var("cls"), values(c.body));
        return Json.map("objectId", o.get("objectId"), "createdAt", o.get("createdAt"));
    }

    private StandInServer.Reply update(StandInServer.Call c) throws StandInServer.HttpError {
        Map<String, Object> o = object(c);
        if (o == null) return reply(null, false);
        o.putAll(values(c.body));
        o.put("updatedAt", now());
        return StandInServer.ok(Json.map("updatedAt", o.get("updatedAt")));
    }

    private Map<String, Object> object(StandInServer.Call c) {
        return objects(c.var("cls")).get(c.var("id"));
    }

    private StandInServer.Reply reply(Map<String, Object> o, boolean empty) {
        if (o == null) return StandInServer.reply(404, Json.map("code", 101L, "error", "object not found"));
        return StandInServer.ok(empty ? Json.map() : o);
    }

    /** The fields sent, without the ones the server keeps; a field operation other than Delete is refused. */
    private static Map<String, Object> values(Map<String, Object> body) throws StandInServer.HttpError {
        Map<String, Object> out = new LinkedHashMap<>(body);
        out.keySet().removeAll(Arrays.asList("objectId", "createdAt", "updatedAt"));
        for (Map.Entry<String, Object> e : body.entrySet()) {
            Object op = Json.at(e.getValue(), "__op");
            if ("Delete".equals(op)) out.put(e.getKey(), null);
            else if (op != null) throw new StandInServer.HttpError(400, "operation " + op + " not supported");
        }
        return out;
    }

    /** Parameters where (an object, or its JSON text in a query string) and limit. */
    private StandInServer.Reply find(String cls, Map<String, Object> params) throws StandInServer.HttpError {
        Object w = params.get("where");
        Map<String, Object> where = w == null ? Json.map() : Json.obj(w instanceof String ? Json.parse((String) w) : w);
        if (where == null) throw new StandInServer.HttpError(400, "where must be an object");
        int limit = params.containsKey("limit") ? Integer.parseInt(String.valueOf(params.get("limit"))) : 100;
        List<Object> results = new ArrayList<>();
        for (Map<String, Object> o : objects(cls).values()) {
            if (results.size() < limit && matches(o, where)) results.add(o);
        }
        return StandInServer.ok(Json.map("results", results));
    }

    private static boolean matches(Map<String, Object> o, Map<String, Object> where) throws StandInServer.HttpError {
        for (Map.Entry<String, Object> e : where.entrySet()) {
            String value = Json.write(o.get(e.getKey()));
            Map<String, Object> cond = Json.obj(e.getValue());
            if (cond != null && cond.containsKey("$in")) {
                boolean any = false;
                for (Object v : Json.list(cond.get("$in"))) any |= Json.write(v).equals(value);
                if (!any) return false;
            } else if (cond != null && !cond.containsKey("__type")) {
                throw new StandInServer.HttpError(400, "constraint " + cond.keySet() + " not supported");
            } else if (!Json.write(e.getValue()).equals(value)) {
                return false;
            }
        }
        return true;
    }

    // ---------------------------------------------------------------- Facebook Graph

    private static Map<String, Object> user(String[] u, boolean brief) {
        Map<String, Object> m = Json.map("id", u[0], "name", u[1]);
        if (!brief) {
            m.put("first_name", u[2]);
            m.put("last_name", u[3]);
            m.put("email", u[4]);
        }
        return m;
    }

    private static Map<String, Object> friends() {
        List<Object> data = new ArrayList<>();
        for (int i = 1; i < FRIENDS.length; i++) data.add(user(FRIENDS[i], true));
        return Json.map("data", data);
    }

    private Map<String, Object> graphUser(String id) {
        for (String[] u : FRIENDS) {
            if (u[0].equals(id)) {
                Map<String, Object> m = user(u, true);
                m.put("cover", Json.map("source", base + "/images/fb-cover-" + u[0] + ".png"));
                return m;
            }
        }
        return null;
    }

    /** The answer for a caller with an access token; Graph's errors without one or for an unknown id. */
    private static StandInServer.Reply signedIn(StandInServer.Call c, Map<String, Object> answer) {
        if (c.query.get("access_token") == null) {
            return StandInServer.reply(400, Json.map("error", Json.map("message", "An active access token must be used.",
                    "type", "OAuthException", "code", 2500L)));
        }
        return answer != null ? StandInServer.ok(answer)
                : StandInServer.reply(404, Json.map("error", Json.map("message", "Unsupported get request.", "code", 100L)));
    }

    // ---------------------------------------------------------------- DoStuff

    private static StandInServer.Reply doStuffUser(StandInServer.Call c) {
        String[] account = null;
        String auth = c.token;                     // the Authorization header as sent: "Basic ..."
        if (auth != null && auth.startsWith("Basic ")) {
            String creds = new String(Base64.getMimeDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
            for (String[] u : DOSTUFF_USERS) if (creds.equals(u[0] + ":" + u[1])) account = u;
        }
        return account == null ? StandInServer.reply(401, Json.map("error", "invalid credentials")) : StandInServer.ok(doStuffJson(account));
    }

    private static StandInServer.Reply doStuffFacebookUser(StandInServer.Call c) {
        for (String[] u : DOSTUFF_USERS) {
            if ((u[3] + ".json").equals(c.var("file"))) return StandInServer.ok(doStuffJson(u));
        }
        return StandInServer.reply(404, Json.map("error", "no DoStuff user for this Facebook account"));
    }

    private static Map<String, Object> doStuffJson(String[] u) {
        return Json.map("id", Long.parseLong(u[2]), "email", u[0], "facebook_id", u[3]);
    }

    // ----------------------------------------------------------------

    private static List<Object> nums(long... n) {
        List<Object> l = new ArrayList<>();
        for (long v : n) l.add(v);
        return l;
    }

    private static Map<String, Object> geo(double lat, double lng) {
        return Json.map("__type", "GeoPoint", "latitude", lat, "longitude", lng);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}
