/*
 * Serves fixed data built in code (two Photo Bingo card sets, a rules page and eleven trivia
 * questions), while posted trivia scores are only checked for four non-empty fields and kept in an
 * in-memory list that lasts as long as the server process.
 */
package com.bridania.stub;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static com.bridania.stub.StandInServer.ok;
import static com.bridania.stub.StandInServer.reply;

/**
 * Stand-in server routes for Photo Bingo and the trivia game; the camera's photo frames are
 * the content API's own /groups/camera-frames (StandInServer). Here: the Photo Bingo card lists
 * (AP_PHOTO_BINGO_JSON_URL) and its rules page, and the trivia service Game.svc (AP_TRIVIA_API_URL):
 * its questions, the scores it is sent, and their list (GET .../scores).
 */
final class CameraRoutes {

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
    };

    private CameraRoutes() {
    }

    static void register(StandInServer server) {
        final List<Object> scores = new ArrayList<>();
        server.route("GET /web/photobingo-rules", c -> new StandInServer.Reply(200, "text/html; charset=utf-8",
                "<html><body><h1>Photo Bingo rules</h1><p>Take a photo for every square, then save and share your card.</p></body></html>"
                        .getBytes(StandardCharsets.UTF_8), "no-cache"));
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
                int n = QUESTIONS[q].length - 1, right = q % n;
                for (int a = 0; a < n; a++) {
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
                if (in == null || in.get(key) == null || String.valueOf(in.get(key)).isEmpty()) {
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
}
