package com.bridania.master.nowandnext;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.garravik.data.model.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the events running now or starting within the hour, under a header per start time. The
 * rows open the event themselves (NowAndNextListAdapter).
 */
public class NowAndNextListFragment extends ListFragment {

    private NowAndNextListAdapter mAdapter;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new NowAndNextListAdapter();

        List<SeparatorAdapter.SeparatorFactory<Event>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<Event>>();
        factories.add(new NowPlayingTimeSeparatorFactory(getActivity()));

        setEmptyText(getString(R.string.now_playing_no_shows));
        setListAdapter(new SeparatorAdapter<Event>(mAdapter, factories));
    }

    /**
     * The window moves with the clock, so the events are queried again each time the screen
     * comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        mAdapter.load();
        mAdapter.notifyDataSetChanged();
    }
}
