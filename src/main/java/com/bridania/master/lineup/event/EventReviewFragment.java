/*
 * Shows one event's name and date above a list of its ratings, and lets the user open a review
 * dialog once the event has started. The event comes from newInstance, or from the id in the
 * arguments when the field is empty. The ratings are loaded under the event's link plus
 * "/ratings", then read back from RatingDao under that same key to fill the list. A swipe reloads
 * them, bypassing the cache.
 */
package com.bridania.master.lineup.event;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.profile.ReviewsAdapter;
import com.bridania.master.retail.ReviewDialogFragment;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Event;
import com.garravik.data.model.Rating;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.RatingDao;

import java.util.List;

public class EventReviewFragment extends BaseFragment implements ReviewDialogFragment.OnSubmitCallback {

	private Event mEvent;
	private ListView mReviewListView;
	private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;

	
    /**
     * The event is kept in a field, and its id in the arguments, from which a fragment that
     * Android recreates loads it again.
     */
    public static EventReviewFragment newInstance(Event e){

        // The null check comes before the event is used, so a bad call fails with a clear message
        // instead of at getEventId.
        EventReviewFragment fragment = new EventReviewFragment();
        if (e == null) {
            throw new NullPointerException("You must provide a non null event to initialize the EventReviewFragment");
        }
        Bundle args = new Bundle();
        fragment.setEvent(e);
        args.putLong("event_id", e.getEventId());


        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return  inflater.inflate(R.layout.profile_event_review_activity, container,false);
    }

	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This must run before any view is filled, because the name, the date, the click handler
        // and loadItems all read mEvent.
        if (mEvent == null) {
            mEvent = new EventDao().getItem(getArguments().getLong("event_id"));
        }
        
        mReviewListView = (ListView) view.findViewById(R.id.event_review_list_view);

        ((TextView) view.findViewById(R.id.event_review_name)).setText(mEvent.getName());
        ((TextView) view.findViewById(R.id.event_review_date)).setText(Utils.getNewsDate(mEvent.getStartsAtInMillis(), ExpositionManager.getCurrentExposition().getTimezone()));
        // This is the only id that onClick below handles itself; other ids go to the base class.
        registerForClickListener(new int[]{R.id.event_review_write_review_container});
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Passing true forces a fresh fetch, so a pull always reaches the server.
                loadItems(true);
            }
        });

	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load may use cached ratings. It runs here, after onViewCreated has set the
        // list, spinner and swipe layout that the callbacks touch.
        loadItems(false);
    }
	
	
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.event_review_write_review_container) {
            onClickWriteReview(mEvent, mEvent.getEventId());
        } else {
            super.onClick(v);
        }
    }

    public void onClickWriteReview(Event event, long eventId) {

       
        // Ensures that reviews can only be written after the event has occured.
        if (TimeUtils.getCurrentTime() < event.getStartsAtInMillis()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(R.string.artist_detail_come_back_review);
            builder.setPositiveButton(getString(R.string.camera_ok), null);
            builder.show();
        } 
        
        else if (mEvent != null) {
            // The dialog is keyed by the event id, and the "Event" label names the kind of object
            // being rated. It is shown through the child fragment manager, so it belongs to this
            // fragment.
            ReviewDialogFragment dialogFragment = ReviewDialogFragment.newInstance(eventId,"Event");
            dialogFragment.show(getChildFragmentManager(), null);
        }

    }
    
	public void setEvent(Event eventArg) {
		mEvent = eventArg;
    }

    @Override
    public void loadItems(boolean ignoreCache) {
        // The ratings key is the event link followed by "/ratings". For a link L, it loads and
        // later reads "L/ratings".
        DataLoader.loadList(getActivity(), mEvent.getLink()+"/ratings", new RatingDao(), ignoreCache,
                new DataLoader.OnDataLoaderListener() {
                    @Override
                    public void onFinished() {
                        // Rather than using a returned list, this reads what the loader stored
                        // under the same key, so both strings must stay identical.
                        List<Rating> ratingsList = new RatingDao().getRatingForObject(mEvent.getLink()+"/ratings");
                        ReviewsAdapter mAdapter = new ReviewsAdapter(ratingsList);
                        mReviewListView.setAdapter(mAdapter);
                        // The spinner and refresh indicator are cleared on success and on error.
                        mProgressBar.setVisibility(View.GONE);
                        mSwipeListViewLayout.setRefreshing(false);
                    }

                    @Override
                    public void onError() {
                        // On error the list keeps whatever adapter it already had; only the
                        // loading indicators are cleared.
                        mProgressBar.setVisibility(View.GONE);
                        mSwipeListViewLayout.setRefreshing(false);
                    }
                });
    }

	
}
