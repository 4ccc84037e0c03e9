package com.bridania.stub;

/** Stand-in server routes for Eventbrite, Wristband.svc, Appetize, app packages (J27, J28, J36, J38). */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register(StandInServer server) {
    }
}
