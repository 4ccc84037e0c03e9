/*
 * Walks the partners screen end to end, starting from a launch with onboarding already marked
 * done. It opens the menu by its visible labels, waits for two laid-out rows and checks their
 * image URLs. Tapping the second row must start the web screen with that sponsor's address in the
 * "webview_url" extra. A second start through the splash screen stores the sponsors, and three
 * rotations of one banner are checked before the banner's own tap is tested.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.widget.ListView;

import com.android.volley.toolbox.NetworkImageView;
import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;
import com.garravik.data.wrapper.GroupsDao;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bridania.master.ScreenText.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Partners & Sponsors from the home drawer lists the partners' images in order; a partner or sponsor opens its website. */
@RunWith(HostRunner.class)
public class PartnersActivityTest {

    @Test
    public void listsPartnersAndOpensAPartnersWebsite() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        // The first wait is long because it covers the whole app launch.
        host.waitFor(LandingActivity.class, 20000);
        click(host, "Open menu");
        click(host, "Partners & Sponsors");

        PartnersActivity partners = host.waitFor(PartnersActivity.class, 3000);
        ListView list = (ListView) partners.findViewById(android.R.id.list);
        // Polls in 100 ms settles until the adapter is set and both rows are laid out, with a 5 s
        // deadline. Without it getChildAt would return null. After the deadline the asserts fail
        // instead of hanging.
        long end = System.currentTimeMillis() + 5000;
        while ((list.getAdapter() == null || list.getChildCount() < 2) && System.currentTimeMillis() < end) host.settle(100);
        assertEquals(2, list.getAdapter().getCount());
        // Only the end of each URL, the image path plus its width query, is compared, so the
        // server's base part is not fixed here.
        assertTrue(((NetworkImageView) list.getChildAt(0)).getImageURL().endsWith("/images/partner-cityparks.png?w=320"));
        assertTrue(((NetworkImageView) list.getChildAt(1)).getImageURL().endsWith("/images/sponsor-brightwater.png?w=320"));

        // Position 1 is the second row, the sponsor, so the web screen gets the sponsor's page.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        host.waitFor(WebActivity.class, 3000);
        assertEquals("http://www.example.com/sponsor-brightwater", host.top().getIntent().getStringExtra("webview_url"));

        // The next start loads the sponsors; their banners take turns, back to the first after the last.
        host.start(SplashAppActivity.class, new Intent());
        // The same deadline variable is reused for the sponsor poll.
        end = System.currentTimeMillis() + 5000;
        while (new GroupsDao().getSponsors().isEmpty() && System.currentTimeMillis() < end) host.settle(100);
        // A fresh banner view bound to the current top activity. setupNextSponsor returns the
        // sponsor it put on the banner, and that sponsor's name is collected.
        NetworkImageView banner = new NetworkImageView(host.top());
        List<String> shown = new ArrayList<>();
        // With two sponsors, three calls give first, second, then first again, which shows the
        // rotation wraps.
        for (int i = 0; i < 3; i++) shown.add(SponsorsCache.setupNextSponsor(banner, host.top()).getName());
        assertEquals(Arrays.asList("Brightwater Soda", "Northline Radio", "Brightwater Soda"), shown);
        // The banner now holds the third call's sponsor, Brightwater, so its click must open that
        // sponsor's URL.
        banner.performClick();
        host.waitFor(WebActivity.class, 3000);
        assertEquals("http://www.example.com/sponsor-brightwater", host.top().getIntent().getStringExtra("webview_url"));
    }
}
