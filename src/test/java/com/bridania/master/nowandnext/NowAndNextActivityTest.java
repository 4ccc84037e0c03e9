package com.bridania.master.nowandnext;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListAdapter;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.garravik.data.model.Event;
import com.garravik.data.model.Exposition;
import com.garravik.data.wrapper.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Now & Next lists the shows playing now and those starting within the hour; a row opens the show; the home screen's footer drops a show once it has ended. */
@RunWith(HostRunner.class)
public class NowAndNextActivityTest {

    @Test
    public void listsShowsOnNowAndWithinTheHour() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        // the festival comes to now: one show playing, one starting in 30 minutes, one in 2 hours
        long now = TimeUtils.getCurrentTime();
        move(301, now - 600000L, now + 3000000L);
        move(302, now + 1800000L, now + 5400000L);
        move(303, now + 7200000L, now + 9000000L);

        host.start(NowAndNextActivity.class, new Intent());
        host.settle(1000);
        ListFragment list = null;
        for (Fragment f : ((NowAndNextActivity) host.top()).getSupportFragmentManager().getFragments()) {
            if (f instanceof NowAndNextListFragment) list = (ListFragment) f;
        }
        ListAdapter adapter = list.getListAdapter();
        List<String> names = new ArrayList<>();
        int velvet = -1;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof Event) {
                names.add(((Event) adapter.getItem(i)).getName());
                if (((Event) adapter.getItem(i)).getEventId() == 302) velvet = i;
            }
        }
        assertEquals(Arrays.asList("Marigold Road", "Velvet Static"), names);

        adapter.getView(velvet, null, list.getListView()).performClick();
        EventDetailActivity detail = host.waitFor(EventDetailActivity.class, 5000);
        host.settle(1000);
        assertEquals(302L, detail.getIntent().getLongExtra("SHOW_SPECIFIC_EVENT", -1));

        // the home screen's footer: the countdown is over (offline, so the festival stays as
        // stored), one show plays and ends in a few seconds, nothing else within the hour
        Exposition festival = ExpositionManager.getCurrentExposition();
        festival.setCountdown(TimeUtils.getCurrentTimeString());
        festival.save();
        AppHost.server(false);
        long end = TimeUtils.getCurrentTime() + 5000L;
        move(301, end - 600000L, end);
        move(302, now + 7200000L, now + 9000000L);
        host.start(LandingActivity.class, new Intent()).settle(500);
        View pager = host.top().findViewById(R.id.now_and_next_view_pager);
        assertEquals(View.VISIBLE, pager.getVisibility());

        // once it has ended, the user looks at Now & Next and comes back home
        host.until("the show has ended", () -> TimeUtils.getCurrentTime() > end, 10000);
        host.start(NowAndNextActivity.class, new Intent()).settle(500);
        host.top().finish();
        host.waitFor(LandingActivity.class, 3000);
        host.settle(1000);
        assertFalse(NowAndNextUtils.shouldShowCountdown());
        assertEquals(View.GONE, pager.getVisibility());
    }

    private static void move(long eventId, long start, long end) {
        Event event = new EventDao().getItem(eventId);
        event.setStartsAtInMillis(start);
        event.setEndsAtInMillis(end);
        event.save();
    }
}
