package com.bridania.stub;

/** Stand-in server routes for push topics and the presence API (J31, J32). */
final class PushRoutes {

    private PushRoutes() {
    }

    static void register(StandInServer server) {
    }
}
