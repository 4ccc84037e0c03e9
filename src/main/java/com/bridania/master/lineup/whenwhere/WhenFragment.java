/*
 * Shows the lineup's events as one time-ordered list broken up by day and time separator rows,
 * with a date spinner in the options menu for moving between days. After DataLoader.loadList
 * finishes or fails, loadEvents reads and sorts events in LoadDataTask off the main thread, and
 * adjustWhen builds the separator adapter and the per-day start positions in mDayIndexArray. That
 * array is shared by the spinner listener, which scrolls the list to a picked day, and the scroll
 * listener, which moves the spinner to the day on screen. The spinner exists only after adjustWhen
 * finds a day and the menu is rebuilt, so spinner calls are guarded by isDateSpinnerInitialized.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.data.DataLoader;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.garravik.data.model.Attending;
import com.garravik.data.model.Event;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.ScheduleDayDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhenFragment extends BaseWhenWhereFragment {

    private static final String TAG = WhenFragment.class.getSimpleName();

    //view
    protected ProgressBar mProgressBar;
    private Spinner mDateSpinner;
    private SeparatorAdapter<Event> mSeparatorAdapter;
    private Parcelable mDateSpinnerState;

    //listeners
    private AdapterView.OnItemSelectedListener mSpinnerListener;

    //data
    private boolean mShowDateSpinner = false;
    /**
     * Read once when the fragment is constructed; when true, a spinner pick goes to the days
     * adapter instead of scrolling the list, and the scroll listener leaves the spinner and
     * swipe-to-refresh alone.
     */
    private boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
    private long lineupFilterId;
    protected List<ScheduleDay> mDays;
    private List<Event> mEvents;
    /**
     * List positions where each day's rows begin, in spinner order, so entry i is where spinner
     * position i scrolls to; cleared and rebuilt on every adjustWhen call.
     */
    private List<Integer> mDayIndexArray = new ArrayList<Integer>();
    /**
     * Starts from the saved preference and is switched off once the user picks a day, so later
     * loads and menu rebuilds stop jumping to today.
     */
    private boolean mNavigateToToday = PreferencesFactory.getActiveAppPreferences().getTimesShowToday();
    private DaysAdapter mDaysAdapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle arguments = getArguments();
        // Falls back to -3 when the arguments carry no filter id.
        lineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, arguments).longValue();

        // Fetches without cache-busting; loadEvents runs on success and on error alike, so locally
        // stored events are still shown after a failed fetch, but only while the fragment is
        // attached.
        DataLoader.loadList(getActivity(), DataLoader.EVENTS_URL, new EventDao(), false,
            new DataLoader.OnDataLoaderListener() {

                @Override
                public void onFinished() {
                    if (getActivity() != null) loadEvents();
                }
                @Override
                public void onError() {
                    if (getActivity() != null) loadEvents();
                }
            });
    }

    @Override
    public void refresh() {
        // Same flow as the first load but with cache-busting on, for the pull-to-refresh gesture.
        DataLoader.loadList(getActivity(), DataLoader.EVENTS_URL, new EventDao(), true,
                new DataLoader.OnDataLoaderListener() {

                    @Override
                    public void onFinished() {
                        if (getActivity() != null) loadEvents();
                    }
                    @Override
                    public void onError() {
                        if (getActivity() != null) loadEvents();
                    }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);

        // When the view is recreated after events were already loaded, no load is pending to hide
        // the progress bar, so it is hidden here.
        if(mEvents != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {}

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // The list only stays in sync with the spinner when every day is shown in one
                // list. Position 0 is skipped for the spinner sync at the very top.
                if(!onlyShowSelectedDayEvents && isDateSpinnerInitialized()) {
                    //set spinner to whatever the current date is
                    for (int i = 0; firstVisibleItem != 0 && i < mDayIndexArray.size(); i++) {
                        // Day i spans from its start position up to the next day's start, or up to
                        // the last row for the final day; for starts [0, 4, 9] and
                        // firstVisibleItem 6, i = 1 matches because 4 <= 6 < 9.
                        int firstDayIndex = mDayIndexArray.get(i);
                        int lastDayIndex;
                        if (mDayIndexArray.size() > i + 1) {
                            lastDayIndex = mDayIndexArray.get(i + 1);
                        } else {
                            lastDayIndex = totalItemCount - 1;
                        }

                        if (firstVisibleItem >= firstDayIndex && firstVisibleItem < lastDayIndex) {
                            //check to see if we have a new selected position
                            if (getSelectedDatePosition() != i) {
                                // Passing false detaches the spinner listener while selecting, so
                                // moving the spinner here does not scroll the list back to the
                                // day's start.
                                setSelectedDatePosition(i, false);
                            }
                            break;
                        }
                    }

                    //determine if we should enable swipe-to-refresh
                    boolean enableRefresh = false;
                    // Swipe-to-refresh is enabled only when row 0 is the first visible row and its
                    // top edge sits at the list's top, so pulling down mid-list scrolls instead of
                    // refreshing.
                    if(getListView() != null && getListView().getChildCount() > 0){

                        boolean firstItemVisible = getListView().getFirstVisiblePosition() == 0;
                        boolean topOfFirstItemVisible = getListView().getChildAt(0).getTop() == 0;
                        enableRefresh = firstItemVisible && topOfFirstItemVisible;
                    }
                    mSwipeListViewLayout.setEnabled(enableRefresh);
                }
            }
        });
    }

	protected void loadEvents() {

        new LoadDataTask(new LoadDataTask.Callback() {
            @Override
            public void onComplete(List<Event> events) {
                if (getActivity() != null) {
                    mEvents = events;
                    // Only the placeholder text depends on emptiness; the adapter and day data
                    // below are still rebuilt for an empty list.
                    if (mEvents.size() == 0) {
                        mFestPullToRefreshList.showNothingHereYetText();
                    } else {
                        mFestPullToRefreshList.hideNothingHereYetText();
                    }
                    // Days are derived from the loaded events and sorted by start time ascending,
                    // matching the ascending event order, so spinner position i and entry i of
                    // mDayIndexArray refer to the same day.
                    mDays = new ScheduleDayDao().getUniqueScheduledDaysForEvents(mEvents);

                    //sort days
                    Collections.sort(mDays, new Comparator<ScheduleDay>() {
                        @Override
                        public int compare(ScheduleDay object1, ScheduleDay object2) {
                            long day1StartTime = TimeUtils.getTimeInMillis(object1.getStartsAt());
                            long day2StartTime = TimeUtils.getTimeInMillis(object2.getStartsAt());
                            return day1StartTime > day2StartTime ? 1 : (day1StartTime == day2StartTime ? 0 : -1);
                        }
                    });

                    //Determine which adapter to load and load it
                    boolean adapterLoaded = mSeparatorAdapter != null && getListAdapter() != null;
                    adjustWhen(mEvents);
                    if (!adapterLoaded) {
                        // Only a first load reaches this branch; with days present, the jump to
                        // today is queued only if the spinner already exists.
                        if(!mShowDateSpinner){
                            getActivity().supportInvalidateOptionsMenu();
                        } else {
                            //Load date spinner here
                            if(mNavigateToToday && isDateSpinnerInitialized()){
                                //post this to the listView to make sure we've finished loading the
                                //new listAdapter into the ListView
                                getListView().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        navigateToToday();
                                    }
                                });
                            }
                        }
                    }
                    // Ends the refresh animation and hides the progress bar on first loads and
                    // refreshes alike.
                    mSwipeListViewLayout.setRefreshing(false);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }).execute();
	}
	
	@Override
    public void onResume() {
        super.onResume();
        if (mDateSpinner != null) {
            // Reapplies the day pick saved in preferences when it differs from the spinner's
            // current position.
            int dayPosition = PreferencesFactory.getActiveAppPreferences().loadDayPickPosition();
            if (dayPosition != mDateSpinner.getSelectedItemPosition()) {
                mDateSpinner.setSelection(dayPosition);
            }
        }
        if (mSeparatorAdapter != null) {
            // Redraws the rows from the current data without reloading it.
            mSeparatorAdapter.notifyDataSetChanged();
        }
    }

	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

        // The menu, and the spinner with it, is built only after adjustWhen has found at least one
        // day start.
        if (mShowDateSpinner) {

            // Get the menu file
            inflater.inflate(R.menu.when_menu, menu);
            MenuItem spinnerItem;
            try {
                spinnerItem = menu.findItem(R.id.when_spinner);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }

            //create spinner
            mDateSpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);

            ViewUtils.setSpinnerColor(mDateSpinner, getResources());

            // The adapter wraps mDays as it is at this moment; each menu rebuild makes a new one,
            // so newer days need the menu invalidated again.
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);
            mDateSpinner.setAdapter(mDaysAdapter);

            //set listeners
            if(mSpinnerListener == null){
                mSpinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        onSelectedDayChange(i);
                        mDaysAdapter.onDaySelected(i);
                        // A manual pick cancels the jump to today and turns off the
                        // pop-times-spinner preference.
                        mNavigateToToday = false;
                        PreferencesFactory.getActiveAppPreferences().setPopTimesSpinner(false);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {}
                };
            }

            // if the spinner has a saved state, apply it now
            if (mDateSpinnerState != null) {
                // State saved by onDestroyOptionsMenu is restored while the new spinner has no
                // listener yet.
                mDateSpinner.onRestoreInstanceState(mDateSpinnerState);
            }

            //add listener after we set the adapter or talk to the spinner
            mDateSpinner.post(new Runnable() {

                @Override
                public void run() {
                    // Runs once the spinner is laid out: the listener goes on first, then the
                    // saved day from preferences is applied, and the jump to today, when still
                    // enabled, runs last and so wins.
                    mDateSpinner.setOnItemSelectedListener(mSpinnerListener);
                    int lastPosition = PreferencesFactory.getActiveAppPreferences().loadDayPickPosition();
                    if (lastPosition != mDateSpinner.getSelectedItemPosition()) {
                        mDateSpinner.setSelection(lastPosition);
                    }
                    Log.d(TAG, "Loading spinnner with position " + lastPosition);
                    mDaysAdapter.onDaySelected(lastPosition);
                    if(mNavigateToToday && isDateSpinnerInitialized()){
                        navigateToToday();
                    }
                }
            });
        }
    }

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.menu_gridview) {
			startActivity(GridViewActivity.createIntent(getActivity(), 20, -1L));
		}
		// Returning false lets normal menu processing continue for every item, the grid view item
		// included.
		return false;
	}

    @Override
    public void onDestroyOptionsMenu() {
        // save spinner state if it still exists
        if(mDateSpinner != null){
            // Saved before the menu is torn down so the next onCreateOptionsMenu can restore it on
            // the new spinner.
            mDateSpinnerState = mDateSpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    protected void navigateToToday() {
        Calendar calNow = TimeUtils.getCurrentCalendar();
        // Looks up the spinner position for the current date and selects it with update true,
        // leaving the listener attached so the pick is handled like a user's.
        int position = mDaysAdapter.getPositionOnDate(null, calNow);
        setSelectedDatePosition(position, true);
    }

	// Lineup by when
	protected void adjustWhen(List<Event> arg) {
		if (arg != null) {
            // The events adapter is wrapped so day and time separator rows are inserted among the
            // events by the two factories below.
            EventsAdapter eventsAdapter = new EventsAdapter(arg);

            List<SeparatorAdapter.SeparatorFactory<Event>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<Event>>();
	        factories.add(new EventDaySeparatorFactory(getActivity()));
            factories.add(new EventTimeSeparatorFactory(getActivity()));
            mSeparatorAdapter = new SeparatorAdapter<Event>(eventsAdapter, factories);
            mDayIndexArray.clear();
            //set up the dayIndex array so we know where to scroll to for each day
            int offset = 0;
            int i = 0;
            // With a list header, position 0 is recorded as the first day's start, scanning starts
            // at adapter row 2, and each later start is shifted by one to turn adapter rows into
            // list positions.
            if (getHeaderCount() > 0) {
                mDayIndexArray.add(i);
                i+=2; //skip the first two lines
                offset++;
            }

            // A day start is two consecutive separator rows (getItem returns null for both). With
            // a header, rows day, time, event, day, time, event give [0, 4], row 3 plus the
            // offset; without a header the same rows give [0, 3].
            for(; i < mSeparatorAdapter.getCount(); i++){
                if(mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i+1) == null){
                    mDayIndexArray.add(i+offset);
                }
            }

            // The spinner is shown only if at least one day start was found.
            mShowDateSpinner = mDayIndexArray.isEmpty() ? false : true;
            //rebuild the options menu so the date spinner reflects the new data
			getActivity().supportInvalidateOptionsMenu();
            setListAdapter(mSeparatorAdapter);
		}
	}

    /**
     * Handles a spinner pick: in selected-day-only mode the days adapter is told, otherwise the
     * list jumps to that day's start position, skipped when no start exists for the index. The
     * pick is saved either way for onResume and the next menu build.
     */
    public void onSelectedDayChange(int index) {
        Log.d(TAG, "Selected day index is " + index);
        if (onlyShowSelectedDayEvents) {
            mDaysAdapter.onDaySelected(index);
        } else {
            if (index < mDayIndexArray.size()) {
                getListView().setSelection(mDayIndexArray.get(index));
                Log.d(TAG, "Setting list position to " + String.valueOf(mDayIndexArray.get(index)));
            }
        }
        PreferencesFactory.getActiveAppPreferences().setDayPickPosition(index);
    }

    public void setSelectedDatePosition(int position, boolean update) {
        //remove listener when not updating so we don't run onItemSelected at the same time and get into a loop
        if (!update) {
            mDateSpinner.setOnItemSelectedListener(null);
        }
        // Needs a non-null spinner; the callers shown check isDateSpinnerInitialized before
        // calling.
        mDateSpinner.setSelection(position);

        //reset listener
        if (!update) {
            // The listener is put back on a later message, after this selection call has returned.
            mDateSpinner.post(new Runnable() {

                @Override
                public void run() {
                    mDateSpinner.setOnItemSelectedListener(mSpinnerListener);
                }
            });
        }
        mDaysAdapter.onDaySelected(position);
        PreferencesFactory.getActiveAppPreferences().setDayPickPosition(position);
    }

    public int getSelectedDatePosition() {
        // Valid only once the spinner exists.
        return mDateSpinner.getSelectedItemPosition();
    }

    public boolean isDateSpinnerInitialized(){
        return mDateSpinner != null;
    }

    /**
     * Static, so the task keeps no fragment reference of its own; onPostExecute hands the result
     * to Callback on the main thread.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Event>> {

        public interface Callback {
            void onComplete(List<Event> eventList);
        }

        private Callback mCallback;
        public LoadDataTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected List<Event> doInBackground(Void... v) {
            // First deletes attending records whose event no longer exists locally, then reads all
            // events.
            List<Attending> attendings = new AttendingDao().getAll();

            for (Attending att : attendings) {
                Event evt = new EventDao().getItem(att.getEventId());
                if (evt == null) {
                    new AttendingDao().removedUnpublishedEvents(att.getAttendingId());
                }
            }

            List<Event> events = new EventDao().getAll();


            //sort events
            Collections.sort(events, new Comparator<Event>() {
                @Override
                public int compare(Event schedule, Event schedule2) {
                    return schedule.getStartsAtInMillis() > schedule2.getStartsAtInMillis() ? 1 : (schedule.getStartsAtInMillis() == schedule2.getStartsAtInMillis() ? 0 : -1);
                }
            });

            return events;
        }

        @Override
        protected void onPostExecute(List<Event> events) {
            // With no callback the result is discarded.
            if(mCallback != null){
                mCallback.onComplete(events);
            }
        }
    }
}
