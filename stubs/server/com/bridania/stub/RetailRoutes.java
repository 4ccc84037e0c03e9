package com.bridania.stub;

/** Stand-in server routes for food, merch, places, ratings, tickets (J15, J26) and photo frames, Photo Bingo, trivia Game.svc (J33-J35). */
final class RetailRoutes {

    private RetailRoutes() {
    }

    static void register(StandInServer server) {
    }
}
