package com.bridania.stub;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in server routes for food, merch, places, ratings, tickets and photo frames,
 * Photo Bingo, trivia Game.svc. Places, products and ratings are the content API's own
 * (StandInServer). Here: the web store page (AP_URL_RETAIL_STORE).
 */
final class RetailRoutes {

    private RetailRoutes() {
    }

    static void register(StandInServer server) {
        server.route("GET /web/store", c -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>Festival store</h1><p>Festival tee: $30</p><p>Poster: $15</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8), "no-cache"));
    }
}
