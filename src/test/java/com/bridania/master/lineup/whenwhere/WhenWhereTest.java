/*
 * Exercises the lineup's Times and Stages tabs with a launched app and the server on. The first
 * test checks the Times order, opens Main Stage from the Stages list, checks its shows and opens
 * event 304's detail. The second test empties the stored stages and turns the server off so the
 * Stages tab shows its empty text. It then turns the server back on and refreshes, which must hide
 * that text. Fragments are found by class among the activity's fragments, and names() reads only
 * the adapter items of the given class.
 */
package com.bridania.master.lineup.whenwhere;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.lineup.event.EventWhenFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Times tab lists the day's shows by start, the Stages tab opens a stage, its shows open an event. */
@RunWith(HostRunner.class)
public class WhenWhereTest {

    @Test
    public void timesAndStagesLeadToStageAndEventDetail() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(LineupTabActivity.class, new Intent());
        host.settle(1500);
        LineupTabActivity lineup = (LineupTabActivity) host.top();
        ViewPager pager = (ViewPager) lineup.findViewById(R.id.pager);
        // Page 1 is the Times tab and page 2 is the Stages tab.
        pager.setCurrentItem(1);
        host.settle(2000);
        ListAdapter times = find(lineup.getSupportFragmentManager().getFragments(), WhenFragment.class).getListAdapter();
        // Friday, then Saturday, by start time
        assertEquals(Arrays.asList("Marigold Road", "Velvet Static", "DJ Tidewater", "Neon Harbor", "The Lantern Choir",
                "Copper Satellites", "The Lantern Choir", "DJ Tidewater", "Velvet Static", "Copper Satellites"),
                names(times, Event.class));

        pager.setCurrentItem(2);
        host.settle(1500);
        WhereFragment where = find(lineup.getSupportFragmentManager().getFragments(), WhereFragment.class);
        ListView stages = where.getListView();
        int main = 0;
        while (!(stages.getItemAtPosition(main) instanceof Place) || !"Main Stage".equals(((Place) stages.getItemAtPosition(main)).getName())) main++;
        // List positions count header views and adapter rows do not. For example, with one header
        // and Main Stage at list position 3, the adapter row is 2.
        int row = main - stages.getHeaderViewsCount();
        where.getListAdapter().getView(row, null, stages).performClick();
        StageActivity stage = host.waitFor(StageActivity.class, 5000);
        host.settle(2000);
        assertEquals("Main Stage", String.valueOf(stage.getTitle()));
        // The shows list is a child fragment tagged "SCHEDULE" of one of the stage's fragments.
        // Null entries in the fragment list are skipped, and the last match wins.
        EventWhenFragment shows = null;
        for (Fragment f : stage.getSupportFragmentManager().getFragments()) {
            if (f != null && f.getChildFragmentManager().findFragmentByTag("SCHEDULE") != null) {
                shows = (EventWhenFragment) f.getChildFragmentManager().findFragmentByTag("SCHEDULE");
            }
        }
        assertEquals(Arrays.asList("Velvet Static", "Neon Harbor", "The Lantern Choir", "Copper Satellites"),
                names(shows.getListAdapter(), Event.class));

        ListAdapter adapter = shows.getListAdapter();
        int neon = 0;
        while (!(adapter.getItem(neon) instanceof Event) || ((Event) adapter.getItem(neon)).getEventId() != 304) neon++;
        adapter.getView(neon, null, shows.getListView()).performClick();
        EventDetailActivity event = host.waitFor(EventDetailActivity.class, 5000);
        host.settle(1500);
        assertEquals("Neon Harbor", String.valueOf(event.getTitle()));
        // The detail screen must show the stage the event plays on.
        assertEquals("Main Stage", ((TextView) event.findViewById(R.id.artist_detail_schedule_event_stage)).getText().toString());
    }

    @Test
    public void stagesThatARefreshBringsHideTheNothingHereText() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        // no stages stored and no connection when the Stages tab first loads
        Place.deleteAll(Place.class);
        AppHost.server(false);
        host.start(LineupTabActivity.class, new Intent());
        LineupTabActivity lineup = (LineupTabActivity) host.top();
        ((ViewPager) lineup.findViewById(R.id.pager)).setCurrentItem(2);
        host.settle(2000);
        WhereFragment where = find(lineup.getSupportFragmentManager().getFragments(), WhereFragment.class);
        View nothingHere = where.getView().findViewById(R.id.nothing_here_title);
        assertEquals(View.VISIBLE, nothingHere.getVisibility());

        // back online, a pull to refresh brings the stages
        AppHost.server(true);
        where.refresh();
        host.settle(2000);
        // The same view reference is checked, so the refresh must hide the text and not just
        // replace the view.
        assertEquals(View.GONE, nothingHere.getVisibility());
        assertTrue(names(where.getListAdapter(), Place.class).contains("Main Stage"));
    }

    /**
     * Returns the first fragment of that class. It fails the test with the class's name when there
     * is none.
     */
    private static <T extends ListFragment> T find(List<Fragment> fragments, Class<T> cls) {
        for (Fragment f : fragments) {
            if (cls.isInstance(f)) return cls.cast(f);
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Keeps only items of cls in adapter order. The name is read as an Event's if the item is one,
     * and otherwise as a Place's.
     */
    private static List<String> names(ListAdapter adapter, Class<?> cls) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (cls.isInstance(item)) names.add(item instanceof Event ? ((Event) item).getName() : ((Place) item).getName());
        }
        return names;
    }
}
