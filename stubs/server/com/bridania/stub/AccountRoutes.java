/*
 * Answers the app's account calls in place of Eventbrite, Appetize and the wristband service, each
 * route added to the StandInServer given to register. Appetize accounts live only in memory, keyed
 * by lower-case email. Signing up again with the matching password acts as a login, and an empty
 * or absent api_key gives 401 on every Appetize route. A card is kept only when the path id and
 * the session token fit one account. Only numeric wristband ids are stored, and activate looks a
 * ticket up among them.
 */
package com.bridania.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in server routes for Eventbrite, Wristband.svc, Appetize, app packages. */
final class AccountRoutes {

    /** Wristbands registered, as posted. */
    static final List<Map<String, Object>> wristbands = new ArrayList<>();

    /**
     * Every sign-in gets this one token whatever the authorize query holds, whereas Eventbrite
     * issues a token per user and app.
     */
    static final String EVENTBRITE_TOKEN = "eb-token-1";

    /** Appetize accounts, by lower-case email: id, email, name, token, password and the card on file. */
    static final Map<String, Map<String, Object>> appetizeUsers = new java.util.LinkedHashMap<>();
    private static long nextAppetizeId = 20001;

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
        // Eventbrite: the OAuth page sends the browser on with the token; the API answers for that token only
        server.route("GET /eventbrite/oauth/authorize", c -> page("<meta http-equiv=\"refresh\" content=\"0;url="
                + server.baseUrl() + "/eventbrite/oauth/done#access_token=" + EVENTBRITE_TOKEN + "\">Signing in"));
        server.route("GET /eventbrite/oauth/done", c -> page("Signed in"));
        server.route("GET /eventbrite/logout", c -> page("<meta http-equiv=\"refresh\" content=\"0;url="
                + server.baseUrl() + "/eventbrite/login/\">Signing out"));
        server.route("GET /eventbrite/login", c -> page("Log in to Eventbrite"));
        server.route("GET /eventbrite/v3/users/me/orders", c -> !EVENTBRITE_TOKEN.equals(c.token) ? unauthorized()
                : StandInServer.ok(Json.map("orders", java.util.Arrays.asList(Json.map("name", "Ann Lee",
                        "event", Json.map("id", 1001, "name", Json.map("text", "Example Festival 2027")),
                        "attendees", java.util.Arrays.asList(
                                Json.map("ticket_class_id", 51, "barcodes", java.util.Arrays.asList(Json.map("barcode", "EB-1001-0001"))),
                                Json.map("ticket_class_id", 52, "barcodes", java.util.Arrays.asList(Json.map("barcode", "EB-1001-0002")))))))));
        server.route("GET /eventbrite/v3/events/{id}/ticket_classes", c -> !EVENTBRITE_TOKEN.equals(c.token) ? unauthorized()
                : StandInServer.ok(Json.map("ticket_classes", java.util.Arrays.asList(
                        Json.map("id", 51, "event_id", Long.parseLong(c.var("id")), "name", "General Admission"),
                        Json.map("id", 52, "event_id", Long.parseLong(c.var("id")), "name", "VIP")))));
        // Appetize (called over https): sign up or in by email and password, then store a card with the session token
        server.route("POST /appetize/v3/users", c -> {
            if (keyless(c)) return appetizeError(401, "API key required.");
            String email = String.valueOf(c.body.get("email")).toLowerCase(java.util.Locale.ROOT);
            Map<String, Object> u = appetizeUsers.get(email);
            if (u == null) {
                u = Json.map("id", nextAppetizeId++, "email", email, "name", c.body.get("name"),
                        "token", java.util.UUID.randomUUID().toString(), "password", c.body.get("password"));
                appetizeUsers.put(email, u);
            } else if (!java.util.Objects.equals(u.get("password"), c.body.get("password"))) {
                return appetizeError(409, "This email is already registered.");
            }
            return appetizeUser(u);
        });
        server.route("POST /appetize/v3/users/login", c -> {
            if (keyless(c)) return appetizeError(401, "API key required.");
            Map<String, Object> u = appetizeUsers.get(String.valueOf(c.body.get("email")).toLowerCase(java.util.Locale.ROOT));
            return u != null && java.util.Objects.equals(u.get("password"), c.body.get("password")) ? appetizeUser(u)
                    : appetizeError(401, "Invalid email or password.");
        });
        server.route("POST /appetize/v3/users/{id}/cards", c -> {
            if (keyless(c)) return appetizeError(401, "API key required.");
            for (Map<String, Object> u : appetizeUsers.values()) {
                if (!c.var("id").equals(String.valueOf(u.get("id"))) || !u.get("token").equals(c.body.get("token"))) continue;
                String number = String.valueOf(c.body.get("card_number"));
                String expiry = String.valueOf(c.body.get("expiration"));
                if (!number.matches("\\d{13,19}") || !expiry.matches("(0[1-9]|1[0-2])/\\d\\d")) {
                    return appetizeError(422, "Invalid card details.");
                }
                Map<String, Object> card = Json.map("card_number", "**** " + number.substring(number.length() - 4), "expiration", expiry);
                u.put("card", card);
                return StandInServer.ok(Json.map("card", card));
            }
            return appetizeError(401, "Please log in again.");
        });
        server.route("POST /api/Wristband.svc/register", c -> {
            String id = String.valueOf(c.body.get("WristbandID"));
            boolean known = id.matches("\\d+");
            if (known) wristbands.add(c.body);
            return StandInServer.ok(Json.map("RegistrationSuccess", known,
                    "RegistrationMessage", known ? "Wristband " + id + " registered to " + c.body.get("Firstname") : "Unknown wristband " + id));
        });
        server.route("POST /api/Wristband.svc/activate", c -> {
            String ticket = String.valueOf(c.body.get("TicketNumber"));
            for (Map<String, Object> w : wristbands) {
                if (ticket.equals(String.valueOf(w.get("WristbandID")))) {
                    return StandInServer.ok(Json.map("ResponseMessage", "Wristband " + ticket + " is active"));
                }
            }
            return StandInServer.reply(404, Json.map("ResponseMessage", "No wristband " + ticket));
        });
    }

    private static StandInServer.Reply page(String html) {
        return new StandInServer.Reply(200, "text/html; charset=utf-8",
                ("<html><body>" + html + "</body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8), "no-cache");
    }

    private static boolean keyless(StandInServer.Call c) {
        return "".equals(String.valueOf(c.body.getOrDefault("api_key", "")));
    }

    private static StandInServer.Reply appetizeUser(Map<String, Object> u) {
        return StandInServer.ok(Json.map("user", Json.map("id", u.get("id"), "email", u.get("email"), "name", u.get("name"), "token", u.get("token"))));
    }

    private static StandInServer.Reply appetizeError(int status, String message) {
        return StandInServer.reply(status, Json.map("error", Json.map("message", message)));
    }

    private static StandInServer.Reply unauthorized() {
        return StandInServer.reply(401, Json.map("error", "INVALID_AUTH"));
    }
}
