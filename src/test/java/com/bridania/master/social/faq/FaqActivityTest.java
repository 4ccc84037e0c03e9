/*
 * Drives the FAQ screens end to end from a launched app: the home drawer opens the category list,
 * a category opens its questions, a question loads its answer into a WebView, and back returns to
 * the questions. Each step waits on visible text or on the expected activity before it asserts,
 * because the category rows fill in as their loads complete.
 */
package com.bridania.master.social.faq;

import android.webkit.WebView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.ScreenText;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import static com.bridania.master.ScreenText.click;
import static com.bridania.master.ScreenText.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** FAQ & Info from the home drawer: categories with counts, a category's questions, an answer, and back to the questions. */
@RunWith(HostRunner.class)
public class FaqActivityTest {

    @Test
    public void drawerOpensCategoriesThenQuestionsThenAnAnswerAndBack() throws Exception {
        // Onboarding is marked complete before launch, so the app opens on LandingActivity instead
        // of the onboarding pages.
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        click(host, "Open menu");
        click(host, "FAQ & Info");

        host.waitFor(FaqActivity.class, 3000);
        waitFor(host, "General");
        waitFor(host, "Getting There");
        String shown = ScreenText.of(host); // rows come in the order their loads finish
        // Each category name is checked with its count on the next line, in two separate contains
        // calls, so the test passes in either row order; for example "General\n2\n" is the General
        // row with 2 questions.
        assertTrue(shown, shown.contains("General\n2\n") && shown.contains("Getting There\n1\n"));
        click(host, "General");

        FaqDetailsActivity details = host.waitFor(FaqDetailsActivity.class, 3000);
        waitFor(host, "What can I bring?");
        // Both questions must appear next to each other and in this order.
        assertTrue(ScreenText.of(host), ScreenText.of(host).contains("When do the gates open?\nWhat can I bring?\n"));
        click(host, "What can I bring?");
        // Gives the click time to load the answer before the WebView is read.
        host.settle(500);
        WebView answer = (WebView) details.findViewById(R.id.faq_detail_webview);
        // Robolectric's WebView shadow keeps the data from the last loadData call, so the answer
        // text is checked without rendering the page.
        assertTrue(shadowOf(answer).getLastLoadData().data.contains("Small bags, sealed water bottles and sunscreen."));

        // Back is sent to the details activity itself.
        details.onBackPressed();
        host.settle(500);
        // Back leaves the same activity on top with the question list showing again, so back moves
        // from the answer to the questions rather than closing the screen.
        assertEquals(details, host.top());
        assertTrue(ScreenText.of(host).contains("When do the gates open?"));
    }
}
