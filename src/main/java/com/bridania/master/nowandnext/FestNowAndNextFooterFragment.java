/*
 * A footer that shows a pager of now-and-next events, or else a text saying nothing is on or that
 * the festival is over. On each resume it first decides the pager from the current adapter. A
 * background task then refreshes stale events and takes the festival end time as the latest end of
 * any event on the last schedule day. When that task returns on the main thread, the pager is
 * decided again, and the info text is chosen from the adapter's emptiness, the end time and
 * whether a countdown should show. Pausing stops paging.
 */
package com.bridania.master.nowandnext;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.view.AutoScrollViewPager;
import com.garravik.data.model.Event;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.ScheduleDayDao;

import java.util.List;

public class FestNowAndNextFooterFragment extends BaseNowAndNextFooterFragment {

    private static final String TAG = FestNowAndNextFooterFragment.class.getSimpleName();

    protected TextView mInfoText;
    protected AutoScrollViewPager mViewPager;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.now_and_next_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mInfoText = (TextView) view.findViewById(R.id.now_and_next_finished_text);

        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.now_and_next_view_pager);

        mViewPager.setPagingInterval(4000);
        // mAdapter was set by the base class's onViewCreated, which is why super is called first.
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    protected BaseNowAndNextFooterAdapter getAdapter() {
        return new FestNowAndNextFooterAdapter(new FestNowAndNextFooterDataLoader(), new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                startActivity(new Intent(v.getContext(), NowAndNextActivity.class));
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so the events and texts are checked again each time the screen
        // returns.
        refresh();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Paging stops here and starts again only through setupNowAndNext.
        mViewPager.stopPaging();
    }

    private void refresh() {
        setupNowAndNext();
        setupNowAndNextInfoTextView();
    }

    protected void setupNowAndNext() {
        Log.d(TAG, "There are " + mAdapter.getCount() + " events taking place or coming up");

        // The pager shows only when there is at least one event and no countdown; otherwise it is
        // hidden and stopped.
        if (!mAdapter.isEmpty() && !NowAndNextUtils.shouldShowCountdown()) {
            mViewPager.setVisibility(View.VISIBLE);

            mViewPager.startPaging();
        } else {
            mViewPager.setVisibility(View.GONE);

            mViewPager.stopPaging();
        }
    }

    protected void setupNowAndNextInfoTextView() {
        // A new task is made on each call, since an AsyncTask can execute only once.
        LoadDataTask loadDataTask = new LoadDataTask(mAdapter, new LoadDataTask.Callback() {
            @Override
            public void onComplete(final long festEndTime) {
                // A null activity means the fragment is no longer attached when the task finishes,
                // so its views are left alone.
                if (getActivity() != null) {
                    // The refreshed events decide the pager again, unless the screen has paused
                    // meanwhile (onResume decides it then).
                    if (isResumed()) {
                        setupNowAndNext();
                    }
                    long currentUserTime = TimeUtils.getCurrentTime();
                    boolean shouldShowCountdown = NowAndNextUtils.shouldShowCountdown();

                    // For example, with no events, now at 15:00 and the last event ending at
                    // 23:00, the nothing-on text shows. At 23:00 or later the finished text shows
                    // whether or not events remain, and while a countdown is due the text is
                    // hidden.
                    if (mAdapter.isEmpty() && currentUserTime < festEndTime && !shouldShowCountdown) {
                        setNothingHappeningText();
                        mInfoText.setVisibility(View.VISIBLE);
                    } else if (currentUserTime >= festEndTime && !shouldShowCountdown) {
                        setFinishedText();
                        mInfoText.setVisibility(View.VISIBLE);
                    } else {
                        mInfoText.setVisibility(View.GONE);
                    }
                }
            }
        });

        loadDataTask.execute();
    }

    protected void setFinishedText() {
        String finishedText = getString(R.string.now_playing_fest_over);

        // The text is replaced only when the resource is non-empty, so an empty string keeps the
        // previous text.
        if (finishedText != null && !finishedText.isEmpty()) {
            mInfoText.setText(finishedText);
        }
    }

    protected void setNothingHappeningText() {
        String nothingHappening = getString(R.string.now_playing_no_shows);

        if (nothingHappening != null && !nothingHappening.isEmpty()) {
            mInfoText.setText(nothingHappening);
        }
    }

    /**
     * Being static, the task reaches the fragment only through the callback it is given.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, Long> {

        private Callback mCallback;
        private BaseNowAndNextFooterAdapter mAdapter;

        public LoadDataTask(final BaseNowAndNextFooterAdapter adapter, final Callback callback) {
            mAdapter = adapter;
            mCallback = callback;
        }

        @Override
        protected Long doInBackground(Void... params) {
            // This runs on the background thread, so the loader's query happens here and the list
            // swap is posted to the main thread.
            mAdapter.refreshDataIfNeeded();

            ScheduleDay lastDay = new ScheduleDayDao().getLastScheduleDay();

            long festEndTime = 0;

            if (lastDay != null) {
                List<Event> eventList = new EventDao().getEventsByScheduleDay(lastDay);

                // festEndTime becomes the latest end time on that day; for example, events ending
                // at 20:00 and 23:30 give 23:30.
                for (Event event : eventList) {
                    if (event.getEndsAtInMillis() > festEndTime) {
                        festEndTime = event.getEndsAtInMillis();
                    }
                }
            }

            // With no last schedule day, or no events on it, 0 is returned, and the fragment then
            // shows the festival as over unless a countdown is due.
            return festEndTime;
        }

        @Override
        protected void onPostExecute(final Long festEndTime) {
            // onPostExecute runs on the main thread, so the callback may touch views.
            if (mCallback != null) {
                mCallback.onComplete(festEndTime);
            }
        }

        public interface Callback {
            public void onComplete(long festEndTime);
        }

    }
}
