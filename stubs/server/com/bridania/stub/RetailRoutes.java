package com.bridania.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.bridania.stub.StandInServer.ok;
import static com.bridania.stub.StandInServer.reply;

/**
 * Stand-in server routes for food, merch, places, ratings, tickets (J15, J26) and photo frames,
 * Photo Bingo, trivia Game.svc (J33-J35). Places, products, camera frames and ratings are the
 * content API's own (StandInServer). Here: the web store page, the Photo Bingo card list
 * (AP_PHOTO_BINGO_JSON_URL) and its rules and prizes pages, and the legacy trivia service
 * (AP_TRIVIA_API_URL): its questions, and the scores it is sent, listed by GET .../scores.
 */
final class RetailRoutes {

    /** question, then its answers; the first answer is the right one. */
    private static final String[][] QUESTIONS = {
            {"In which month does Bridania Fest 2027 start?", "June", "July", "August", "May"},
            {"Which band plays the Grove Stage on the first night?", "Marigold Road", "Velvet Static", "Neon Harbor"},
            {"Who sings \"Orbit Song\"?", "Copper Satellites", "The Lantern Choir", "DJ Tidewater", "Velvet Static", "Neon Harbor"},
            {"Which act is a DJ set?", "DJ Tidewater", "Marigold Road", "The Lantern Choir"},
            {"Which band named its album after itself?", "Neon Harbor", "Copper Satellites", "Velvet Static", "Marigold Road"},
            {"What does the Taco Stand serve?", "Carnitas tacos", "Noodles", "Band shirts"},
            {"Where do you buy festival shirts?", "The Merch Tent", "The Noodle Cart", "The Taco Stand"},
            {"How many days does a full pass cover?", "Two", "One", "Three", "Four"},
            {"Which band sings \"Harbour Lights\"?", "The Lantern Choir", "Neon Harbor", "Copper Satellites"},
            {"What do you add to your photos in the app?", "A festival frame", "A sticker", "A soundtrack"},
            {"Which band plays \"Slow Signal\"?", "Velvet Static", "Marigold Road", "DJ Tidewater", "Neon Harbor"},
            {"In which US state is Bridania Fest's time zone?", "California", "New York", "Texas"},
    };

    private RetailRoutes() {
    }

    static void register(StandInServer server) {
        final List<Object> scores = new ArrayList<>();
        server.route("GET /web/store", c -> page("Bridania Fest store", "<p>Festival tee: $30</p><p>Poster: $15</p>"));
        server.route("GET /web/photobingo-rules", c -> page("Photo Bingo rules",
                "<p>Take a photo for every square. Save your card and share it to enter.</p>"));
        server.route("GET /web/photobingo-prizes", c -> page("Photo Bingo prizes", "<p>Two-day passes and signed posters.</p>"));
        server.route("GET /photobingo/card.json", c -> ok(Json.map(
                "official", Json.map("cards", cards("Main stage crowd", "Festival sunset", "Your wristband", "Taco Stand",
                        "Merch Tent", "New friends", "Ferris wheel", "Dancing feet", "Lantern Choir encore", "Best costume"),
                        "centerCard", "Selfie at the gate"),
                "random", Json.map("cards", cards("Something blue", "A hat", "Two thumbs up", "A flag", "Face paint",
                        "A balloon", "Confetti", "Sunglasses", "A high five", "Festival food"),
                        "centerCard", "null"))));
        server.route("GET /api/Game.svc/questions/{appId}", c -> {
            List<Object> questions = new ArrayList<>();
            for (int q = 0; q < QUESTIONS.length; q++) {
                List<Object> answers = new ArrayList<>();
                // The right answer is put at a different place in each question.
                int right = q % (QUESTIONS[q].length - 1);
                for (int a = 0, n = QUESTIONS[q].length - 1; a < n; a++) {
                    int text = a == right ? 1 : a < right ? a + 2 : a + 1;
                    answers.add(Json.map("AnswerId", (long) (q * 10 + a + 1), "Answer", QUESTIONS[q][text],
                            "IsRemoved", false, "IsCorrectAnswer", a == right));
                }
                questions.add(Json.map("QuestionId", (long) (q + 1), "Question", QUESTIONS[q][0], "IsRemoved", false,
                        "Answers", answers));
            }
            return ok(Json.map("Questions", questions));
        });
        server.route("POST /api/Game.svc/score", c -> {
            Map<String, Object> in = c.body;
            for (String key : new String[]{"FirstName", "LastName", "Email", "Score"}) {
                if (in.get(key) == null || String.valueOf(in.get(key)).isEmpty()) {
                    return reply(400, Json.map("ResponseMessage", key + " is required."));
                }
            }
            synchronized (scores) {
                scores.add(in);
            }
            return ok(Json.map("ResponseMessage", "Successfully added."));
        });
        server.route("GET /api/Game.svc/scores", c -> {
            synchronized (scores) {
                return ok(new ArrayList<>(scores));
            }
        });
    }

    private static List<Object> cards(String... cards) {
        return new ArrayList<Object>(Arrays.asList(cards));
    }

    private static StandInServer.Reply page(String title, String body) {
        String html = "<html><body><h1>" + title + "</h1>" + body + "</body></html>";
        return new StandInServer.Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8), "no-cache");
    }
}
