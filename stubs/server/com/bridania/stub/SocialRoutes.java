/*
 * Serves in-memory Twitter, Facebook page, Instagram and newsletter answers on the routes that
 * register adds to a StandInServer. Each register call builds one SocialRoutes whose single nextId
 * counter numbers tweets, posts, media, tokens and verifiers alike. The constructor seeds users,
 * tweets, posts and media, and the routes then read and change those same lists. Twitter sign-in
 * goes in order: requestToken stores a request token, authorize adds a verifier, and accessToken
 * trades both for an access token that signedIn later looks up.
 */
package com.bridania.stub;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.bridania.stub.StandInServer.ok;
import static com.bridania.stub.StandInServer.reply;

/**
 * Stand-in server routes for news and social, with small in-memory data:
 * <ul>
 * <li>/twitter: a Twitter-like API (v1.1 shapes) with OAuth 1.0a. Request tokens, the authorize page
 * (its "Authorize app" link goes to the app's callback with a verifier, "Cancel" with denied=), access tokens of the local
 * user; timelines, hashtag search, posting and retweets. Signatures are not checked, tokens are.</li>
 * <li>/massrelevance/{stream}.json: the curated stream, every tweet carrying #{stream}.</li>
 * <li>/graph/{page}/posts and POST /graph/me/feed: the festival's Facebook page feed, paged; what the
 * app posts to the local user's feed shows on the page feed too.</li>
 * <li>/instagram/v1: recent media of a user or of a tag, for known access tokens.</li>
 * <li>/api/Newsletter.svc/signup: the legacy newsletter sign-up; an address signs up once.</li>
 * <li>/web/forum, /web/social: the forum and social web pages of the tabs.</li>
 * <li>/web/festival, /web/wristband-registration, /web/photobingo-prizes, and the posts' and media's links
 * (/web/lineup, /web/photos, /web/food, /web/instagram/{id}): plain pages of the outside web sites that the app opens.</li>
 * </ul>
 */
final class SocialRoutes {

    private static final String INSTAGRAM_TOKEN = "local-instagram-token";
    private static final int FACEBOOK_PAGE_SIZE = 5;

    private final String base;
    private final Map<String, Map<String, Object>> twitterUsers = new LinkedHashMap<>();
    private final List<Map<String, Object>> tweets = new ArrayList<>();
    /** request token -> secret and, once authorized, verifier; access token -> screen name */
    private final Map<String, String[]> requestTokens = new LinkedHashMap<>();
    private final Map<String, String> accessTokens = new LinkedHashMap<>();
    private final Map<String, Object> facebookPage;
    /** The local Facebook user, as SharingRoutes answers /graph/me. */
    private final Map<String, Object> facebookMe = Json.map("id", "100001", "name", "Sam Rivera");
    private final List<Map<String, Object>> facebookPosts = new ArrayList<>();
    private final List<Map<String, Object>> instagramMedia = new ArrayList<>();
    private final Map<String, Object> newsletter = new LinkedHashMap<>();
    private long nextId = 8001;

    private SocialRoutes(String base) {
        this.base = base;
        twitterUser(5001, "bridaniafest", "Bridania Fest");
        twitterUser(5002, "fan_local", "Local Fan");
        twitterUser(5003, "neonharbor", "Neon Harbor");
        twitterUser(5004, "sam_r", "Sam R.");
        tweet("bridaniafest", "Line-up announced: Copper Satellites and Neon Harbor headline #BridaniaFest 2027", "2026-12-01T17:00:00Z");
        tweet("neonharbor", "We're playing #BridaniaFest this June. See you there!", "2026-12-02T18:30:00Z");
        tweet("bridaniafest", "Two-day passes are on sale now. Early birds save 20%.", "2026-12-10T17:00:00Z");
        tweet("sam_r", "Counting the days to #bridaniafest", "2026-12-11T09:15:00Z");
        tweet("bridaniafest", "Set times are out. Plan your weekend in the app.", "2026-12-15T17:00:00Z");

        facebookPage = Json.map("id", "2001", "name", "Bridania Fest");
        String[][] posts = {
                {"Line-up announced! Copper Satellites and Neon Harbor lead 2027.", base + "/web/lineup", "2026-11-20T17:00:00+0000"},
                {"", base + "/web/photos", "2026-11-22T17:00:00+0000"},
                {"Camping spots open for booking on Friday.", "", "2026-11-25T17:00:00+0000"},
                {"Meet the food trucks of this year.", base + "/web/food", "2026-11-28T17:00:00+0000"},
                {"Volunteer sign-up is open.", "", "2026-12-01T17:00:00+0000"},
                {"Two-day passes are on sale now.", base + "/web/tickets", "2026-12-10T17:00:00+0000"},
                {"Set times are out: plan your weekend in the app.", "", "2026-12-15T17:00:00+0000"},
        };
        for (String[] p : posts) {
            Map<String, Object> post = Json.map("id", "2001_" + nextId++, "from", Json.map("id", "2001", "name", "Bridania Fest"),
                    "created_time", p[2]);
            if (!p[0].isEmpty()) post.put("message", p[0]);
            if (!p[1].isEmpty()) {
                post.put("link", p[1]);
                post.put("picture", base + "/images/fb-post-" + post.get("id") + ".png");
            }
            facebookPosts.add(0, post);
        }

        String[][] media = {
                {"1001", "bridaniafest", "Main stage is going up #bridaniafest", "1795885200", "120", "4"},
                {"1002", "neonharbor", "Rehearsals for #bridaniafest", "1796234400", "88", "0"},
                {"1001", "bridaniafest", "Sunset over the camping ground", "1796778000", "203", "12"},
                {"1004", "sam_r", "Got my wristband! #bridaniafest", "1797238800", "17", "1"},
        };
        for (String[] m : media) {
            String id = "ig" + nextId++;
            List<Object> tags = new ArrayList<>();
            Matcher t = Pattern.compile("#(\\w+)").matcher(m[2]);
            while (t.find()) tags.add(t.group(1).toLowerCase(Locale.ROOT));
            instagramMedia.add(0, Json.map("id", id, "user_id", m[0], "created_time", m[3], "link", base + "/web/instagram/" + id,
                    "caption", Json.map("text", m[2]), "tags", tags,
                    "images", Json.map("standard_resolution", Json.map("url", base + "/images/ig-" + id + ".png")),
                    "user", Json.map("id", m[0], "username", m[1], "profile_picture", base + "/images/ig-user-" + m[1] + ".png"),
                    "comments", Json.map("count", Long.parseLong(m[5])), "likes", Json.map("count", Long.parseLong(m[4]))));
        }
    }

    static void register(StandInServer server) {
        SocialRoutes r = new SocialRoutes(server.baseUrl());
        // Twitter
        server.route("POST /twitter/oauth/request_token", r::requestToken);
        server.route("GET /twitter/oauth/authorize", r::authorize);
        server.route("POST /twitter/oauth/access_token", r::accessToken);
        server.route("GET /twitter/callback", c -> html("Twitter", "<p>Signed in.</p>"));
        server.route("GET /twitter/account/verify_credentials", c -> r.signedIn(c, user -> ok(r.twitterUsers.get(user))));
        server.route("GET /twitter/statuses/user_timeline", c -> r.signedIn(c, user -> ok(r.tweets(null, c.query.get("screen_name")))));
        server.route("GET /twitter/search", c -> r.signedIn(c, user -> ok(Json.map("statuses", r.tweets(c.query.get("q"), null)))));
        server.route("POST /twitter/statuses/update", c -> r.signedIn(c, user -> r.update(user, c.body.get("status"))));
        server.route("POST /twitter/statuses/retweet/{id}", c -> r.signedIn(c, user -> r.retweet(user, c.var("id"))));
        server.route("GET /massrelevance/{file}", c -> ok(r.tweets("#" + c.var("file").replaceFirst("\\.json$", ""), null)));
        // Facebook Graph
        server.route("GET /graph/{page}/posts", r::pagePosts);
        server.route("POST /graph/me/feed", r::feedPost);
        // Instagram
        server.route("GET /instagram/v1/users/{id}/media/recent", c -> r.instagram(c, "user_id", c.var("id")));
        server.route("GET /instagram/v1/tags/{tag}/media/recent", c -> r.instagram(c, "tags", c.var("tag")));
        // Newsletter and web tabs
        server.route("POST /api/Newsletter.svc/signup", r::signup);
        server.route("GET /web/forum", c -> html("Forum", "<p>Share rides, meet up and swap tips with other fans.</p>"));
        server.route("GET /web/social", c -> html("Social", "<p>The festival on the social networks.</p>"));
        String[][] pages = {{"festival", "Bridania Fest"}, {"wristband-registration", "Wristband registration"},
                {"photobingo-prizes", "Photo Bingo prizes"}, {"lineup", "Line-up"}, {"photos", "Photos"}, {"food", "Food trucks"},
                {"instagram/{id}", "Instagram"}};
        for (String[] page : pages) {
            server.route("GET /web/" + page[0], c -> html(page[1], "<p>A page of the web site, at " + c.path + ".</p>"));
        }
    }

    // ---------------------------------------------------------------- Twitter

    private void twitterUser(long id, String screenName, String name) {
        twitterUsers.put(screenName, Json.map("id", id, "id_str", String.valueOf(id), "screen_name", screenName, "name", name,
                "profile_image_url", base + "/images/tw-" + screenName + ".png"));
    }

    private Map<String, Object> tweet(String screenName, String text, String isoTime) {
        Date time;
        try {
            SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            iso.setTimeZone(TimeZone.getTimeZone("UTC"));
            time = isoTime == null ? new Date() : iso.parse(isoTime);
        } catch (Exception e) {
            throw new IllegalArgumentException(isoTime);
        }
        SimpleDateFormat twitter = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US);
        twitter.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> t = Json.map("id", nextId, "id_str", String.valueOf(nextId++), "text", text,
                "created_at", twitter.format(time), "user", twitterUsers.get(screenName));
        tweets.add(0, t);
        return t;
    }

    /** Tweets, newest first: those containing the query (any case), or of one account. */
    private List<Object> tweets(String query, String screenName) {
        List<Object> out = new ArrayList<>();
        for (Map<String, Object> t : tweets) {
            String text = ((String) t.get("text")).toLowerCase(Locale.ROOT);
            if (query != null && !text.contains(query.toLowerCase(Locale.ROOT))) continue;
            if (screenName != null && !screenName.equalsIgnoreCase((String) Json.at(t, "user", "screen_name"))) continue;
            out.add(t);
        }
        return out;
    }

    private interface UserHandler {
        StandInServer.Reply handle(String screenName);
    }

    /** Answers for the screen name owning the call's OAuth access token; 401 without a known one. */
    private StandInServer.Reply signedIn(StandInServer.Call c, UserHandler handler) {
        String user = accessTokens.get(oauth(c, "oauth_token"));
        return user == null ? twitterError(401, 89, "Invalid or expired token.") : handler.handle(user);
    }

    /** A parameter of the call's "Authorization: OAuth ..." header. */
    private static String oauth(StandInServer.Call c, String name) {
        if (c.token == null) return null;
        Matcher m = Pattern.compile("(?:^|[\\s,])" + name + "=([^,\\s]*)").matcher(c.token);
        if (!m.find()) return null;
        try {
            return java.net.URLDecoder.decode(m.group(1), "UTF-8");
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private StandInServer.Reply requestToken(StandInServer.Call c) {
        String callback = oauth(c, "oauth_callback");
        if (oauth(c, "oauth_consumer_key") == null || callback == null) return form(401, "error=missing+consumer+key+or+callback");
        String token = "rt-" + nextId++;
        requestTokens.put(token, new String[]{"rts-" + nextId++, null, callback});
        return form(200, "oauth_token=" + token + "&oauth_token_secret=" + requestTokens.get(token)[0] + "&oauth_callback_confirmed=true");
    }

    /** The page where the user lets the app use the account; its link carries the verifier to the callback. */
    private StandInServer.Reply authorize(StandInServer.Call c) {
        String token = c.query.get("oauth_token");
        String[] t = requestTokens.get(token);
        if (t == null) return html("Twitter", "<p>This page is no longer valid.</p>");
        if (t[1] == null) t[1] = "v-" + nextId++;
        String callback = t[2] + (t[2].contains("?") ? "&" : "?") + "oauth_token=" + token + "&oauth_verifier=" + t[1];
        return html("Authorize app", "<p>Let the app use your account @fan_local?</p>"
                + "<a id=\"allow\" href=\"" + callback + "\">Authorize app</a> "
                + "<a id=\"deny\" href=\"" + t[2] + (t[2].contains("?") ? "&" : "?") + "denied=" + token + "\">Cancel</a>");
    }

    private StandInServer.Reply accessToken(StandInServer.Call c) {
        String token = oauth(c, "oauth_token");
        String[] t = requestTokens.get(token);
        String verifier = oauth(c, "oauth_verifier");
        if (t == null || t[1] == null || !t[1].equals(verifier)) return form(401, "error=invalid+request+token+or+verifier");
        requestTokens.remove(token);
        String access = "5002-at" + nextId++;
        accessTokens.put(access, "fan_local");
        return form(200, "oauth_token=" + access + "&oauth_token_secret=ats-" + nextId++ + "&user_id=5002&screen_name=fan_local");
    }

    private StandInServer.Reply update(String user, Object text) {
        if (!(text instanceof String) || ((String) text).trim().isEmpty()) return twitterError(403, 170, "Missing required parameter: status.");
        // This stub refuses any status over 140 characters with error 186, while Twitter now
        // allows up to 280, so a longer status that Twitter would accept fails here.
        if (((String) text).length() > 140) return twitterError(403, 186, "Status is over 140 characters.");
        for (Map<String, Object> t : tweets) {
            if (user.equals(Json.at(t, "user", "screen_name")) && text.equals(t.get("text"))) return twitterError(403, 187, "Status is a duplicate.");
        }
        return ok(tweet(user, (String) text, null));
    }

    private StandInServer.Reply retweet(String user, String id) {
        for (Map<String, Object> t : tweets) {
            if (id.equals(t.get("id_str"))) {
                // The retweet here is a new plain tweet whose text gets the prefix "RT @name: ",
                // without the retweeted_status object that Twitter's v1.1 retweet answer carries,
                // and the same status can be retweeted again.
                return ok(tweet(user, "RT @" + Json.at(t, "user", "screen_name") + ": " + t.get("text"), null));
            }
        }
        return twitterError(404, 144, "No status found with that ID.");
    }

    private static StandInServer.Reply twitterError(int status, long code, String message) {
        return reply(status, Json.map("errors", Collections.singletonList(Json.map("code", code, "message", message))));
    }

    // ---------------------------------------------------------------- Facebook

    private StandInServer.Reply pagePosts(StandInServer.Call c) {
        // Unlike Graph, which refuses to read a page feed without an access token, this stub
        // answers with no token checked.
        String page = c.var("page");
        if (!"bridaniafest".equals(page) && !facebookPage.get("id").equals(page)) {
            return ok(graphError("(#803) Some of the aliases you requested do not exist: " + page, "OAuthException", 803));
        }
        // The after parameter is a plain index into the newest-first post list, not one of the
        // opaque cursor strings that Graph uses. A missing or non-numeric after starts from 0.
        // With 7 posts and a page size of 5, the first page holds indexes 0 to 4 and has a next
        // link with after=5, and the second page holds 5 and 6 and has no next link.
        int after = 0;
        try {
            after = Math.max(0, Integer.parseInt(c.query.get("after")));
        } catch (NumberFormatException ignored) {
        }
        int end = Math.min(facebookPosts.size(), after + FACEBOOK_PAGE_SIZE);
        List<Object> data = new ArrayList<Object>(facebookPosts.subList(Math.min(after, end), end));
        Map<String, Object> paging = new LinkedHashMap<>();
        if (end < facebookPosts.size()) {
            paging.put("next", base + "/graph/" + page + "/posts?after=" + end
                    + (c.query.containsKey("access_token") ? "&access_token=" + c.query.get("access_token") : ""));
        }
        return ok(Json.map("data", data, "paging", paging));
    }

    /** A post to the local user's feed (the post screen, or the feed dialog's Share). */
    private StandInServer.Reply feedPost(StandInServer.Call c) {
        if (c.body.get("access_token") == null) {
            return reply(400, graphError("An active access token must be used to query information about the current user.", "OAuthException", 2500));
        }
        String message = (String) c.body.get("message");
        String link = (String) c.body.get("link");
        if ((message == null || message.trim().isEmpty()) && (link == null || link.isEmpty())) {
            return reply(400, graphError("(#100) Missing message or attachment", "OAuthException", 100));
        }
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        Map<String, Object> post = Json.map("id", facebookMe.get("id") + "_" + nextId++, "from", facebookMe,
                "created_time", f.format(new Date()), "message", message);
        if (link != null && !link.isEmpty()) post.put("link", link);
        if (c.body.get("description") != null) post.put("description", c.body.get("description"));
        facebookPosts.add(0, post);
        return ok(Json.map("id", post.get("id")));
    }

    private static Map<String, Object> graphError(String message, String type, long code) {
        return Json.map("error", Json.map("message", message, "type", type, "code", code));
    }

    // ---------------------------------------------------------------- Instagram

    private StandInServer.Reply instagram(StandInServer.Call c, String field, String value) {
        if (!INSTAGRAM_TOKEN.equals(c.query.get("access_token"))) {
            return reply(400, Json.map("meta", Json.map("error_type", "OAuthAccessTokenException", "code", 400L,
                    "error_message", "The access_token provided is invalid.")));
        }
        int count = 20;
        try {
            count = Integer.parseInt(c.query.get("count"));
        } catch (NumberFormatException ignored) {
        }
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> m : instagramMedia) {
            Object v = m.get(field);
            boolean match = v instanceof List ? ((List<?>) v).contains(value.toLowerCase(Locale.ROOT)) : value.equals(v);
            if (match && data.size() < count) data.add(m);
        }
        return ok(Json.map("meta", Json.map("code", 200L), "data", data));
    }

    // ---------------------------------------------------------------- newsletter and pages

    private StandInServer.Reply signup(StandInServer.Call c) {
        Object email = c.body.get("Email");
        if (!(email instanceof String) || !((String) email).matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            return reply(400, Json.map("ResponseMessage", "Please enter a valid email address."));
        }
        String key = ((String) email).toLowerCase(Locale.ROOT);
        if (newsletter.containsKey(key)) {
            return reply(400, Json.map("ResponseMessage", "This email address is already signed up."));
        }
        newsletter.put(key, c.body);
        return ok(Json.map("ResponseMessage", "Thanks for signing up!"));
    }

    private static StandInServer.Reply form(int status, String body) {
        return new StandInServer.Reply(status, "application/x-www-form-urlencoded", body.getBytes(StandardCharsets.UTF_8), "no-cache");
    }

    private static StandInServer.Reply html(String title, String body) {
        String page = "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), "no-cache");
    }
}
