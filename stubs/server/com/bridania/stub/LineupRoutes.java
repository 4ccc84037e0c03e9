package com.bridania.stub;

/** Stand-in server routes for lineup, performers, events, stages, schedule, grid, reviews, now & next (J05-J09, J16, J17). */
final class LineupRoutes {

    private LineupRoutes() {
    }

    static void register(StandInServer server) {
    }
}
