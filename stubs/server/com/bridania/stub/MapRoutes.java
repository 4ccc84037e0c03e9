/*
 * Keeps four seeded road-trip stops, their reviews and any stops added later in static in-memory
 * lists, so additions last only as long as the server process. The around-me search treats Radius
 * as a square box in degrees around Lat/Long, not as a distance.
 */
package com.bridania.stub;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in server routes for map, parking, road trip: the legacy host's Roadtrip.svc and
 * MapPin.svc. Road-trip stops live here, not in the app's seed data: the app never
 * bundles them. The legacy host answers these calls with gzip bodies (no Content-Encoding), which
 * the app unzips itself.
 */
final class MapRoutes {

    private static final double[] CENTER = {37.7694, -122.4862};
    private static final List<Object> CATEGORIES = new ArrayList<>();
    private static final List<Map<String, Object>> TYPES = new ArrayList<>();
    private static final List<Map<String, Object>> PINS = new ArrayList<>();
    private static final Map<Long, List<Object>> REVIEWS = new LinkedHashMap<>();
    private static long nextPinId = 5100;

    static {
        CATEGORIES.add(Json.map("MapPinCategoryId", 1L, "MapPinCategoryName", "Road Trip", "SortOrder", 1L, "CategoryColor", "2980b9"));
        TYPES.add(type(11, "Diners", "Diners", 1, "e67e22"));
        TYPES.add(type(12, "Sights", "Sights", 2, "27ae60"));
        TYPES.add(type(13, "Campgrounds", "Campgrounds", 3, "8e44ad"));
        pin(5001, 11, "Lincoln Way Diner", -0.0009, 0.0011, "1200 Lincoln Way", "San Francisco", "CA", "94122", "http://www.example.com/lincolnwaydiner");
        pin(5002, 12, "Stow Lake Boathouse", 0.0011, -0.0012, "50 Stow Lake Dr", "San Francisco", "CA", "94118", null);
        pin(5003, 12, "Golden Gate Vista Point", 0.0630, 0.0067, "Vista Point", "Sausalito", "CA", "94965", null);
        pin(5004, 13, "Half Moon Bay Camp", -0.3058, 0.0426, "95 Kelly Ave", "Half Moon Bay", "CA", "94019", "http://www.example.com/hmbcamp");
        review(5001, "2027-06-10T18:30:00Z", 5, "Best pancakes", "Stopped on the way in, great breakfast before the gates opened.");
        review(5001, "2027-06-11T09:10:00Z", 3, "null", "Busy on festival mornings, go early.");
        review(5002, "2027-06-12T16:00:00Z", 4, "Quiet break", "Rent a pedal boat between sets.");
    }

    private MapRoutes() {
    }

    static void register(StandInServer server) {
        server.route("POST /api/Roadtrip.svc/Roadtrip/pins/aroundme", MapRoutes::aroundMe);
        server.route("POST /api/Roadtrip.svc/Roadtrip/pins/add", MapRoutes::addPin);
        server.route("GET /api/MapPin.svc/reviews", MapRoutes::reviews);
    }

    private static Map<String, Object> type(long id, String name, String display, long sort, String color) {
        return Json.map("MapPinTypeId", id, "MapPinTypeName", name, "MapPinTypeDisplayName", display, "SortOrder", sort,
                "MapPinCategoryId", 1L, "MarkerImageColor", color);
    }

    private static Map<String, Object> pin(long id, long typeId, String name, double dLat, double dLong, String street,
                                           String city, String state, String zip, String website) {
        Map<String, Object> p = Json.map("MapPinId", id, "MapPinTypeId", typeId, "MapPinName", name,
                "MapPinWebsite", website, "AverageRating", 0.0,
                "MapPinAddress", Json.map("Address1", street, "Address2", null, "Address3", null, "City", city,
                        "StateAbbr", state, "Zip", zip));
        if (!Double.isNaN(dLat)) {
            p.put("Lat", Math.round((CENTER[0] + dLat) * 1e6) / 1e6);
            p.put("Long", Math.round((CENTER[1] + dLong) * 1e6) / 1e6);
        }
        PINS.add(p);
        return p;
    }

    private static void review(long pinId, String at, long rating, String title, String text) {
        long millis = java.time.Instant.parse(at).toEpochMilli();
        REVIEWS.computeIfAbsent(pinId, k -> new ArrayList<>()).add(Json.map("ReviewDateTime", millis, "Rating", rating,
                "Title", title, "ReviewText", text));
        List<Object> all = REVIEWS.get(pinId);
        double sum = 0;
        for (Object r : all) sum += ((Number) Json.obj(r).get("Rating")).doubleValue();
        for (Map<String, Object> p : PINS) {
            if (((Number) p.get("MapPinId")).longValue() == pinId) p.put("AverageRating", sum / all.size());
        }
    }

    private static double number(Object o, double fallback) {
        if (o instanceof Number) return ((Number) o).doubleValue();
        try {
            return Double.parseDouble(String.valueOf(o));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /**
     * Stops within Radius of Lat/Long (taken in the unit the app sends, degrees), at most Take of
     * them from Start, grouped under their type's MapPinTypeName. Stops without a position are not
     * around anyone.
     */
    private static synchronized StandInServer.Reply aroundMe(StandInServer.Call c) throws IOException {
        double lat = number(c.body.get("Lat"), Double.NaN), lng = number(c.body.get("Long"), Double.NaN);
        double radius = number(c.body.get("Radius"), 0);
        int start = (int) number(c.body.get("Start"), 0), take = (int) number(c.body.get("Take"), 999);
        Map<String, Object> pins = Json.map("MapPinCategory", CATEGORIES, "MapPinTypes", TYPES);
        int seen = 0, taken = 0;
        for (Map<String, Object> p : PINS) {
            if (!p.containsKey("Lat") || Math.abs(number(p.get("Lat"), 0) - lat) > radius
                    || Math.abs(number(p.get("Long"), 0) - lng) > radius) continue;
            if (seen++ < start || taken >= take) continue;
            taken++;
            String typeName = null;
            for (Map<String, Object> t : TYPES) {
                if (t.get("MapPinTypeId").equals(p.get("MapPinTypeId"))) typeName = (String) t.get("MapPinTypeName");
            }
            @SuppressWarnings("unchecked")
            List<Object> ofType = (List<Object>) pins.computeIfAbsent(typeName, k -> new ArrayList<>());
            ofType.add(p);
        }
        return gzip(Json.map("MapPins", pins));
    }

    /** A new stop at Lat/Long, or at a typed address that this stand-in can't place on the map. */
    private static synchronized StandInServer.Reply addPin(StandInServer.Call c) throws IOException {
        Object name = c.body.get("RoadtripPinName");
        Object typeId = c.body.get("GarraVikRoadtripPinTypeId");
        if (name == null || String.valueOf(name).trim().isEmpty() || typeId == null) {
            return StandInServer.reply(400, Json.map("error", "RoadtripPinName and GarraVikRoadtripPinTypeId are required"));
        }
        boolean located = c.body.containsKey("Lat") && c.body.containsKey("Long");
        Map<String, Object> p = pin(nextPinId++, (long) number(typeId, 0), String.valueOf(name),
                located ? number(c.body.get("Lat"), 0) - CENTER[0] : Double.NaN,
                located ? number(c.body.get("Long"), 0) - CENTER[1] : Double.NaN,
                (String) c.body.get("Address1"), (String) c.body.get("City"), (String) c.body.get("State"),
                (String) c.body.get("Zip"), null);
        return StandInServer.ok(Json.map("MapPinId", p.get("MapPinId")));
    }

    private static synchronized StandInServer.Reply reviews(StandInServer.Call c) throws IOException {
        long pinId = (long) number(c.query.get("vid"), -1);
        int count = (int) number(c.query.get("count"), 10);
        List<Object> all = REVIEWS.getOrDefault(pinId, new ArrayList<>());
        List<Object> shown = new ArrayList<>(all.subList(0, Math.min(count, all.size())));
        double sum = 0;
        for (Object r : all) sum += ((Number) Json.obj(r).get("Rating")).doubleValue();
        return gzip(Json.map("Reviews", shown, "AverageRating", all.isEmpty() ? 0.0 : sum / all.size()));
    }

    private static StandInServer.Reply gzip(Object json) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (GZIPOutputStream z = new GZIPOutputStream(b)) {
            z.write(Json.write(json).getBytes(StandardCharsets.UTF_8));
        }
        return new StandInServer.Reply(200, "application/json; charset=utf-8", b.toByteArray(), "no-cache");
    }
}
