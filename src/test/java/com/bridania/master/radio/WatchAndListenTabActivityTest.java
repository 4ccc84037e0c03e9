/*
 * Launches the app, opens the Watch & Listen screen on its second page and Festival TV, and checks
 * that each one's WebView loaded the configured YouTube URL. It then fetches that URL itself and
 * expects HTTP 200 and a page with the expected heading. webView() finds the WebView by walking
 * the view tree, so no view id is needed.
 */
package com.bridania.master.radio;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.lineup.TVActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Watch & Listen video tab and Festival TV open their pages, which the server serves. */
@RunWith(HostRunner.class)
public class WatchAndListenTabActivityTest {

    @Test
    public void videoTabAndFestivalTvOpenTheirPages() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(WatchAndListenTabActivity.class, new Intent());
        WatchAndListenTabActivity watch = (WatchAndListenTabActivity) host.top();
        // Page index 1 is selected; the settle gives that page time to create its WebView and
        // load.
        watch.getViewPager().setCurrentItem(1);
        host.settle(300);
        String page = shadowOf(webView(watch.getViewPager())).getLastLoadedUrl();
        // the video mode is YOUTUBE: the YouTube tab
        assertEquals(PreferencesFactory.getActiveAppPreferences().getYouTubeUrl(), page);
        assertTrue(html(page).contains("<h1>Bridania Fest TV</h1>"));

        host.start(TVActivity.class, new Intent());
        // The search starts from the window's decor view, which covers the whole screen's view
        // tree.
        String tv = shadowOf(webView(host.top().getWindow().getDecorView())).getLastLoadedUrl();
        assertEquals(PreferencesFactory.getActiveAppPreferences().getYouTubeUrl(), tv);
        assertTrue(html(tv).contains("<h1>Bridania Fest TV</h1>"));
    }

    /**
     * Depth-first, returning the first WebView it finds; null if the tree has none.
     */
    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView w = webView(((ViewGroup) v).getChildAt(i));
                if (w != null) return w;
            }
        }
        return null;
    }

    private static String html(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // The status is checked before the body is read; next() would throw on an empty body.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        }
    }
}
