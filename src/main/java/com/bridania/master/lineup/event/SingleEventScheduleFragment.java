/*
 * newInstance stores the event id under "event_id". onViewCreated loads that event through
 * EventDao and gives ScheduleAdapter a list of zero or one event. onResume asks the adapter to
 * redraw its rows.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.bridania.master.lineup.performer.ScheduleAdapter;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.EventDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The schedule tab of an event that has no performer: one ScheduleAdapter row for the event.
 */
public class SingleEventScheduleFragment extends ListFragment {

    private ScheduleAdapter mAdapter;

    public static SingleEventScheduleFragment newInstance(long eventId) {
        SingleEventScheduleFragment fragment = new SingleEventScheduleFragment();
        Bundle args = new Bundle();
        args.putLong("event_id", eventId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        List<Event> events = new ArrayList<>();
        // The key must match the one newInstance writes; a missing entry reads as 0.
        Event event = new EventDao().getItem(getArguments().getLong("event_id"));
        // If no stored event has this id, the list stays empty and the tab shows no rows.
        if (event != null) {
            events.add(event);
        }

        // No performer: 0 is what PerformerEventDao.getPerformerId gives for an event without one.
        mAdapter = new ScheduleAdapter(getActivity(), events, 0, getActivity());
        setListAdapter(mAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // mAdapter is only set in onViewCreated, so this skips the refresh when no view was built.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
