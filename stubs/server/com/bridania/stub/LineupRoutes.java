package com.bridania.stub;

/** Stand-in server routes for lineup, performers, events, stages, schedule, grid, reviews, now & next. */
final class LineupRoutes {

    private LineupRoutes() {
    }

    static void register(StandInServer server) {
    }
}
