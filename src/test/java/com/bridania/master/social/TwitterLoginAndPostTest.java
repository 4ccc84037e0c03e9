/*
 * Exercises social posting end to end against the local server: Twitter login through the login
 * screen's WebView, a post from the composer to both networks, the feeds showing it after a
 * pull-down refresh, and the post menu's Facebook feed dialog. The hub's pages are reached with
 * SocialScreens.show, and refresh fires a feed's pull-down listener. answerAuthorizePage fetches
 * the authorize page over HTTP and hands the chosen link to the WebView's client, as a tap on the
 * link would. A second test recreates the composer screen and counts its composer fragments.
 */
package com.bridania.master.social;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.model.FacebookPost;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.Session;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.bridania.master.social.SocialScreens.list;
import static com.bridania.master.social.SocialScreens.refresh;
import static com.bridania.master.social.SocialScreens.show;
import static com.bridania.master.social.SocialScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in to Twitter (a refusal stores nothing), post to Twitter and Facebook, and see the posts in the feeds. */
@RunWith(HostRunner.class)
public class TwitterLoginAndPostTest {

    @Test
    public void loginStoresTokenAndPostsShowInTheFeeds() throws Exception {
        // The server must be running before launch; the authorize page, feeds and posts are all
        // served by it.
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        host.start(NewsAndSocialTabActivity.class, new Intent()).settle(2000);
        NewsAndSocialTabActivity hub = (NewsAndSocialTabActivity) host.top();

        // log in from the news Twitter page: refused first, then allowed
        show(host, hub, 0, "Twitter").findViewById(R.id.social_feed_connect_btn).performClick();
        // A refusal must not mark Twitter as logged in; the connect button is shown again
        // afterwards.
        answerAuthorizePage(host, "deny");
        assertFalse(PreferencesFactory.getGlobalPreferences().isTwitterLoggedIn());
        show(host, hub, 0, "Twitter").findViewById(R.id.social_feed_connect_btn).performClick();
        answerAuthorizePage(host, "allow");
        assertTrue(PreferencesFactory.getGlobalPreferences().isTwitterLoggedIn());
        // Once logged in, the same source shows the timeline instead of the login prompt.
        assertTrue(text(show(host, hub, 0, "Twitter")).contains("Set times are out. Plan your weekend in the app."));

        // a post to both networks (Facebook connected, its page seen): the box keeps 140 characters, # adds the festival tag
        Session.openActiveSession(hub, null, true, null);
        // The Facebook list's item count is kept before posting, so the refresh below can be
        // checked to add exactly one row.
        ListView page = list(show(host, hub, 0, "Facebook"));
        int posts = page.getAdapter().getCount();
        host.start(NewPostActivity.class, new Intent()).settle(500);
        EditText box = (EditText) host.top().findViewById(R.id.post_status_activity_edit_box);
        // new char[150] holds 150 '\0' characters, which replace turns into 150 'x'; the box keeps
        // only 140, so the counter shows 140 − 140 = 0.
        box.setText(new String(new char[150]).replace('\0', 'x'));
        assertEquals(140, box.length());
        assertEquals("0", ((TextView) host.top().findViewById(R.id.post_status_activity_char_limit)).getText().toString());
        box.setText("Who else is coming?");
        // The hash button appends a space and the festival tag to the typed text.
        host.top().findViewById(R.id.post_status_activity_hash).performClick();
        assertEquals("Who else is coming? #bridaniafest", box.getText().toString());
        host.top().findViewById(R.id.post_status_activity_send).performClick();
        host.settle(2000);
        // The toast's text is also the failure message, so a wrong toast is shown in the report.
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("100001_"));
        host.top().finish();
        host.settle(300);

        // pulled down, the feeds show it first: the stream and the page feed, which adds it once
        View stream = show(host, hub, 1, "Twitter");
        // Both the stream's first row and the page feed are checked after a refresh, not after the
        // load done when the page was shown.
        refresh(host, stream);
        assertTrue(text(list(stream).getChildAt(0)).contains("Who else is coming? #bridaniafest"));
        show(host, hub, 0, "Facebook");
        // The list's parent is passed because refresh looks for the SwipeRefreshLayout from that
        // view downward, starting with the view itself.
        refresh(host, (View) page.getParent());
        // One more row than before shows the post was added once, and row 0 must be that post.
        assertEquals(posts + 1, page.getAdapter().getCount());
        assertEquals("Who else is coming? #bridaniafest", ((FacebookPost) page.getItemAtPosition(0)).getMessage());

        // the post button of the social page shares through the Facebook feed dialog
        show(host, hub, 1, "Twitter");
        // clickMenuItem runs the hub's options-item handling for the post menu entry.
        shadowOf(hub).clickMenuItem(R.id.menu_post);
        host.settle(300);
        // Choosing Facebook in the post dialog opens a second dialog, the feed dialog, which
        // becomes the latest one.
        ShadowDialog.getLatestDialog().findViewById(R.id.post_dialog_facebook).performClick();
        host.settle(300);
        Dialog feedDialog = ShadowDialog.getLatestDialog();
        ((EditText) feedDialog.findViewById(android.R.id.edit)).setText("Camping with friends this year");
        // click() taps every view under the dialog whose text equals "Share".
        click(feedDialog.getWindow().getDecorView(), "Share");
        host.settle(1000);
        // The shared text must reach the server's posts for the festival page.
        assertTrue(get("/graph/bridaniafest/posts").contains("Camping with friends this year"));
    }

    /**
     * recreate() destroys the activity and builds it again, as a rotation does; the fragment
     * manager restores its fragments, so exactly one composer must be found after the rebuild.
     */
    @Test
    public void rotatedPostScreenKeepsOneComposer() throws Exception {
        AppHost.server(true);
        // The host is constructed but not launched; the composer activity is built on its own with
        // Robolectric.
        new AppHost();
        ActivityController<NewPostActivity> screen = Robolectric.buildActivity(NewPostActivity.class, new Intent()).setup();
        screen.recreate();
        int composers = 0;
        for (Fragment f : screen.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof NewPostActivity.NewPostFragment) composers++;
        }
        assertEquals(1, composers);
    }

    /** Opens the authorize page the login screen shows and follows its link with the given id. */
    private static void answerAuthorizePage(AppHost host, String linkId) throws Exception {
        // The login screen must be in front within 2 s, and the settle lets its WebView load the
        // authorize page.
        host.waitFor(TwitterLoginActivity.class, 2000);
        host.settle(500);
        // The WebView is taken as the first child of the content frame.
        WebView web = (WebView) ((ViewGroup) host.top().findViewById(android.R.id.content)).getChildAt(0);
        // The authorize page's HTML is fetched again over HTTP, and the regex takes the href of
        // the anchor whose id attribute comes right before it.
        Matcher link = Pattern.compile("id=\"" + linkId + "\" href=\"([^\"]+)\"").matcher(get(shadowOf(web).getLastLoadedUrl()));
        assertTrue(link.find());
        // Passing the link to the WebView's client runs the login screen's own handling of that
        // URL, as a tap on the link would; the screen then returns to the hub.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link.group(1));
        host.waitFor(NewsAndSocialTabActivity.class, 3000);
    }

    /**
     * Paths starting with "/" go to the local test server; full URLs, such as the WebView's loaded
     * one, are used as they are. The body is read whole as UTF-8, and the stream is closed on
     * every path.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url.startsWith("/") ? "http://localhost:8765" + url : url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * contentEquals compares the text with any CharSequence. The walk does not stop at a match, so
     * every view with that text gets clicked.
     */
    private static void click(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            v.performClick();
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) click(((ViewGroup) v).getChildAt(i), text);
        }
    }
}
