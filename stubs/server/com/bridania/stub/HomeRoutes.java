package com.bridania.stub;

/** Stand-in server routes for onboarding, home modules, discover, weather, FAQ, partners (J02-J04, J21, J24, J25). */
final class HomeRoutes {

    private HomeRoutes() {
    }

    static void register(StandInServer server) {
    }
}
