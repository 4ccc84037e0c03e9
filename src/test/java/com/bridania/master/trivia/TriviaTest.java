package com.bridania.master.trivia;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.OnScreen;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J35: a quiz of the trivia service's questions is played to a score that the service stores. */
@RunWith(HostRunner.class)
public class TriviaTest {

    private static final int[] ANSWERS = {R.id.trivia_answer_a, R.id.trivia_answer_b, R.id.trivia_answer_c,
            R.id.trivia_answer_d, R.id.trivia_answer_e};

    @Test
    public void aQuizIsPlayedToAScoreTheServerStores() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000).findViewById(R.id.menu_item_trivia).performClick();
        TriviaActivity trivia = host.waitFor(TriviaActivity.class, 5000);
        host.settle(1500);

        Map<String, String> right = new HashMap<>();
        JSONArray questions = new JSONObject(OnScreen.get("/api/Game.svc/questions/1")).getJSONArray("Questions");
        for (int i = 0; i < questions.length(); i++) {
            JSONArray answers = questions.getJSONObject(i).getJSONArray("Answers");
            for (int a = 0; a < answers.length(); a++) {
                if (answers.getJSONObject(a).getBoolean("IsCorrectAnswer")) {
                    right.put(questions.getJSONObject(i).getString("Question"), answers.getJSONObject(a).getString("Answer"));
                }
            }
        }

        trivia.findViewById(R.id.trivia_play_btn).performClick();
        // Submitting with no answer chosen only asks for one.
        trivia.findViewById(R.id.trivia_submit_btn).performClick();
        assertEquals("Please select an answer.", dialogText(R.id.trivia_submit_title));
        ShadowDialog.getLatestDialog().findViewById(R.id.trivia_submit_next_btn).performClick();

        for (int q = 1; q <= 10; q++) {
            assertEquals("QUESTION " + q + " OF 10", text(trivia, R.id.trivia_question_number));
            String answer = right.get(text(trivia, R.id.trivia_question));
            // The first seven are answered right, the last three wrong.
            for (int id : ANSWERS) {
                RadioButton button = (RadioButton) trivia.findViewById(id);
                if (button.isShown() && button.getText().toString().equals(answer) == q <= 7) {
                    button.performClick();
                    break;
                }
            }
            trivia.findViewById(R.id.trivia_submit_btn).performClick();
            assertEquals(q <= 7 ? "Correct!" : "Wrong", dialogText(R.id.trivia_submit_title));
            if (q > 7) assertEquals(answer, dialogText(R.id.trivia_submit_correct_answer));
            assertEquals(q < 10 ? "Next Question" : "Finish", dialogText(R.id.trivia_submit_next_btn));
            ShadowDialog.getLatestDialog().findViewById(R.id.trivia_submit_next_btn).performClick();
        }
        assertEquals("You got 7 of 10 right!", text(trivia, R.id.trivia_correct_answers));

        type(trivia, R.id.trivia_submit_first_name, "Ada");
        type(trivia, R.id.trivia_submit_last_name, "Quill");
        type(trivia, R.id.trivia_submit_email, "ada@example");
        type(trivia, R.id.trivia_submit_confirm_email, "ada@example");
        trivia.findViewById(R.id.trivia_finished_submit_btn).performClick();
        assertEquals("Please enter a valid email address.", ShadowToast.getTextOfLatestToast());
        type(trivia, R.id.trivia_submit_email, "ada@example.org");
        trivia.findViewById(R.id.trivia_finished_submit_btn).performClick();
        assertEquals("The email addresses do not match.", ShadowToast.getTextOfLatestToast());
        host.settle(500);
        assertEquals("[]", OnScreen.get("/api/Game.svc/scores"));

        type(trivia, R.id.trivia_submit_confirm_email, "ada@example.org");
        trivia.findViewById(R.id.trivia_finished_submit_btn).performClick();
        host.settle(1500);
        String scores = OnScreen.get("/api/Game.svc/scores");
        assertTrue(scores, scores.contains("\"Email\":\"ada@example.org\"") && scores.contains("\"Score\":7"));
        assertTrue(trivia.isFinishing());
    }

    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        View v = d.findViewById(id);
        return ((TextView) v).getText().toString();
    }

    private static void type(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
