package com.bridania.stub;

import static com.bridania.stub.StandInServer.image;

/** Stand-in server routes for onboarding, home modules, discover, weather, FAQ, partners. */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StandInServer server) {
        // The home screen's sponsor image (SponsorImageFragment), one per app and screen density.
        server.route("GET /assets/garravik/{app}/sponsor_image_{density}.png",
                c -> new StandInServer.Reply(200, "image/png", image("sponsor-" + c.var("density")), "max-age=86400"));
        // The weather screen's banner links to the forecast provider's page.
        server.route("GET /web/weather", c -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>Weather service</h1><p>Forecasts for the festival grounds.</p></body></html>"
                        .getBytes(java.nio.charset.StandardCharsets.UTF_8), "no-cache"));
    }
}
