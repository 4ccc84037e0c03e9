package com.bridania.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in server routes for Eventbrite, Wristband.svc, Appetize, app packages (J27, J28, J36, J38). */
final class AccountRoutes {

    /** Wristbands registered, as posted. */
    static final List<Map<String, Object>> wristbands = new ArrayList<>();

    static final String EVENTBRITE_TOKEN = "eb-token-1";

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

    private static StandInServer.Reply unauthorized() {
        return StandInServer.reply(401, Json.map("error", "INVALID_AUTH"));
    }
}
