/*
 * Plays one trivia quiz from the home screen through to a stored score. The test always picks
 * answer B and counts how many result dialogs say "Correct!". The summary text and the score the
 * service stores must both match that count. Along the way it checks the empty-answer prompt, the
 * dialog's button labels and the email-confirmation check. The helpers read text from the activity
 * or from the latest dialog.
 */
package com.bridania.master.trivia;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A quiz of the trivia service's questions is played to a score that the service stores. */
@RunWith(HostRunner.class)
public class TriviaTest {

    @Test
    public void aQuizIsPlayedToAScoreTheServerStores() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        // The trivia entry is clicked on the landing screen once it is shown.
        host.waitFor(LandingActivity.class, 20000).findViewById(R.id.menu_item_trivia).performClick();
        TriviaActivity trivia = host.waitFor(TriviaActivity.class, 5000);
        // Gives the questions time to load before play starts.
        host.settle(1500);

        trivia.findViewById(R.id.trivia_play_btn).performClick();
        // Submitting with no answer chosen only asks for one.
        trivia.findViewById(R.id.trivia_submit_btn).performClick();
        assertEquals("Please select an answer.", dialogText(R.id.trivia_submit_title));
        // Closing the prompt keeps the quiz on question 1, which the loop's first assertion
        // checks.
        ShadowDialog.getLatestDialog().findViewById(R.id.trivia_submit_next_btn).performClick();

        // The result depends on which questions have B as the right answer, so the test counts it
        // instead of fixing it in advance.
        int right = 0;
        for (int q = 1; q <= 10; q++) {
            assertEquals("QUESTION " + q + " OF 10", text(trivia, R.id.trivia_question_number));
            trivia.findViewById(R.id.trivia_answer_b).performClick();
            trivia.findViewById(R.id.trivia_submit_btn).performClick();
            if (dialogText(R.id.trivia_submit_title).equals("Correct!")) right++;
            // The dialog button reads "Next Question" after questions 1 to 9 and "Finish" after
            // question 10.
            assertEquals(q < 10 ? "Next Question" : "Finish", dialogText(R.id.trivia_submit_next_btn));
            ShadowDialog.getLatestDialog().findViewById(R.id.trivia_submit_next_btn).performClick();
        }
        // For example, 4 correct answers must give "You got 4 of 10 right!".
        assertEquals("You got " + right + " of 10 right!", text(trivia, R.id.trivia_correct_answers));

        type(trivia, R.id.trivia_submit_first_name, "Ada");
        type(trivia, R.id.trivia_submit_last_name, "Quill");
        type(trivia, R.id.trivia_submit_email, "ada@example.org");
        // The confirm email differs in its domain, so submission stops with a toast.
        type(trivia, R.id.trivia_submit_confirm_email, "ada@example.com");
        trivia.findViewById(R.id.trivia_finished_submit_btn).performClick();
        assertEquals("The email addresses do not match.", ShadowToast.getTextOfLatestToast());
        type(trivia, R.id.trivia_submit_confirm_email, "ada@example.org");
        trivia.findViewById(R.id.trivia_finished_submit_btn).performClick();
        host.settle(1500);
        // Reads back the scores the service has stored after the submission.
        String scores = AppHost.get("/api/Game.svc/scores");
        // The text must start with "[{" and contain no other "{" from index 2 on, so it holds
        // exactly one score object with no nested object. The later AppId check ends with a comma
        // so that, for example, id 1 cannot match 12.
        assertTrue(scores, scores.startsWith("[{") && scores.indexOf('{', 2) < 0
                && scores.contains("\"Email\":\"ada@example.org\"") && scores.contains("\"Score\":" + right));
        // under the app that is shown
        assertTrue(scores, scores.contains("\"AppId\":" + PreferencesFactory.getGlobalPreferences().getActiveAppId() + ","));
    }

    private static String text(TriviaActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Fails if the latest dialog is no longer showing, so a dismissed dialog is never read by
     * mistake.
     */
    private static String dialogText(int id) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void type(TriviaActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }
}
