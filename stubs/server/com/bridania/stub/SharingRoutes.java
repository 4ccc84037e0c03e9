package com.bridania.stub;

/** Stand-in server routes for schedule/location sharing (Parse), sync account, DoStuff, settings (J10, J11, J29, J30, J37). */
final class SharingRoutes {

    private SharingRoutes() {
    }

    static void register(StandInServer server) {
    }
}
