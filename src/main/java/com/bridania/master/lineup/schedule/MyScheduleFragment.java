/*
 * Lists the events the user is attending, grouped under day and time separators, with
 * pull-to-refresh, an optional sponsor banner header and a sync or DoStuff login prompt. Data
 * arrives in two steps: loadData asks UserDataLoader to fetch attendings, optionally refreshing
 * them. When that finishes or fails, loadMyScheduleData runs LoadDataTask, which reads and sorts
 * the events off the main thread and hands them back to build a new adapter. Navigation is
 * delegated to the host through the Callback interface, taken in onAttach. The first visible row
 * is saved in preferences on pause, restored after each reload and cleared on destroy.
 */
package com.bridania.master.lineup.schedule;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.AttendingDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.codechimp.apprater.AppRater;

public class MyScheduleFragment extends BaseListFragment {
    private final static String TAG = MyScheduleFragment.class.getSimpleName();

    /**
     * Host activity cast to Callback in onAttach. The click handlers call it without a null check,
     * so the host must implement the interface.
     */
    private Callback mCallback;

    private SwipeRefreshLayout mSwipeRefresh;
    private ListView mListView;
    private View mSyncButtonHolder;

    /**
     * True when the user database holds no scheduled events; it is recomputed in onViewCreated.
     */
    private boolean emptySchedule = true;
    
    // For DoStuff
    private boolean mDoStuffEnabled = false;

    public static MyScheduleFragment newInstance() {
        return new MyScheduleFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Needed for onCreateOptionsMenu to be called, which may add the grid view item. The
        // DoStuff flag is read only here, once per instance, so a change to that preference only
        // shows in a new fragment.
        this.setHasOptionsMenu(true);

        // For DoStuff
        mDoStuffEnabled = PreferencesFactory.getDoStuffPrefs().isDoStuffEnabled();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.my_schedule_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadData(true);
            }
        });

        mListView = (ListView) view.findViewById(android.R.id.list);
        // Pull-to-refresh is enabled only when the list sits at its very top, meaning the first
        // visible row is position 0 and its top edge is at 0. For example, after scrolling 5
        // pixels into the first row its top is -5, so refresh is disabled. An empty list also
        // disables it. The check runs only when the scroll state changes.
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                boolean enable = false;
                if(mListView != null && mListView.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = mListView.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = mListView.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeRefresh.setEnabled(enable);
            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });

        Log.i(TAG, "onCreate() - Is the schedule empty " + emptySchedule);
        // Reads the user database on the main thread to set emptySchedule.
        Database db = DatabaseFactory.getUserDatabase();
        emptySchedule = ScheduledEvent.getScheduledEvents(db).isEmpty();
        Log.i(TAG, "Is the schedule empty " + emptySchedule);

        // If we need to show sponsor snippet, set that up
        if (this.shouldShowSponsorBanner()) {
            ListAdapter adapter = null;

            // If list adapter exists, temporarily remove it to avoid crash
            if (this.getListAdapter() != null) {
                adapter = this.getListAdapter();
                this.setListAdapter(null);
            }

            // On older Android versions, ListView accepts header views only before an adapter is
            // set, which is why the adapter is detached around this call. The header is added as
            // not selectable, so tapping the banner does not reach onListItemClick.
            this.getListView().addHeaderView(LayoutInflater.from(this.getActivity()).inflate(R.layout.sponsor_banner,
                    null), null, false);

            if (adapter != null) {
                this.setListAdapter(adapter);
            }
        }

        mSyncButtonHolder = view.findViewById(R.id.sync_btn_holder);
        registerForClickListener(R.id.sync_login_btn, R.id.lineup_button);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Only the sync and lineup buttons are handled here; any other view id goes to the base
        // class.
        if (id == R.id.sync_login_btn) {
            this.onClickSyncBtn();
        } else if (id == R.id.lineup_button) {
            mCallback.onClickLineup();
        } else {
            super.onClick(v);
        }
    }

    private void onClickSyncBtn() {
        // With DoStuff enabled, the sync button opens the DoStuff login instead of the regular
        // sync setup.
        if (mDoStuffEnabled) {
            mCallback.onClickDoStuffSetup();
        } else {
            mCallback.onClickSyncSetup();
        }
    }

    
    /**
     * Lets only the first resume of this instance with a logged-in user force a refreshed load;
     * later resumes load without refresh.
     */
    private boolean retrySync = true;

    @Override
    public void onPause() {
        // The current adapter is paused before the base class pauses. The first visible row is
        // then stored for restoreListPosition.
        if (mMyScheduleAdapter != null) {
            mMyScheduleAdapter.onPause();
        }
        Log.d(TAG, "onPause() called");
        super.onPause();
        saveListPosition();
    }
    
    public void onDestroy() {
    	super.onDestroy();
    	// Dropping the saved position means a newly created fragment starts at the top instead of
    	// where an earlier one stopped.
    	clearListPosition();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Each visit counts toward the app-rating prompt, with a weight taken from global
        // preferences.
        Log.d(AppRater.TAG, "Significant Event occurred from class: " + this.getClass().getSimpleName());
        AppRater.incrementSignificantEventCount(getActivity(), PreferencesFactory.getGlobalPreferences()
                .getAppRatingViewMyScheduleEventWeight());
        // Local data is shown at once, and loadData reloads it again when the attendings fetch
        // ends, so the list is built twice per resume.
        this.loadMyScheduleData();

        if (PreferencesFactory.getUserPreferences().isUserLoggedIn() && retrySync) {
            retrySync = false;
            this.loadData(true);
        } else {
            this.loadData(false);
        }

        this.loadSponsor();

        // With DoStuff, the sync logo is hidden and the prompt shows only while the user is not
        // logged in to DoStuff. Otherwise the prompt is hidden for a logged-in user or when the
        // sync banner is off, and is left as the layout set it in every other case.
        if (mDoStuffEnabled) {
            mSyncButtonHolder.findViewById(R.id.sync_btn_logo).setVisibility(View.GONE);
            mSyncButtonHolder.setVisibility(
                    PreferencesFactory.getDoStuffPrefs().isDoStuffLoggedIn() ? View.GONE : View.VISIBLE);
        } else if (PreferencesFactory.getUserPreferences().isUserLoggedIn() ||
                !PreferencesFactory.getGlobalPreferences().hasSyncBanner()) {
            mSyncButtonHolder.setVisibility(View.GONE);
        }
    }

    /**
     * Success and failure both rebuild the list from local data, so a failed fetch still shows
     * what was stored. The getActivity check skips the rebuild once the fragment has left its
     * activity.
     */
    protected void loadData(boolean refresh) {
        UserDataLoader.getAttendings(this.getActivity(), new AttendingDao(), refresh, new DataLoader
                .OnDataLoaderListener() {
            @Override
            public void onFinished() {
                if (getActivity() != null) {
                    loadMyScheduleData();
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null) {
                    loadMyScheduleData();
                }
            }
        });
    }

    private EventsAdapter mMyScheduleAdapter;

    protected void loadMyScheduleData() {
        // Each call replaces the adapter. The old one is paused, and a new EventsAdapter is
        // resumed and wrapped in a SeparatorAdapter with day separators first, then time
        // separators. The swipe spinner is stopped and the saved row restored only after the new
        // adapter is set, so the position refers to the new rows.
        LoadDataTask task = new LoadDataTask(new LoadDataTask.Callback() {
            @Override
            public void onComplete(List<Event> list) {
                // The task can finish after the fragment is detached; in that case the result is
                // dropped.
                if (getActivity() == null) {
                    return;
                }

                if (mMyScheduleAdapter != null) {
                    mMyScheduleAdapter.notifyDataSetChanged();
                }

                if (mMyScheduleAdapter != null) {
                    mMyScheduleAdapter.onPause();
                }

                mMyScheduleAdapter = new EventsAdapter(list);
                mMyScheduleAdapter.onResume();

                List<SeparatorAdapter.SeparatorFactory<Event>> factories = new ArrayList<SeparatorAdapter
                        .SeparatorFactory<Event>>();

                EventDaySeparatorFactory mDaySeparator = new EventDaySeparatorFactory(getActivity());
                EventTimeSeparatorFactory mTimeSeparator = new EventTimeSeparatorFactory(getActivity());

                factories.add(mDaySeparator);
                factories.add(mTimeSeparator);

                setListAdapter(new SeparatorAdapter<Event>(mMyScheduleAdapter, factories));

                mSwipeRefresh.setRefreshing(false);
                restoreListPosition();
            }
        });

        task.execute();
    }

    /**
     * Static, so its only reference back to the fragment is the callback it is given.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Event>> {
        private Callback mCallback;

        public interface Callback {
            public void onComplete(List<Event> list);
        }

        public LoadDataTask(Callback callback) {
            this.mCallback = callback;
        }

        @Override
        protected List<Event> doInBackground(Void... v) {
            AttendingDao dao = new AttendingDao();
            List<Event> events = dao.getEvents();
            // Sorts by start time in ascending order, comparing the longs directly rather than
            // subtracting, since the difference could overflow an int. For example, starts of 2000
            // and 1000 return 1, so the 1000 event comes first. Equal starts keep their loaded
            // order because Collections.sort is stable.
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event lhs, Event rhs) {
                    long lhsStart = lhs.getStartsAtInMillis();
                    long rhsStart = rhs.getStartsAtInMillis();
                    return lhsStart < rhsStart ? -1 : (lhsStart == rhsStart ? 0 : 1);
                }
            });
            return events;
        }

        @Override
        protected void onPostExecute(List<Event> list) {
            // Runs on the main thread. With a null callback the task is just a background read.
            if (this.mCallback != null) {
                this.mCallback.onComplete(list);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The grid view item appears only when grid view is enabled and schedule sharing is off.
        if (PreferencesFactory.getActiveAppPreferences().isGridViewEnabled() &&
            !PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled() ) {
            inflater.inflate(R.menu.shared_gridview_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;

        int id = item.getItemId();
        // The grid item asks the host for grid mode 10 and marks the click handled; other items go
        // to the base class.
        if (id == R.id.menu_gridview) {
            // grid view mode for My Schedule
            mCallback.onClickGridView(10);
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    public void loadSponsor() {
        // Does nothing before the view exists or when the layout has no banner. Otherwise it shows
        // the next cached sponsor or hides the banner.
        if (this.getView() != null) {
            NetworkImageView banner = (NetworkImageView) this.getView().findViewById(R.id.sponsor_banner);

            if (banner != null) {
                if (!this.shouldShowSponsorBanner()) {
                    banner.setVisibility(View.GONE);
                } else {
                    banner.setVisibility(View.VISIBLE);

                    SponsorsCache.setupNextSponsor(banner, this.getActivity());
                }
            }
        }
    }

    /**
     * All three must hold: cached sponsors exist, sync mode is NONE, and sponsors are enabled for
     * the active app.
     */
    protected boolean shouldShowSponsorBanner() {
        return SponsorsCache.hasSponsors() && PreferencesFactory.getGlobalPreferences().getSyncMode() ==
                GlobalPreferences.SyncMode.NONE && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled();
    }

    public void clearListPosition() {
    	PreferencesFactory.getActiveAppPreferences().clearListPosition(TAG);
    }
    
    /**
     * Positions are stored in preferences keyed by this class name, so every instance of this
     * fragment shares one slot.
     */
    public void saveListPosition() {
    	int listPosition = this.getListView().getFirstVisiblePosition();
    	PreferencesFactory.getActiveAppPreferences().setListPosition(listPosition, TAG);
    	Log.d(TAG, "Saving list state at position = " + listPosition);
    }
    
    /**
     * Restores only a position the preferences mark as valid. Any exception from loading or
     * applying it is logged, and the method returns false.
     */
    public boolean restoreListPosition() {
    	boolean restoredPosition = false;
    	
    	if (PreferencesFactory.getActiveAppPreferences().hasValidListPosition(TAG)) {
    		try {
    			int pos = PreferencesFactory.getActiveAppPreferences().loadListPosition(TAG);
        		this.getListView().setSelectionFromTop(pos, 0);
        		restoredPosition = true;
        		Log.d(TAG, "Restoring list view with position = " + pos);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	return restoredPosition;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows with id -1 are ignored, and any other row id is passed on as the event id.
        // Exceptions thrown by the host's navigation are caught and logged.
        if (id != -1) {
            long eventId = id;
            long artistId = 1;
            try {
                mCallback.onClickArtist(artistId, eventId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Everything the fragment needs from its host. Through ScheduleCallback it also inherits the
     * grid view callback that the menu uses.
     */
    public interface Callback extends ScheduleCallback {
        void onClickLineup();
		void onClickArtist(long performerId, long eventId);
        void onClickTickets(String url);
        void onClickSyncSetup();
        void onClickDoStuffSetup();
    }
}
