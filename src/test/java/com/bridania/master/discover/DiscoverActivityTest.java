/*
 * Opens Discover through the landing screen's drawer and checks the tab titles and the order of
 * the Most Liked and Most Scheduled lists. It then opens one performer from Most Liked and checks
 * the id it was opened with. The list checks poll the screen text, because the lists can fill in
 * after the activity appears.
 */
package com.bridania.master.discover;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.ScreenText;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.bridania.master.ScreenText.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Discover from the home drawer: the curated categories, most liked performers and most scheduled shows first; an item opens. */
@RunWith(HostRunner.class)
public class DiscoverActivityTest {

    @Test
    public void browsesCategoriesSortedByLikesAndAttendingsAndOpensAPerformer() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        click(host, "Open menu");
        click(host, "Discover");

        DiscoverActivity discover = host.waitFor(DiscoverActivity.class, 3000);
        ScreenText.waitFor(host, "Most Scheduled");
        ViewPager pager = (ViewPager) discover.findViewById(R.id.pager);
        PagerAdapter tabs = pager.getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getCount(); i++) titles.add(tabs.getPageTitle(i).toString());
        assertEquals(Arrays.asList("Featured", "Most Liked", "Most Scheduled", "Eat & Drink"), titles);

        // Each expected block is one contiguous run of lines, so contains() checks order and
        // counts as well as names: "Copper Satellites" must come straight before "120", which
        // comes straight before "Neon Harbor".
        String liked = "Copper Satellites\n120\nNeon Harbor\n95\nVelvet Static\n73\nDJ Tidewater\n57\n";
        String scheduled = "Copper Satellites\nNeon Harbor\nVelvet Static\nThe Lantern Choir\n"; // by attendings: 64, 41, 30, 26
        long end = System.currentTimeMillis() + 5000;
        String shown;
        while (!((shown = ScreenText.of(host)).contains(liked) && shown.contains(scheduled)) && System.currentTimeMillis() < end) host.settle(100);
        assertTrue(shown, shown.contains(liked) && shown.contains(scheduled));

        // Page 1 is Most Liked, per the title order checked above.
        View item = ScreenText.find(((SimpleFragmentPagerAdapter) tabs).getItem(1).getView(), "Neon Harbor");
        while (item.findViewById(R.id.discover_item_btn) == null) item = (View) item.getParent();
        item.findViewById(R.id.discover_item_btn).performClick();
        host.waitFor(PerformerDetailActivity.class, 3000);
        // 203 is the same id the lineup search opens as Neon Harbor.
        assertEquals(203, host.top().getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1));
    }
}
