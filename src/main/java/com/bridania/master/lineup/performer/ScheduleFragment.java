package com.bridania.master.lineup.performer;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.garravik.data.model.Event;
import com.garravik.data.wrapper.PerformerEventDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The schedule tab of a performer: every stored event of the performer, by start time, as
 * ScheduleAdapter rows (add to My Schedule, alert, stage, tickets, reviews).
 */
public class ScheduleFragment extends ListFragment {

    private ScheduleAdapter mAdapter;

    public static ScheduleFragment newInstance(long performerId) {
        ScheduleFragment fragment = new ScheduleFragment();
        Bundle args = new Bundle();
        args.putLong("performer_id", performerId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        long performerId = getArguments().getLong("performer_id");
        List<Event> events = new PerformerEventDao().getEventsOfPerformer(performerId);
        Collections.sort(events, new Comparator<Event>() {
            @Override
            public int compare(Event lhs, Event rhs) {
                return Long.valueOf(lhs.getStartsAtInMillis()).compareTo(rhs.getStartsAtInMillis());
            }
        });

        mAdapter = new ScheduleAdapter(getActivity(), events, performerId, getActivity());
        setListAdapter(mAdapter);
    }

    /**
     * Schedule and alert state may have changed on another screen.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }
}
