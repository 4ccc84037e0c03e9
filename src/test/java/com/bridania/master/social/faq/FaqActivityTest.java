package com.bridania.master.social.faq;

import android.view.View;
import android.webkit.WebView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.ScreenText;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** J24: FAQ & Info from the home drawer: categories with counts, a category's questions, an answer, and back to the questions. */
@RunWith(HostRunner.class)
public class FaqActivityTest {

    @Test
    public void drawerOpensCategoriesThenQuestionsThenAnAnswerAndBack() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        LandingActivity landing = host.waitFor(LandingActivity.class, 20000);
        landing.openDrawer(BaseActivity.Direction.LEFT);
        host.settle(300);
        ScreenText.click(root(landing), "FAQ & Info");

        FaqActivity faq = host.waitFor(FaqActivity.class, 3000);
        host.settle(1500);
        String shown = ScreenText.of(root(faq)).toString();
        assertTrue(shown, shown.contains("General, 2") && shown.contains("Getting There, 1"));

        ScreenText.click(root(faq), "General");
        FaqDetailsActivity details = host.waitFor(FaqDetailsActivity.class, 3000);
        host.settle(1000);
        assertTrue(ScreenText.of(root(details)).containsAll(Arrays.asList("General", "When do the gates open?", "What can I bring?")));

        ScreenText.click(root(details), "What can I bring?");
        host.settle(500);
        WebView answer = (WebView) details.findViewById(R.id.faq_detail_webview);
        assertTrue(shadowOf(answer).getLastLoadData().data.contains("Small bags, sealed water bottles and sunscreen."));

        details.onBackPressed();
        host.settle(500);
        assertEquals(details, host.top());
        assertTrue(ScreenText.of(root(details)).contains("When do the gates open?"));
    }

    private static View root(android.app.Activity a) {
        return a.getWindow().getDecorView();
    }
}
