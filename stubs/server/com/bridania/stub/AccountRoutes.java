package com.bridania.stub;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Stand-in server routes for Eventbrite, Wristband.svc, Appetize, app packages (J27, J28, J36, J38). */
final class AccountRoutes {

    /** Wristbands registered, as posted. */
    static final List<Map<String, Object>> wristbands = new ArrayList<>();

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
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
}
