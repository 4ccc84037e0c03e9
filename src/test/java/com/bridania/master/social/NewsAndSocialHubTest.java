/*
 * Drives the news and social hub through SocialScreens: show selects a page, and for pages with a
 * source spinner it selects that source and returns the shown child page's view, whose visible
 * texts text() joins one per line. One test checks, in turn, the tab titles, the order of the news
 * list and an opened article, the posts each source keeps or leaves out, the newsletter form's
 * three outcomes, and how often the tweet stream is requested when the server is down. Request
 * counts come from ShadowLog, which keeps log lines for the whole test, so they are compared
 * before and after.
 */
package com.bridania.master.social;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bridania.master.social.SocialScreens.list;
import static com.bridania.master.social.SocialScreens.show;
import static com.bridania.master.social.SocialScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news and social hub shows the news, an article, each source's posts on the server, and signs up for the newsletter. */
@RunWith(HostRunner.class)
public class NewsAndSocialHubTest {

    @Test
    public void hubShowsNewsArticleAndTheServersFeedsAndSignsUpForTheNewsletter() throws Exception {
        // The local server must be up before launch, for the landing screen and for every feed
        // read below.
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // The 2 s settle gives the hub's first page time to load before its adapter is read.
        host.start(NewsAndSocialTabActivity.class, new Intent()).settle(2000);
        NewsAndSocialTabActivity hub = (NewsAndSocialTabActivity) host.top();

        // the tabs in their configured sort order
        List<String> tabs = new ArrayList<>();
        // mAdapter is the hub's page adapter; the titles come in page order.
        for (int i = 0; i < hub.mAdapter.getCount(); i++) tabs.add(hub.mAdapter.getPageTitle(i).toString());
        // "Social" appears twice, so tabs are told apart by position, and show() is given indexes,
        // not titles.
        assertEquals(Arrays.asList("News", "Social", "FAQ", "Forum", "Social", "Store", "Newsletter"), tabs);

        // official news, newest first; the first opens in full
        ListView news = list(show(host, hub, 0, null));
        // text() lists texts in view order, so comparing indexOf positions checks the order of the
        // rows.
        String shown = text(news);
        assertTrue(shown, shown.indexOf("Set times are out") < shown.indexOf("Tickets on sale"));
        assertTrue(shown, shown.indexOf("Tickets on sale") < shown.indexOf("Line-up announced"));
        // performItemClick runs the list's item-click listener with row 1's view, position and id,
        // as a tap on that row does.
        news.performItemClick(news.getChildAt(1), 1, news.getItemIdAtPosition(1));
        NewsDetailActivity detail = host.waitFor(NewsDetailActivity.class, 2000);
        // The article reaches its WebView through loadDataWithBaseURL; the shadow keeps the data
        // of the latest such call.
        String page = shadowOf(SocialScreens.find(detail.getWindow().getDecorView(), android.webkit.WebView.class)).getLastLoadDataWithBaseURL().data;
        assertTrue(page, page.contains("Set times are out") && page.contains("Plan your weekend: the full schedule is in the app."));
        detail.finish();
        host.settle(300);

        // the news sources: Twitter asks to log in first; Facebook (once connected) and Instagram show the festival's posts
        assertTrue(text(show(host, hub, 0, "Twitter")).contains("Log in to Twitter to see the Bridania Fest timeline."));
        // The session is opened before the Facebook source is shown, so that page's check runs
        // with a session open.
        Session.openActiveSession(hub, null, true, null);
        assertTrue(text(show(host, hub, 0, "Facebook")).contains("Set times are out: plan your weekend in the app."));
        shown = text(show(host, hub, 0, "Instagram"));
        // Each source is checked for its own posts and for the absence of a post from another
        // source, so a feed showing everything would fail.
        assertTrue(shown, shown.contains("Sunset over the camping ground") && !shown.contains("wristband"));

        // the social sources: the Mass Relevance stream and the tagged Instagram posts
        shown = text(show(host, hub, 1, "Twitter"));
        assertTrue(shown, shown.contains("Counting the days to #bridaniafest") && !shown.contains("Two-day passes"));
        shown = text(show(host, hub, 1, "Instagram"));
        assertTrue(shown, shown.contains("Got my wristband! #bridaniafest") && !shown.contains("Sunset over the camping ground"));

        // newsletter, after its page was left and rebuilt: mismatched addresses stay here, a new one signs up, a known one is refused
        show(host, hub, 6, null);
        show(host, hub, 0, null);
        View form = show(host, hub, 6, null);
        // The confirmation differs from the address, so submitting must show the error string in a
        // dialog and sign nothing up.
        fill(form, "ana@mail.example", "ana@mail.example.org");
        form.findViewById(R.id.newsletter_submit_btn).performClick();
        host.settle(500);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(hub.getString(R.string.newsletter_error_email)));
        // The error dialog is dismissed so that the next latest-dialog check reads the refusal
        // dialog, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        fill(form, "ana@mail.example", "ana@mail.example");
        // Matching addresses must leave the submit button enabled.
        assertTrue(form.findViewById(R.id.newsletter_submit_btn).isEnabled());
        form.findViewById(R.id.newsletter_submit_btn).performClick();
        host.settle(1000);
        // Flipper child 1 is what is shown after a successful signup; child 0 holds the form.
        assertEquals(1, ((ViewFlipper) form.findViewById(R.id.newsletter_view_flipper)).getDisplayedChild());
        // Resubmit goes back to the form, and the same address is sent again, which must be
        // refused and leave child 0 shown.
        form.findViewById(R.id.newsletter_resubmit_btn).performClick();
        form.findViewById(R.id.newsletter_submit_btn).performClick();
        host.settle(1000);
        assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("This email address is already signed up."));
        assertEquals(0, ((ViewFlipper) form.findViewById(R.id.newsletter_view_flipper)).getDisplayedChild());

        // without the server the Mass Relevance stream is asked for once, not again and again
        int before = streamRequests();
        // With the server off, a new hub is started and given 3 s; exactly one more stream request
        // may be logged in that time.
        AppHost.server(false);
        host.start(NewsAndSocialTabActivity.class, new Intent()).settle(3000);
        assertEquals(1, streamRequests() - before);
    }

    /**
     * Counts "Getting tweets" lines under the loader's tag; a loader retrying without limit would
     * add many within the 3 s settle.
     */
    private static int streamRequests() {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MassRelevanceTweetLoader")) {
            if ("Getting tweets".equals(item.msg)) n++;
        }
        return n;
    }

    /**
     * Only the two address fields change between calls; the name and zip fields always get the
     * same values.
     */
    private static void fill(View form, String email, String confirm) {
        ((EditText) form.findViewById(R.id.newsletter_first_name)).setText("Ana");
        ((EditText) form.findViewById(R.id.newsletter_last_name)).setText("Costa");
        ((EditText) form.findViewById(R.id.newsletter_email)).setText(email);
        ((EditText) form.findViewById(R.id.newsletter_email_confirm)).setText(confirm);
        ((EditText) form.findViewById(R.id.newsletter_zip)).setText("94110");
    }
}
