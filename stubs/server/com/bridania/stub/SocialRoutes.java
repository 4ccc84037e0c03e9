package com.bridania.stub;

/** Stand-in server routes for news and social: Twitter, Facebook Graph, Instagram, Mass Relevance, Newsletter.svc (J22, J23). */
final class SocialRoutes {

    private SocialRoutes() {
    }

    static void register(StandInServer server) {
    }
}
