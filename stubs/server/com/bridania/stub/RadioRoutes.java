package com.bridania.stub;

/** Stand-in server routes for radio stream, now-playing XML, Radio.svc, iTunes, SoundCloud, video pages (J18-J20). */
final class RadioRoutes {

    private RadioRoutes() {
    }

    static void register(StandInServer server) {
    }
}
