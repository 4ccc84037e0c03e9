/*
 * Hosts the lineup screen as a swipeable pager of tab fragments whose set, order and titles come
 * from the active app preferences, narrowed by launch extras. onCreate reads the filter id and
 * exclusion flags from the intent. buildAdapter then turns them into one shared argument Bundle
 * and an ordered list of fragment descriptions, so those fields must be set before the adapter is
 * built. The activity is also the click callback for its fragments, sending them to performer,
 * ticket, sync, grid and login screens. On each pause it pushes the schedule and retries
 * attendings the local store has marked as failed.
 */
package com.bridania.master.lineup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter.FragmentParams;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.interfaces.OnClickGridViewCallback;
import com.bridania.master.lineup.dostuff.DoStuffLoginActivity;
import com.bridania.master.lineup.lineup.LineupFragment;
import com.bridania.master.lineup.partner.PartnersFragment;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.schedule.MyScheduleFragment;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.lineup.whatshot.WhatsHotFragment;
import com.bridania.master.lineup.whenwhere.WhenFragment;
import com.bridania.master.lineup.whenwhere.WhereFragment;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.AppPreferences.LineupTab;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.sync.SyncActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.SwipeViewPager;
import com.bridania.master.web.WebActivity;
import com.garravik.data.model.Attending;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.PerformerDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineupTabActivity extends PagerActivity implements OnClickGridViewCallback, MyScheduleFragment.Callback {

    public static final String TAG = LineupTabActivity.class.getSimpleName();

    /**
     * Filter id handed to every tab; -3L is the value used when the launching intent carries none.
     */
    protected long mLineupFilterId = -3L;

    /**
     * Set from intent extras in onCreate; when true the My Schedule tab is not built, while the
     * spinner flag is only forwarded to the fragments through their arguments.
     */
    protected boolean mExcludeMySchedule;
    protected boolean mHideFilterSpinner;

    protected SimpleFragmentPagerAdapter mPagerAdapter;

    private SwipeViewPager mPager;

    /**
     * Read once when the activity object is created; getSortOrder and getTabTitle use this
     * instance, while other methods fetch the active preferences again on each call.
     */
    private AppPreferences mAppPrefs = PreferencesFactory.getActiveAppPreferences();

    /**
     * The concrete activity class comes from LaunchManager, so the intent may start a subclass
     * rather than this class itself.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LaunchManager.getLineupTabActivity(context));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.lineup_title);

        Bundle extras = this.getIntent().getExtras();

        // These reads must come before buildAdapter, which copies the fields into the fragment
        // arguments.
        this.mLineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, extras);

        Log.d("EventType", "LineupTabActivity - onCreate - event type: " + this.mLineupFilterId);

        this.mExcludeMySchedule = BundleChecker.getExtra("exclude_my_schedule", false, extras);
        this.mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", false, extras);

        this.mPagerAdapter = this.buildAdapter();

        this.setPagerAdapter(this.mPagerAdapter);

        this.mPager = (SwipeViewPager) this.findViewById(R.id.pager);

        PreferencesFactory.getActiveAppPreferences().clearDayPickPosition();

        // Handled only after the adapter is attached so there are pages to select; without the
        // extra the current selection is left as it is.
        final String mLineupOpenTabRequest = BundleChecker.getExtra("LineupOpenTabRequest", null, this.getIntent().getExtras());
        if (mLineupOpenTabRequest != null) this.showRequestedTab(mLineupOpenTabRequest);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Utils.handleNotification(this.getIntent(), this);
        Utils.handleSpecialLaunch(this.getIntent(), this);

        // The flag is removed before opening the drawer, so later resumes with the same intent do
        // not open it again.
        if (this.getIntent().getBooleanExtra("show_slide_menu", false)) {
            this.getIntent().removeExtra("show_slide_menu");

            this.openDrawer(BaseActivity.Direction.LEFT);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        ScheduleShareManager.triggerSchedulePush();

        // Attendings in the "failed" state are retried each time this screen
        // is paused: scheduled ones are posted again, unscheduled ones deleted.

        final AttendingDao attendingDao = new AttendingDao();
        List<Attending> failedAttendingList = attendingDao.getFailedAttendings();

        for (Attending attending : failedAttendingList) {

            // Kept as a final local because the listener callbacks below use it to update the same
            // row by event id.
            final long eventId = attending.getEventId();

            // Each branch catches and prints its own exception, so one failing attending does not
            // stop the rest of the list from being retried.
            if (attending.isScheduled()) {
                try {
                    UserDataLoader.postAttending(this, eventId, attendingDao, new UserDataLoader.OnPostAttendingDataLoaderListener() {
                        @Override
                        public void onFinished(long id) {
                            // On success the failed flag is cleared and the id returned to the
                            // listener is stored, which the delete branch relies on being
                            // non-zero.
                            attendingDao.markAsFailed(eventId, false);
                            attendingDao.setAttendingId(eventId, id);

                            Log.d(TAG, "Posting Attending successful for event " + eventId);
                        }

                        @Override
                        public void onError() {
                            // Marking it failed again keeps it flagged for a later pass.
                            attendingDao.markAsFailed(eventId, true);

                            Log.e(TAG, "Posting Attending failed for event " + eventId);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                try {

                    long attendingId = attending.getAttendingId();
                    // With an id of 0 nothing is sent and the attending keeps its failed flag.
                    if (attendingId != 0) {
                        UserDataLoader.deleteAttending(this, attendingId, new DataLoader.OnPostDataLoaderListener() {
                            @Override
                            public void onFinished() {
                                attendingDao.markAsFailed(eventId, false);

                                Log.d(TAG, "Deleting Attending successful for event " + eventId);
                            }

                            @Override
                            public void onError() {
                                attendingDao.markAsFailed(eventId, true);

                                Log.e(TAG, "Deleting Attending failed for event " + eventId);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only search intents are handled here; their data string is read as a performer id.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            Long id;
            try {
                // A missing or non-numeric data string makes Long.valueOf throw
                // NumberFormatException, so id falls back to -1 and fails the id > 0 test; for
                // example "42" opens performer 42 while "abc" does nothing.
                id = Long.valueOf(intent.getDataString());
            } catch (NumberFormatException e) {
                id = -1L;
            }
            if (id > 0) {
                // The pager moves to the position given by the Lineup tab's sort order before the
                // detail screen opens, so going back lands on the lineup.
                this.setSelectedNavigationIndex(this.getSortOrder(LineupTab.LINEUP));

                Intent i = PerformerDetailActivity.createPerformerIntent(this, id, null);
                this.startActivity(i);
            }
        }

        // Called for every intent, search or not, after the search handling.
        super.onNewIntent(intent);
    }

    protected SimpleFragmentPagerAdapter buildAdapter() {
        final List<FragmentParams> fragmentParams = new ArrayList<FragmentParams>();
        // A single Bundle is shared by all tab fragments, so they all receive the same filter id
        // and spinner flag.
        final Bundle args = new Bundle();

        // Both branches store the field's value, so the argument always mirrors mLineupFilterId,
        // -3L included.
        if (this.mLineupFilterId != -3L) {
            args.putLong("lineup_filter_id", this.mLineupFilterId);
        } else {
            args.putLong("lineup_filter_id", -3L);
        }

        args.putBoolean("hide_filter_spinner", this.mHideFilterSpinner);
        // Keyed by each tab's sort order; a later tab with the same order replaces the earlier
        // one.
        final HashMap<Integer, FragmentParams> pendingParams = new HashMap<Integer, FragmentParams>();

        pendingParams.put(this.getSortOrder(LineupTab.LINEUP), new FragmentParams(LineupFragment.class, this.getTabTitle(LineupTab.LINEUP), LineupTab.LINEUP.name(), args));
        // Sort order and title come from the TIMES and STAGES keys, while the tag given to the
        // adapter uses WHEN and WHERE.
        pendingParams.put(this.getSortOrder(LineupTab.TIMES), new FragmentParams(WhenFragment.class, this.getTabTitle(LineupTab.TIMES), LineupTab.WHEN.name(), args));
        pendingParams.put(this.getSortOrder(LineupTab.STAGES), new FragmentParams(WhereFragment.class, this.getTabTitle(LineupTab.STAGES), LineupTab.WHERE.name(), args));

        if (!PreferencesFactory.getActiveAppPreferences().getShouldRemoveWhatsHot()) {
            pendingParams.put(this.getSortOrder(LineupTab.WHATS_HOT), new FragmentParams(WhatsHotFragment.class, this.getTabTitle(LineupTab.WHATS_HOT), LineupTab.WHATS_HOT.name(), args));
        }
        // My Schedule is left out if either the intent flag or the preference excludes it;
        // otherwise the global schedule-share setting picks which fragment class fills that tab.
        if (!this.mExcludeMySchedule && !PreferencesFactory.getActiveAppPreferences().isMyScheduleExcludedFromLineupTab()) {
            Class<?> myScheduleClass;
            if(PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()){
                myScheduleClass = ScheduleSharingFragment.class;
            }
            else{
                myScheduleClass = MyScheduleFragment.class;
            }
            pendingParams.put(this.getSortOrder(LineupTab.MY_SCHEDULE), new FragmentParams(myScheduleClass, this.getTabTitle(LineupTab.MY_SCHEDULE), LineupTab.MY_SCHEDULE.name(), args));
        }
        if (PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
            pendingParams.put(this.getSortOrder(LineupTab.PARTNERS), new FragmentParams(PartnersFragment.class, this.getTabTitle(LineupTab.PARTNERS), LineupTab.PARTNERS.name(), args));
        }
        // Keys 0 up to the map size minus one are read back in turn, giving a list sorted by
        // order; a tab whose order is not below the number of collected tabs is not added. For
        // example, with four tabs ordered 0, 1, 2 and 5, keys 0 to 3 are checked and the order-5
        // tab is left out.
        for (int i = 0; i < pendingParams.size(); i++) {
            if (pendingParams.get(i) != null) {
                fragmentParams.add(pendingParams.get(i));
            }
        }
        return new SimpleFragmentPagerAdapter(this, fragmentParams);
    }

    /**
     * Comes straight from preferences and is used both as the map key in buildAdapter and as a
     * pager index.
     */
    protected int getSortOrder(LineupTab key) {
        return this.mAppPrefs.getLineupTabSort(key);
    }

    protected String getTabTitle(LineupTab key) {
        return this.mAppPrefs.getLineupTabTitle(key);
    }

    /**
     * Maps a tab name to that tab's sort order and selects it as the pager index; a name matching
     * none of the listed tabs selects index 0.
     */
    public void showRequestedTab(final String mLineupOpenTabRequest) {
        int requestedTabIndex = 0;
        if (mLineupOpenTabRequest.equals(LineupTab.LINEUP.name())) {
            requestedTabIndex = this.getSortOrder(LineupTab.LINEUP);
        } else if (mLineupOpenTabRequest.equals(LineupTab.MY_SCHEDULE.name())) {
            requestedTabIndex = this.getSortOrder(LineupTab.MY_SCHEDULE);
        } else if (mLineupOpenTabRequest.equals(LineupTab.WHEN.name())) {
            requestedTabIndex = this.getSortOrder(LineupTab.WHEN);
        } else if (mLineupOpenTabRequest.equals(LineupTab.WHERE.name())) {
            requestedTabIndex = this.getSortOrder(LineupTab.WHERE);
        } else if (mLineupOpenTabRequest.equals(LineupTab.WHATS_HOT.name())) {
            requestedTabIndex = this.getSortOrder(LineupTab.WHATS_HOT);
        } else if (mLineupOpenTabRequest.equals(LineupTab.PARTNERS.name())) {
            requestedTabIndex = this.getSortOrder(LineupTab.PARTNERS);
        }

        this.setSelectedNavigationIndex(requestedTabIndex);
    }

    @Override
    public void onClickTickets(String ticketLink) {
        Intent i = new Intent(LineupTabActivity.this, WebActivity.class);
        i.putExtra("webview_url", ticketLink);
        startActivity(i);
    }

    @Override
    public void onClickArtist(long artistId, long eventId) {
        // The performer is loaded from the local store only to pass its link along with the id.
        PerformerDao dao = new PerformerDao();
        Performer performer = dao.getItem(artistId);
        Intent intent = PerformerDetailActivity.createPerformerIntent(this, artistId, performer.getLink());
        startActivity(intent);
    }

    @Override
    public void onClickLineup() {
        // Unlike showRequestedTab, the index here is the adapter's position for the LINEUP tag,
        // not the stored sort order.
        LineupTab tabFlag = LineupTab.LINEUP;
        int pos = mPagerAdapter.getPosition(tabFlag.name());
        this.setSelectedNavigationIndex(pos);
    }

    @Override
    public void onClickSyncSetup() {
        Intent intent = new Intent(this, SyncActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickDoStuffSetup() {
        startActivity(DoStuffLoginActivity.createIntent(this));
    }

    @Override
    public void onClickGridView(int mode) {
        // The grid gets the same filter id the tabs were built with.
        startActivity(GridViewActivity.createIntent(this, mode, mLineupFilterId));
    }
}
