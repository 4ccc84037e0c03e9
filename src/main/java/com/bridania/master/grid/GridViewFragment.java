/*
 * Shows a schedule grid for one day at a time, over one of three event sets chosen by a mode
 * argument: attended events (10), now-and-next events in the coming hour (30), or the lineup,
 * which can be narrowed to one category (20, or the fallback -1). onCreateView loads the events,
 * derives their distinct schedule days, sorts them and picks a layout. onCreateOptionsMenu puts
 * those days in an action-bar spinner, and choosing a day there calls bindGridData. bindGridData
 * reloads that day's events, sorts them and passes them, with the day's start and the latest end,
 * to a GridAdapter that fills the stage, event, time and divider layouts. It also links the scroll
 * views so the headers follow the grid, and clicks on events go to the host activity's Callback.
 */
package com.bridania.master.grid;

import android.app.Activity;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.general.NothingHereYetFragment;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.nowandnext.NowAndNextListAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.ViewUtils;
import com.garravik.data.model.Event;
import com.garravik.data.model.EventCategory;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventCategoryDao;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.ScheduleDayDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GridViewFragment extends BaseFragment {

    private static final String TAG = GridViewFragment.class.getSimpleName();
    /**
     * Host activity seen as a Callback; it receives the event id when an event view is clicked.
     */
    private Callback mCallback;
    /**
     * Distinct schedule days of the loaded events, sorted by start time in onCreateView; they back
     * the day spinner and must be set before onCreateOptionsMenu reads their size.
     */
    private List<ScheduleDay> mDays;
    private ScheduleDay mDay;
    /**
     * Selects the event set from the arguments: 10 is attending, 30 is now and next, and 20 or -1
     * is the lineup; -1 is also the fallback when the argument is missing.
     */
    private int mMode;
    /**
     * Category id that narrows the lineup; only values above 0 filter, so the fallback -3 shows
     * every event.
     */
    private long mLineupFilterId;
    private Spinner mDateSpinner;
    /**
     * When non-null, restored into the spinner as the menu is built.
     */
    private Parcelable mDateSpinnerState;
    private DaysAdapter mDaysAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    public interface Callback {
        void onClickEvent(long eventId);
    }

    /**
     * Stores the mode and filter id in the arguments bundle so they survive fragment recreation;
     * onCreate reads them back.
     */
    public static GridViewFragment newInstance(int mode, long lineupFilterId){
        GridViewFragment f = new GridViewFragment();

        // Supply index input as an argument.
        Bundle args = new Bundle();
        args.putInt("grid_mode", mode);
        args.putLong("lineup_filter_id", lineupFilterId);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing keys fall back to -1 and -3, so the lineup branch is used with no category
        // filter.
        mMode = BundleChecker.getExtra("grid_mode", -1, getArguments()).intValue();
        mLineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, getArguments()).longValue();
        // Needed so that onCreateOptionsMenu is called and the day spinner appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        List<Event> eventList = new ArrayList<>();

        // Ids of the non-null events; only its size is used below, to choose between the grid and
        // the empty layout.
        List<Long> events = new ArrayList<>();

        if (mMode == 10){
            eventList = new AttendingDao().getEvents();
            mDays = new ScheduleDayDao().getUniqueScheduledDaysForEvents(eventList);

            for (Event event : eventList) {
                if (event!= null) {
                    events.add(event.getEventId());
                }
            }
        } else if (mMode == 30) {
            long currentTime = TimeUtils.getCurrentTime();
            // one hour ahead of now
            long endTime = currentTime + DateUtils.HOUR_IN_MILLIS;

            List<Event> nowAndNextEvents = new EventDao().getNowAndNextEvents(currentTime, endTime);
            mDays = new ScheduleDayDao().getUniqueScheduledDaysForEvents(nowAndNextEvents);

            for (Event event : nowAndNextEvents) {
                if (event!= null) {
                    events.add(event.getEventId());
                }
            }
        } else {
            // A filter id such as 5 loads only that category's events; 0 or the fallback -3 loads
            // every event.
            if (mLineupFilterId > 0){
                eventList = new EventDao().getAllEventsForCategory(mLineupFilterId);
            } else {
                eventList = new EventDao().getAll();
            }

            for (Event event : eventList) {
                if (event!= null) {
                    events.add(event.getEventId());
                }
            }

            mDays = new ScheduleDayDao().getUniqueScheduledDaysForEvents(eventList);
        }

        // Orders days by start time, earliest first, so index 0 is the first day; equal starts
        // compare as 0 and keep their order, since Collections.sort is stable.
        Collections.sort(mDays,new Comparator<ScheduleDay>() {
            @Override
            public int compare(ScheduleDay object1, ScheduleDay object2) {
                return Utils.getTimeInMillis(object1.getStartsAt()) > Utils.getTimeInMillis(object2.getStartsAt()) ? 1:
                        Utils.getTimeInMillis(object1.getStartsAt()) == Utils.getTimeInMillis(object2.getStartsAt()) ? 0 : -1;
            }

        });

        Collections.sort(eventList,new Comparator<Event>() {
            @Override
            public int compare(Event object1, Event object2) {
                return Utils.getTimeInMillis(object1.getStartsAt()) > Utils.getTimeInMillis(object2.getStartsAt()) ? 1:
                        Utils.getTimeInMillis(object1.getStartsAt()) == Utils.getTimeInMillis(object2.getStartsAt()) ? 0 : -1;
            }

        });



        View view;
        // With at least one event, the grid layout is inflated and the earliest day becomes the
        // current day; otherwise the empty lineup layout is used.
        if (events.size() > 0){
            view = inflater.inflate(R.layout.grid_view_activity, container, false);
            mDay = mDays.get(0);
            // getView() stays null until this method returns, so this call draws nothing; the
            // spinner set up in onCreateOptionsMenu binds the day afterwards.
            bindGridData(mDay);
        } else{
            view = inflater.inflate(R.layout.lineup_nothing_here, container, false);
        }

        return view;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // With no days there is nothing to pick, so no spinner is added and the placeholder
        // fragment is shown instead.
        if (mDays.size() == 0){
            showEmpty();
        } else {
            inflater.inflate(R.menu.spinner_menu, menu);

            final MenuItem spinnerItem = menu.findItem(R.id.menu_spinner);
            // The spinner is the menu item's action view, filled with the sorted days through
            // DaysAdapter.
            mDateSpinner = (Spinner) MenuItemCompat.getActionView(spinnerItem);
            ViewUtils.setSpinnerColor(mDateSpinner, getResources());
            mDaysAdapter = new DaysAdapter(getActivity(), mDays);
            mDateSpinner.setAdapter(mDaysAdapter);

            if (mDateSpinnerState != null) {
                mDateSpinner.onRestoreInstanceState(mDateSpinnerState);
            }

            // Registering the listener and making the first selection are posted to the spinner's
            // message queue, so they run after menu creation rather than during it.
            mDateSpinner.post(new Runnable() {
                @Override
                public void run() {
                    mDateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                                   int position, long id) {
                            // Binds the chosen day, marks it in the adapter and saves its
                            // position, so the next menu build reopens the same day.
                            ScheduleDay day = (ScheduleDay) parent.getItemAtPosition(position);
                            bindGridData(day);
                            mDaysAdapter.onDaySelected(position);
                            PreferencesFactory.getActiveAppPreferences().setDayPickPosition(position);
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });

                    int selectedDay = PreferencesFactory.getActiveAppPreferences().loadDayPickPosition();
                    // A saved position outside the list, such as 5 when only 3 days exist, or a
                    // negative value, falls back to the first day.
                    if (selectedDay < 0 || selectedDay >= mDays.size()) {
                        selectedDay = 0;
                    }
                    // Selecting a different position fires onItemSelected, which binds the day;
                    // when that position is already selected no callback comes, so the day is
                    // bound here directly.
                    if (selectedDay != mDateSpinner.getSelectedItemPosition()) {
                        mDateSpinner.setSelection(selectedDay);
                    } else {
                        bindGridData(mDays.get(selectedDay));
                    }

                    mDaysAdapter.onDaySelected(selectedDay);
                }
            });


        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        item.getItemId();

        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds the placeholder to the activity's content_frame only when no fragment with that tag
     * exists yet, so rebuilding the menu does not stack copies.
     */
    private void showEmpty() {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment emptyFragment = fm.findFragmentByTag("nothing_here");

        if (emptyFragment == null) {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(getActivity(), NothingHereYetFragment.class.getName()), "nothing_here");
            ft.commit();
        }
    }
    /**
     * Each clicked event view must carry its event id as a Long tag; exceptions thrown by the
     * callback are printed and not passed on.
     */
    @Override
    public void onClick(View v) {
        long eventId = (Long) v.getTag();

        try{
            mCallback.onClickEvent(eventId);
        }catch(Exception e){
            e.printStackTrace();
        };
    }

    /**
     * Returns the latest end time in milliseconds across the events, or 0 for an empty list; for
     * events ending at 10:00 and 11:30 it returns the 11:30 value.
     */
    private long getEndTime(List<Event> events) {
        long end = 0;

        for (Event event : events) {
            if (event.getEndsAtInMillis() > end) {
                end = event.getEndsAtInMillis();
            }
        }

        return end;
    }

    public void bindGridData(ScheduleDay day){
        // Nothing is drawn until the fragment's view exists, since every layout below is looked up
        // through getView().
        if(getView() != null){
            // The grid's time range starts at the day's start; its end comes from the day's events
            // below.
            final long start = Utils.getTimeInMillis(day.getStartsAt());
            List<Event> eventList = new ArrayList<>();

            if (mMode == 10){
                // Attending mode keeps only the attended events whose schedule day has the same id
                // as the given day; each event is looked up by its id.
                List<Long> events = new AttendingDao().getEventIds();

                for (long event : events) {
                    ScheduleDay scheduleDay = new EventDao().getItem(event).getScheduleDay();
                    if (scheduleDay.getScheduleDayId() == day.getScheduleDayId())
                        eventList.add(new EventDao().getItem(event));
                }
            } else if (mMode == 20 || mMode == -1){

                if (mLineupFilterId > 0){
                    List<Event> categoryEventList;
                    EventCategory eventCategory;

                    // With a category filter, each of the day's events is kept only when the
                    // category found for its event id matches mLineupFilterId; events with no
                    // category are dropped.
                    categoryEventList = new EventDao().getEventsByScheduleDay(day);

                    for (int i = 0; i < categoryEventList.size(); i++) {
                        eventCategory = new EventCategoryDao().getEventCategory(categoryEventList.get(i).getEventId());
                        if (eventCategory != null && eventCategory.getCategoryId() == mLineupFilterId) {
                            eventList.add(categoryEventList.get(i));
                        }
                    }
                } else {
                    eventList = new EventDao().getEventsByScheduleDay(day);
                }

            } else if (mMode == 30) {
                NowAndNextListAdapter nowAndNextListAdapter = new NowAndNextListAdapter();
                // Now-and-next mode takes its events from NowAndNextListAdapter, whatever day was
                // passed in.
                eventList = nowAndNextListAdapter.getEvents();
            }

            // An empty event list leaves the grid layouts as they were.
            if(eventList.size() > 0) {
                Collections.sort(eventList,new Comparator<Event>() {
                    @Override
                    public int compare(Event object1, Event object2) {
                        return (Utils.getTimeInMillis(object1.getStartsAt()) > Utils.getTimeInMillis(object2.getStartsAt()) ? 1:
                                Utils.getTimeInMillis(object1.getStartsAt()) == Utils.getTimeInMillis(object2.getStartsAt()) ? 0 : -1);
                    }


                });

                // The end is taken over all the sorted events, before those without a place are
                // removed.
                final long end = getEndTime(eventList);
                List<Event> filteredList = new ArrayList<>();

                // Only events that have a place are handed to the adapter.
                for(int i = 0; i < eventList.size(); i++) {
                    if(eventList.get(i).getPlace() != null) {
                        filteredList.add(eventList.get(i));
                    }
                }

                // The adapter gets the day's start and the latest end as its time range, together
                // with the mode and this fragment.
                GridAdapter adapter = new GridAdapter(getActivity(), filteredList, start, end, mMode, this);
                adapter.onResume();

                RelativeLayout sideLayout = (RelativeLayout) getView().findViewById(R.id.sideLayout);
                adapter.setStages(sideLayout);

                RelativeLayout gridLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayoutGrid);

                RelativeLayout timeLayout = (RelativeLayout) getView().findViewById(R.id.relativeLayoutTime);

                adapter.setEvents(gridLayout);
                List<TextView> timeTvs = new ArrayList<>();

                // Each child of the time layout is a RelativeLayout whose second child, at index
                // 1, is the TextView label the adapter fills.
                for (int i = 0; i < timeLayout.getChildCount(); i++) {

                    RelativeLayout rl = (RelativeLayout) timeLayout.getChildAt(i);
                    TextView tv = (TextView) rl.getChildAt(1);
                    timeTvs.add(tv);

                }
                adapter.setTimes(timeTvs);
                adapter.setDividers(gridLayout);


                final VertExtScrollView vertRightScroll = (VertExtScrollView) getView().findViewById(R.id.vertRightSv);
                final HorizExtScrollView horizRightScroll = (HorizExtScrollView) getView().findViewById(R.id.horizRightSv);
                final VertExtScrollView leftScroll = (VertExtScrollView) getView().findViewById(R.id.leftScrollView);
                final HorizontalScrollView topScroll = (HorizontalScrollView) getView().findViewById(R.id.topScrollView);

                // One listener serves both axes: horizontal scrolling of the grid moves the top
                // time bar, and vertical scrolling of the grid and of the left column mirror each
                // other.
                ScrollViewListener listener = new ScrollViewListener()
                {
                    //Read the change in the scroll view's scroll
                    //and apply that scrolling (x or y) to the other scroll view
                    @Override
                    public void onScrollChanged(HorizExtScrollView scrollView,
                                                int x, int y, int oldx, int oldy)
                    {
                        if (scrollView == horizRightScroll)
                        {
                            topScroll.scrollTo(x, y);
                        }
                        else if (scrollView == topScroll)
                        {
                            horizRightScroll.scrollTo(x, y);
                        }
                    }

                    @Override
                    public void onScrollChanged(VertExtScrollView scrollView, int x,
                                                int y, int oldx, int oldy) {
                        if (scrollView == vertRightScroll)
                        {
                            leftScroll.scrollTo(x, y);
                        }
                        else if (scrollView == leftScroll)
                        {
                            vertRightScroll.scrollTo(x, y);
                        }

                    }
                };
                //Assign listeners
                vertRightScroll.setScrollViewListener(listener);
                horizRightScroll.setScrollViewListener(listener);
                leftScroll.setScrollViewListener(listener);
                // the top time bar only follows the grid and ignores direct touches
                topScroll.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event){ return true; }
                });
            }

        }

    }
}
