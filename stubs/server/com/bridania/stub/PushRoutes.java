package com.bridania.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server routes for the presence API of on-site notifications (AP_PRESENCE_API_URL
 * points at /presence/): an exposition's proximity configuration (beacon and geofence rules, the
 * groups they complete and the reactions those show), the payload of live-message reactions, and
 * the trigger logs the app posts, kept in memory. Push topics, devices and subscriptions are
 * StandInServer's own routes.
 */
final class PushRoutes {

    static final String EXPOSITION = "1";
    /** The festival's beacons share one proximity UUID; major 1, minor the place id they hang at. */
    static final String BEACON_UUID = "b9407f30-f5f8-466e-aff9-25556b57fe6d";
    /** The festival grounds (CENTER of make_seed_data.py). */
    static final double LAT = 37.7694, LON = -122.4862;

    private static final List<Object> logs = new ArrayList<>();

    private PushRoutes() {
    }

    static void register(StandInServer server) {
        server.route("GET /presence/expositions/{id}/configurations", c -> EXPOSITION.equals(c.var("id"))
                ? StandInServer.ok(Json.map("configurations", configurations())) : StandInServer.notFound());
        server.route("GET /presence/expositions/{id}/live_messages/{reaction}", c -> EXPOSITION.equals(c.var("id"))
                && "3".equals(c.var("reaction")) ? StandInServer.ok(Json.map("id", 3L, "name", "Merch Tent offer",
                "mode", "Live Message", "content", "Merch Tent: 20% off festival shirts for the next hour.")) : StandInServer.notFound());
        server.route("POST /presence/expositions/{id}/logs", PushRoutes::log);
    }

    private static Map<String, Object> configurations() {
        List<Object> rules = Arrays.<Object>asList(
                Json.map("id", 1L, "name", "Festival gates", "type", "Geofence", "mode", "ENTRY",
                        "latitude", LAT, "longitude", LON, "radius", 300L, "loiterInterval", 0L),
                Json.map("id", 2L, "name", "Main Stage beacon", "type", "Beacon", "mode", "ENTRY",
                        "uuid", BEACON_UUID, "major", 1L, "minor", 101L, "loiterInterval", 60L),
                Json.map("id", 3L, "name", "Merch Tent beacon", "type", "Beacon", "mode", "ENTRY",
                        "uuid", BEACON_UUID, "major", 1L, "minor", 121L, "loiterInterval", 60L));
        List<Object> groups = Arrays.<Object>asList(
                Json.map("id", 1L, "name", "Arrival", "mode", "OR", "interval", 0L, "ruleIds", ids(1)),
                Json.map("id", 2L, "name", "Main Stage", "mode", "OR", "interval", 0L, "ruleIds", ids(2)),
                Json.map("id", 3L, "name", "Merch Tent", "mode", "OR", "interval", 0L, "ruleIds", ids(3)));
        List<Object> reactions = Arrays.<Object>asList(
                Json.map("id", 1L, "name", "Welcome", "mode", "Message", "interval", 3600L,
                        "content", "Welcome to Bridania Fest! Gates are open, the first set starts at noon.",
                        "groupIds", ids(1), "timeWindows", ids(Json.map("id", 1L, "maxDisplays", 1L))),
                Json.map("id", 2L, "name", "Main Stage", "mode", "Message", "interval", 600L,
                        "content", "You're at the Main Stage: water refills are behind the sound desk.",
                        "groupIds", ids(2), "timeWindows", ids(Json.map("id", 2L, "maxDisplays", 5L))),
                Json.map("id", 3L, "name", "Merch Tent offer", "mode", "Live Message", "interval", 600L,
                        "groupIds", ids(3), "timeWindows", ids(Json.map("id", 3L, "maxDisplays", 3L))));
        return Json.map("rules", rules, "groups", groups, "reactions", reactions);
    }

    private static List<Object> ids(Object... values) {
        List<Object> out = new ArrayList<>();
        for (Object v : values) out.add(v instanceof Integer ? (Object) ((Integer) v).longValue() : v);
        return out;
    }

    /** A trigger log: the rules, groups and reactions that fired, each with time and place. */
    private static StandInServer.Reply log(StandInServer.Call c) {
        if (!EXPOSITION.equals(c.var("id"))) return StandInServer.notFound();
        if (Json.list(c.body.get("rules")) == null || Json.list(c.body.get("reactions")) == null) {
            return StandInServer.reply(422, Json.map("error", "rules and reactions required"));
        }
        synchronized (logs) {
            logs.add(c.body);
        }
        return StandInServer.ok(Json.map());
    }
}
