/*
 * Backs the radio, iTunes and SoundCloud calls with the fixed SONGS and TRACK_TITLES tables, and
 * keeps song requests and listed tracks only in memory.
 */
package com.bridania.stub;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.bridania.stub.StandInServer.notFound;
import static com.bridania.stub.StandInServer.ok;

/**
 * Stand-in server routes for the festival radio, SoundCloud, iTunes cover search and video
 * pages. The radio plays a rotation of songs, each SONG_MS of wall time; the ICY stream's
 * StreamTitle and the now-playing XML both tell the current one. Song requests sent to the legacy
 * Radio.svc are kept and listed by GET /api/Radio.svc/requests.
 */
final class RadioRoutes {

    static final long SONG_MS = 60000;
    /** Audio bytes between two ICY metadata blocks, and the stream's bitrate: one block a second. */
    private static final int METAINT = 8000;
    private static final int BITRATE_KBPS = 64;
    /** artist, title, album */
    private static final String[][] SONGS = {
            {"The Lantern Choir", "Harbour Lights", "Old Harbour Songs"},
            {"Velvet Static", "Slow Signal", "Night Frequencies"},
            {"Neon Harbor", "Tidewater Glow", "Neon Harbor"},
            {"Marigold Road", "Dust and Daisies", "Back Roads"},
            {"Copper Satellites", "Orbit Song", "Low Earth"},
            {"DJ Tidewater", "Sunset Set", "Live at Bridania Fest"},
    };
    private static final String[] TRACK_TITLES = {"Live at Bridania Fest", "Studio Session", "Early Demo"};

    private static final List<Object> requests = new ArrayList<>();
    private static final Map<Long, Map<String, Object>> tracks = new LinkedHashMap<>();

    private RadioRoutes() {
    }

    static void register(StandInServer server) {
        String base = server.baseUrl();
        server.context("/radio/stream", RadioRoutes::stream);
        server.route("GET /radio/nowplaying.xml", c -> new StandInServer.Reply(200, "text/xml; charset=utf-8",
                nowPlayingXml(current()).getBytes(StandardCharsets.UTF_8), "no-cache"));
        server.route("POST /api/Radio.svc/request", c -> {
            synchronized (requests) {
                requests.add(c.body);
            }
            return ok(Json.map("Success", true));
        });
        server.route("GET /api/Radio.svc/requests", c -> {
            synchronized (requests) {
                return ok(new ArrayList<>(requests));
            }
        });
        server.route("GET /itunes/search", c -> itunes(base, c.query.get("term")));
        server.route("GET /soundcloud/resolve.json", c -> resolve(base, c.query.get("url")));
        server.route("GET /soundcloud/playlists/{name}.json", c ->
                ok(Json.map("kind", "playlist", "title", c.var("name"), "tracks", tracksOf(base, c.var("name")))));
        server.route("GET /soundcloud/tracks/{id}/stream", RadioRoutes::trackStream);
        for (String page : new String[]{"youtube", "ustream", "radio"}) {
            server.route("GET /web/" + page, c -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                    videoPage(base, page).getBytes(StandardCharsets.UTF_8), "no-cache"));
        }
    }

    static String[] current() {
        return SONGS[(int) ((System.currentTimeMillis() / SONG_MS) % SONGS.length)];
    }

    /**
     * One document for both of the app's parsers: the OSL form (nowplaying-info-list holding
     * nowplaying-info properties, written without whitespace) and the default form (a SONG element
     * with TITLE, ARTIST and ALBUM).
     */
    static String nowPlayingXml(String[] song) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><nowplaying-info-list><nowplaying-info type=\"track\">"
                + "<property name=\"track_artist_name\">" + xml(song[0]) + "</property>"
                + "<property name=\"cue_title\">" + xml(song[1]) + "</property></nowplaying-info>"
                + "<song><title>" + xml(song[1]) + "</title><artist>" + xml(song[0]) + "</artist><album>" + xml(song[2])
                + "</album><label>Bridania Fest Radio</label></song></nowplaying-info-list>";
    }

    private static String xml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * An endless ICY stream: METAINT bytes of (silent) audio, then a metadata block holding
     * StreamTitle when the song changed (else a zero length byte), paced at the bitrate. It ends
     * when the listener hangs up.
     */
    private static void stream(HttpExchange ex) throws IOException {
        boolean meta = "1".equals(ex.getRequestHeaders().getFirst("Icy-MetaData"));
        ex.getResponseHeaders().set("Content-Type", "audio/aacp");
        ex.getResponseHeaders().set("icy-name", "Bridania Fest Radio");
        ex.getResponseHeaders().set("icy-genre", "Festival");
        ex.getResponseHeaders().set("icy-br", String.valueOf(BITRATE_KBPS));
        if (meta) ex.getResponseHeaders().set("icy-metaint", String.valueOf(METAINT));
        System.out.println("[stand-in] GET " + ex.getRequestURI() + " 200 (stream)");
        ex.sendResponseHeaders(200, 0);
        String sent = null;
        try (OutputStream out = ex.getResponseBody()) {
            // These bytes are all zero, not AAC frames, though the headers name audio/aacp and a
            // bitrate, so only the pacing and the metadata blocks act like a real ICY stream.
            byte[] audio = new byte[METAINT];
            while (true) {
                out.write(audio);
                if (meta) {
                    String[] song = current();
                    String title = song[0] + " - " + song[1];
                    if (title.equals(sent)) {
                        out.write(0);
                    } else {
                        byte[] text = ("StreamTitle='" + title.replace("'", "") + "';StreamUrl='';").getBytes(StandardCharsets.UTF_8);
                        int blocks = (text.length + 15) / 16;
                        byte[] block = new byte[1 + blocks * 16];
                        block[0] = (byte) blocks;
                        System.arraycopy(text, 0, block, 1, text.length);
                        out.write(block);
                        sent = title;
                    }
                }
                out.flush();
                Thread.sleep(METAINT * 8L / BITRATE_KBPS);
            }
        } catch (IOException | InterruptedException e) {
            // the listener stopped
        }
    }

    /** Songs of the rotation whose artist and title hold every word of the term. */
    private static StandInServer.Reply itunes(String base, String term) {
        // Unlike the iTunes Search API, which searches the store's catalog, this matches only the
        // six songs of SONGS, returns only these fields, and points artwork at this server.
        List<Object> results = new ArrayList<>();
        String[] words = term == null ? new String[0] : term.toLowerCase(Locale.ROOT).trim().split("\\s+");
        for (String[] song : SONGS) {
            String text = (song[0] + " " + song[1]).toLowerCase(Locale.ROOT);
            boolean all = words.length > 0 && !words[0].isEmpty();
            for (String w : words) all &= text.contains(w);
            if (all) {
                results.add(Json.map("wrapperType", "track", "kind", "song", "artistName", song[0], "trackName", song[1],
                        "collectionName", song[2], "artworkUrl100", base + "/images/itunes-" + slug(song[1]) + ".png"));
            }
        }
        return ok(Json.map("resultCount", (long) results.size(), "results", results));
    }

    /** resolve.json?url=http://soundcloud.com/{user}/tracks: the user's tracks. */
    private static StandInServer.Reply resolve(String base, String url) {
        // SoundCloud's resolve endpoint answers with a redirect to the resolved resource, whereas
        // this one returns the track list itself and knows only user tracks URLs.
        if (url == null || !url.matches("https?://(www\\.)?soundcloud\\.com/[\\w-]+/tracks/?")) return notFound();
        String user = url.replaceFirst("/tracks/?$", "");
        return ok(tracksOf(base, user.substring(user.lastIndexOf('/') + 1)));
    }

    private static List<Object> tracksOf(String base, String user) {
        List<Object> out = new ArrayList<>();
        synchronized (tracks) {
            for (int i = 0; i < TRACK_TITLES.length; i++) {
                // Ids come from the user name and index, and each track is remembered here, so the
                // stream route finds only tracks that resolve or a playlist listed first.
                long id = 100000L + Math.abs((user + "/" + i).hashCode() % 900000);
                Map<String, Object> t = tracks.get(id);
                if (t == null) {
                    String title = "bridaniafest".equals(user) ? SONGS[i][0] + " - " + TRACK_TITLES[i] : TRACK_TITLES[i];
                    t = Json.map("kind", "track", "id", id, "title", title, "duration", 150000L + 45000L * i,
                            "streamable", true, "stream_url", base + "/soundcloud/tracks/" + id + "/stream",
                            "artwork_url", base + "/images/soundcloud-" + id + ".png",
                            "favoritings_count", (long) (12 * (i + 1)), "comment_count", (long) (3 + i),
                            "created_at", "2026/05/1" + i + " 18:00:00 +0000",
                            "user", Json.map("username", user, "uri", base + "/soundcloud/users/" + user,
                                    "avatar_url", base + "/images/soundcloud-" + user + ".png"));
                    tracks.put(id, t);
                }
                out.add(t);
            }
        }
        return out;
    }

    /** The track's audio: one second of silence at 128 kbps (no player here decodes it). */
    private static StandInServer.Reply trackStream(StandInServer.Call c) {
        synchronized (tracks) {
            if (!tracks.containsKey(num(c.var("id")))) return notFound();
        }
        return new StandInServer.Reply(200, "audio/mpeg", new byte[16000], "no-cache");
    }

    private static long num(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String videoPage(String base, String page) {
        String title = "youtube".equals(page) ? "Bridania Fest TV" : "ustream".equals(page) ? "Bridania Fest Live" : "Bridania Fest Radio";
        String body = "radio".equals(page) ? "<audio controls src=\"" + base + "/radio/stream\"></audio>"
                : "<p>Live from the festival stages, and the best sets of past years.</p>";
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>";
    }

    private static String slug(String s) {
        return s.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-");
    }
}
