/*
 * Lists one place's events in start order, with day and time separator rows, and keeps an
 * action-bar day spinner in step with the list. On view creation it refreshes all events, then a
 * background task loads and sorts the place's events, and the distinct schedule days are derived
 * from them and sorted. adjustWhen builds the separated adapter and records where each day begins
 * in the list. That array drives both jumping to a day picked in the spinner and updating the
 * spinner as the user scrolls. The chosen day position is saved in the app preferences and
 * re-applied on resume and whenever the menu is rebuilt.
 */
package com.bridania.master.lineup.event;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.data.DataLoader;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.ViewUtils;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.PlaceDao;
import com.garravik.data.wrapper.ScheduleDayDao;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class EventWhenFragment extends ListFragment {
    private static final String TAG = EventWhenFragment.class.getSimpleName();

    //Params
    private long lineupFilterId;
    /**
     * This comes from the arguments and is used for the PlaceDao lookup that starts LoadDataTask.
     */
    private long placeId;

    //Data
    private List<ScheduleDay> mDays;

    //Adapters
    private DaysAdapter mDaysAdapter;
    /**
     * This stays null until events have loaded; onResume checks for that before refreshing.
     */
    private SeparatorAdapter<Event> mSeparatorAdapter;

    //Configs
    private boolean mShowDateSpinner = false;
    /**
     * Read once when the fragment is constructed. When true, a spinner pick filters to that day;
     * otherwise it scrolls the list and scrolling moves the spinner.
     */
    private boolean onlyShowSelectedDayEvents = PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents();
    /**
     * Entry i is the list position where the day at spinner position i begins.
     */
    private List<Integer> mDayIndexArray = new ArrayList<>();
    /**
     * Cleared as soon as the user picks a day, so later menu rebuilds do not jump back to today.
     */
    private boolean mNavigateToToday = PreferencesFactory.getActiveAppPreferences().getTimesShowToday();

    //State
    private Spinner mDateSpinner;
    /**
     * Saved in onDestroyOptionsMenu and restored when onCreateOptionsMenu recreates the spinner.
     */
    private Parcelable mDateSpinnerState;
    private AdapterView.OnItemSelectedListener mSpinnerListener;

    public static EventWhenFragment newInstance(long placeId) {
        EventWhenFragment eventWhenFragment = new EventWhenFragment();
        Bundle args = new Bundle();
        args.putLong("place_id", placeId);
        eventWhenFragment.setArguments(args);

        return eventWhenFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle arguments = getArguments();
        // Falls back to -3 when the argument is absent.
        lineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, arguments);
        placeId = arguments.getLong("place_id");

        // Both success and failure lead to loadEvents, so locally stored events are still shown
        // when the refresh fails. The activity check skips that work once the fragment is
        // detached.
        DataLoader.loadList(getActivity(), DataLoader.EVENTS_URL, new EventDao(), new DataLoader.OnDataLoaderListener() {

            @Override
            public void onFinished() {
                if (getActivity() != null) {
                    loadEvents();
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null) {
                    loadEvents();
                }
            }
        });

        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
                // Syncing is skipped in filter mode, before the spinner exists, and while the list
                // is at its top. For day starts [0, 5, 12] and 20 items, a first visible item of 7
                // matches i = 1, because 5 <= 7 < 12. The last day ends at totalItemCount - 1.
                if (!onlyShowSelectedDayEvents && isDateSpinnerInitialized() && firstVisibleItem != 0) {
                    for (int i = 0; i < mDayIndexArray.size(); i++) {
                        final int dayStart = mDayIndexArray.get(i);
                        final int dayEnd;
                        if (mDayIndexArray.size() > i + 1) {
                            dayEnd = mDayIndexArray.get(i + 1);
                        } else {
                            dayEnd = totalItemCount - 1;
                        }

                        if (firstVisibleItem >= dayStart && firstVisibleItem < dayEnd) {
                            if (getSelectedDatePosition() != i) {
                                // Passing false detaches the listener for this change, so moving
                                // the spinner does not call onSelectedDayChange and scroll the
                                // list back.
                                setSelectedDatePosition(i, false);
                            }
                            break;
                        }
                    }
                }
            }
        });
    }

    private void loadEvents() {
        new LoadDataTask(new LoadDataTask.Callback() {

            @Override
            public void onComplete(List<Event> eventList) {
                if (getActivity() != null) {
                    // Days are derived from the loaded events and sorted by start, ascending. The
                    // comparator returns -1, 0 or 1 directly instead of subtracting the long
                    // times.
                    mDays = new ScheduleDayDao().getUniqueScheduledDaysForEvents(eventList);

                    Collections.sort(mDays, new Comparator<ScheduleDay>() {
                        @Override
                        public int compare(ScheduleDay object1, ScheduleDay object2) {
                            long day1StartTime = TimeUtils.getTimeInMillis((object1.getStartsAt()));
                            long day2StartTime = TimeUtils.getTimeInMillis((object2.getStartsAt()));

                            return (day1StartTime > day2StartTime ? 1 : (day1StartTime == day2StartTime ? 0 : -1));
                        }
                    });
                    adjustWhen(eventList);
                }
            }
        }, new PlaceDao().getItem(placeId)).execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The saved day is re-applied only when it differs from the spinner's current position,
        // and the separated list is redrawn.
        if (mDateSpinner != null) {
            final int dayPosition = PreferencesFactory.getActiveAppPreferences().loadDayPickPosition();
            if (dayPosition != mDateSpinner.getSelectedItemPosition()) {
                mDateSpinner.setSelection(dayPosition);
            }
        }

        if (mSeparatorAdapter != null) {
            mSeparatorAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // The parent fragment's items are added first, so this fragment must be nested inside
        // another fragment.
        getParentFragment().onCreateOptionsMenu(menu, inflater);
        // This flag stays false until adjustWhen finds a day start; its
        // supportInvalidateOptionsMenu call then reruns this method.
        if (mShowDateSpinner) {
            inflater.inflate(R.menu.when_menu, menu);
            final MenuItem spinnerItem;
            try {
                spinnerItem = menu.findItem(R.id.when_spinner);
            } catch (NoSuchFieldError e) {
                e.printStackTrace();
                return;
            }
            mDateSpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);
            ViewUtils.setSpinnerColor(mDateSpinner, getResources());
            // mDays is set in loadEvents before adjustWhen invalidates the menu, so the adapter
            // sees the sorted days.
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);
            mDateSpinner.setAdapter(mDaysAdapter);

            // Set spinner listener
            if (mSpinnerListener == null) {
                // The listener is created only once and reused across menu rebuilds.
                mSpinnerListener = new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        onSelectedDayChange(position);
                        mDaysAdapter.onDaySelected(position);
                        mNavigateToToday = false;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                };
            }

            if (mDateSpinnerState != null) {
                mDateSpinner.onRestoreInstanceState(mDateSpinnerState);
            }

            // This is deferred to the spinner's message queue. The listener is attached first,
            // then the saved position is re-applied and the days adapter is told which day is
            // current.
            mDateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    mDateSpinner.setOnItemSelectedListener(mSpinnerListener);

                    int lastPosition = PreferencesFactory.getActiveAppPreferences().loadDayPickPosition();

                    if (lastPosition != mDateSpinner.getSelectedItemPosition()) {
                        mDateSpinner.setSelection(lastPosition);
                    }
                    Log.d(TAG, "Loading spinnner with position " + lastPosition);

                    mDaysAdapter.onDaySelected(lastPosition);
                    // Navigate to today
                    if (mNavigateToToday && isDateSpinnerInitialized()) {
                        // This runs only until the user has picked a day.
                        navigateToToday();
                    }
                    // Pop drop down, if necessary
                    if (PreferencesFactory.getActiveAppPreferences().getShowSelectedDayEvents() && PreferencesFactory.getActiveAppPreferences().getShouldPopTimesSpinner()) {
                        Log.d(TAG, "Performing click");
                        // The drop-down opens by itself only in filter mode, and only when the
                        // preference asks for it.
                        mDateSpinner.performClick();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyOptionsMenu() {
        if (mDateSpinner != null) {
            // Saved so that the spinner's state outlives the menu being torn down and rebuilt.
            mDateSpinnerState = mDateSpinner.onSaveInstanceState();
        }
        super.onDestroyOptionsMenu();
    }

    private void navigateToToday() {
        Calendar calNow = TimeUtils.getCurrentCalendar();

        // Finds the spinner position of the day containing now. Passing true keeps the listener
        // attached, so the selection can also move the list.
        int position = mDaysAdapter.getPositionOnDate(null, calNow);
        setSelectedDatePosition(position, true);

    }

    private void adjustWhen(List<Event> events) {
        if (events != null) {
            // Setup adapters
            EventsAdapter adapter = new EventsAdapter(events);
            List<SeparatorAdapter.SeparatorFactory<Event>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<Event>>();
            // The day factory is listed before the time factory.
            factories.add(new EventDaySeparatorFactory(getActivity()));
            factories.add(new EventTimeSeparatorFactory(getActivity()));
            mSeparatorAdapter = new SeparatorAdapter<Event>(adapter, factories);

            int i = 0;
            int offset = 0;

            mDayIndexArray.clear();
            // With a sponsor header, position 0 is recorded as the first day start, the scan
            // begins at 2, and later positions are shifted by one.
            if (getHeaderCount() > 0) {
                mDayIndexArray.add(i);
                i += 2;
                ++offset;
            }

            // Build day index array
            for (; i < mSeparatorAdapter.getCount(); ++i) {
                // Two null items in a row mark a day separator followed by a time separator, which
                // starts a new day. For items [null, null, e1, null, e2, null, null, e3], the
                // recorded starts are 0 and 5.
                if (mSeparatorAdapter.getItem(i) == null && mSeparatorAdapter.getItem(i + 1) == null) {
                    mDayIndexArray.add(i + offset);
                }
            }
            // The spinner appears only when at least one day start was found; invalidating the
            // menu then calls onCreateOptionsMenu again.
            mShowDateSpinner = !mDayIndexArray.isEmpty() ? true : false;
            getActivity().supportInvalidateOptionsMenu();

            setListAdapter(mSeparatorAdapter);
        }
    }

    public void onSelectedDayChange(int index) {
        Log.d(TAG, "Selected day index is " + index);
        if (onlyShowSelectedDayEvents) {
            mDaysAdapter.onDaySelected(index);
        } else {
            // An index beyond the known day starts leaves the list where it is.
            if (index < mDayIndexArray.size()) {
                getListView().setSelection(mDayIndexArray.get(index));
                Log.d(TAG, "Setting list position to " + String.valueOf(mDayIndexArray.get(index)));
            }
        }
        // The index is saved in either mode, so onResume and menu rebuilds restore it.
        PreferencesFactory.getActiveAppPreferences().setDayPickPosition(index);
    }

    /**
     * Requires the spinner and the days adapter to exist. With setListener false, the listener is
     * removed for this setSelection and re-attached in a posted runnable, so the change is not
     * delivered to onSelectedDayChange.
     */
    public void setSelectedDatePosition(int position, boolean setListener) {
        if (!setListener) {
            mDateSpinner.setOnItemSelectedListener(null);
        }

        mDateSpinner.setSelection(position);

        if (!setListener) {
            mDateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    mDateSpinner.setOnItemSelectedListener(mSpinnerListener);
                }
            });
        }

        // Notify days listener
        mDaysAdapter.onDaySelected(position);

        // Write new position
        PreferencesFactory.getActiveAppPreferences().setDayPickPosition(position);
    }

    public int getSelectedDatePosition() {
        return mDateSpinner.getSelectedItemPosition();
    }

    public boolean isDateSpinnerInitialized() {
        return mDateSpinner != null;
    }

    public int getHeaderCount() {
        // Returns 1 when sponsors are cached and enabled in the preferences, otherwise 0.
        return SponsorsCache.hasSponsors() && PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled() ? 1 : 0;
    }

    /**
     * Queries the place's events and sorts them by start on a background thread. onPostExecute
     * then hands the list to the callback on the main thread.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Event>> {

        private Callback mCallback;
        private Place mPlace;

        public LoadDataTask(Callback callback, Place place) {
            mCallback = callback;
            mPlace = place;
        }

        @Override
        protected List<Event> doInBackground(Void... voids) {
            List<Event> list = new EventDao().getEventsByPlace(mPlace);
            Collections.sort(list, new Comparator<Event>() {

                @Override
                public int compare(Event object1, Event object2) {
                    long event1StartTime = TimeUtils.getTimeInMillis((object1.getStartsAt()));
                    long event2StartTime = TimeUtils.getTimeInMillis((object2.getStartsAt()));

                    return (event1StartTime > event2StartTime ? 1 : (event1StartTime == event2StartTime ? 0 : -1));
                }
            });
            return list;
        }

        @Override
        protected void onPostExecute(List<Event> events) {
            // With no callback, the loaded list is dropped.
            if (mCallback != null) {
                mCallback.onComplete(events);
            }
        }

        public interface Callback {
            void onComplete(List<Event> eventList);
        }
    }
}
