package com.bridania.stub;

/** Stand-in server routes for map, parking, road trip: legacy Roadtrip.svc and MapPin.svc (J12-J14). */
final class MapRoutes {

    private MapRoutes() {
    }

    static void register(StandInServer server) {
    }
}
