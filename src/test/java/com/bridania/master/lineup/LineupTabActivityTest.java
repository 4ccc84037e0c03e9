/*
 * Walks the lineup screen end to end. It waits for the category spinner and the performer list,
 * checks the name order, and filters to one category. It opens a performer from the list and
 * through two search intents, then checks What's Hot. The last part holds the AsyncTask serial
 * executor with a latch, so a list load is still pending when the screen closes, and expects the
 * activity to be destroyed. Fragments are found by type in the support fragment manager, and names
 * reads only Performer items.
 */
package com.bridania.master.lineup;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.MenuItemCompat;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.lineup.lineup.EventTypeSpinnerAdapter;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.LikedPerformerDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lineup lists the performers by name, filters them by category, finds one by search and opens it; What's Hot shows the tab picked last. */
@RunWith(HostRunner.class)
public class LineupTabActivityTest {

    @Test
    public void lineupListsFiltersSearchesAndOpensPerformers() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(LineupTabActivity.class, new Intent());
        LineupTabActivity lineup = (LineupTabActivity) host.top();
        // The spinner is the options menu item's action view, so both the menu and the spinner's
        // adapter must exist before the filter can be used.
        host.until("the filter's categories", () -> shadowOf(lineup).getOptionsMenu() != null && ((Spinner) MenuItemCompat.getActionView(
                shadowOf(lineup).getOptionsMenu().findItem(R.id.menu_spinner))).getAdapter() != null, 20000);
        LineupFragment fragment = null;
        for (Fragment f : lineup.getSupportFragmentManager().getFragments()) {
            if (f instanceof LineupFragment) fragment = (LineupFragment) f;
        }
        // fragment is reassigned in the loop and so cannot be captured by the lambda; this final
        // copy can.
        final LineupFragment performers = fragment;
        host.until("the performers", () -> performers.getListAdapter() != null, 20000);
        // by name, "The" left out of the order
        assertEquals(Arrays.asList("Copper Satellites", "DJ Tidewater", "The Lantern Choir", "Marigold Road",
                "Neon Harbor", "Velvet Static"), names(fragment.getListAdapter()));

        // the filter menu: only Rock
        Spinner filter = (Spinner) MenuItemCompat.getActionView(shadowOf(lineup).getOptionsMenu().findItem(R.id.menu_spinner));
        EventTypeSpinnerAdapter categories = (EventTypeSpinnerAdapter) filter.getAdapter();
        int rock = 0;
        while (!"Rock".equals(String.valueOf(categories.getDropDownText1(rock)))) rock++;
        // Clicks the row view the adapter builds for Rock rather than setting the spinner's
        // selection.
        categories.getDropDownView(rock, null, filter).performClick();
        host.settle(1000);
        assertEquals(Arrays.asList("Copper Satellites", "Velvet Static"), names(fragment.getListAdapter()));

        // a performer's page lists each of its shows
        ListView list = fragment.getListView();
        int row = 0;
        while (!(list.getItemAtPosition(row) instanceof Performer)) row++;
        // getChildAt counts from the first visible row, so the adapter position is shifted by
        // getFirstVisiblePosition: with row 2 and one row scrolled off, child 1 is clicked.
        list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
        PerformerDetailActivity detail = host.waitFor(PerformerDetailActivity.class, 5000);
        host.settle(1500);
        assertEquals("Copper Satellites", String.valueOf(detail.getTitle()));
        ListView shows = (ListView) detail.findViewById(R.id.profile_schedule_container).findViewById(android.R.id.list);
        // Copper Satellites has two shows, so the schedule list holds two child rows.
        assertEquals(2, shows.getChildCount());

        // a search result carries the performer id
        detail.finish();
        host.settle(500);
        // The search intent's data URI carries only the performer id, as a picked suggestion does.
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(lineup,
                new Intent(Intent.ACTION_SEARCH, Uri.parse("203")));
        detail = host.waitFor(PerformerDetailActivity.class, 5000);
        host.settle(1500);
        assertEquals("Neon Harbor", String.valueOf(detail.getTitle()));
        assertEquals("Main Stage", ((TextView) detail.findViewById(R.id.artist_detail_schedule_event_stage)).getText().toString());

        // a typed query, not a picked suggestion, carries no id: the lineup stays
        detail.finish();
        host.settle(500);
        ShadowInstrumentation.getInstrumentation().callActivityOnNewIntent(lineup,
                new Intent(Intent.ACTION_SEARCH, Uri.parse("neon")));
        host.settle(500);
        // No new screen opened, so the lineup is still on top.
        assertEquals(lineup, host.top());

        // What's Hot: My Likes is picked while Most Scheduled still loads
        new LikedPerformerDao().toggleLikedPerformer(203);
        lineup.showRequestedTab("WHATS_HOT");
        host.settle(1500);
        WhatsHotFragment hot = null;
        for (Fragment f : lineup.getSupportFragmentManager().getFragments()) {
            if (f instanceof WhatsHotFragment) hot = (WhatsHotFragment) f;
        }
        // Most Scheduled is requested and then My Likes at once, so the My Likes list must be the
        // one shown even if the Most Scheduled answer arrives later.
        hot.onClickMostScheduled();
        hot.onClickMyLikes();
        host.settle(1000);
        assertEquals(Arrays.asList("Neon Harbor"), names(hot.getListAdapter()));

        // Most Scheduled loads slowly and the user leaves before it ends
        CountDownLatch left = new CountDownLatch(1);
        // The serial executor runs one task at a time, so any AsyncTask queued after this blocking
        // task waits until the latch is counted down.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> { try { left.await(); } catch (InterruptedException e) { } });
        hot.onClickMostScheduled();
        lineup.finish();
        host.settle(500);
        // Released only after finish(), so the held work completes against a finishing activity.
        left.countDown();
        host.settle(1000);
        assertTrue(lineup.isDestroyed());
    }

    /**
     * Headers and any other non-Performer items in the adapter are skipped.
     */
    private static List<String> names(ListAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Performer) names.add(((Performer) adapter.getItem(i)).getName());
        }
        return names;
    }
}
