/*
 * Shows the lineup's places as a list of stages. loadPlaces asks DataLoader.loadDetails to fetch
 * the groups data, with cache-busting only on refresh, and on success or failure loadData reads
 * the stages in LoadDataTask off the main thread. Its callback installs a new StageAdapter,
 * toggles the placeholder text and stops the refresh and progress indicators, but only while the
 * fragment is still attached.
 */
package com.bridania.master.lineup.whenwhere;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.data.DataLoader;
import com.bridania.master.lineup.stage.StageAdapter;
import com.bridania.master.util.BundleChecker;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.GroupsDao;

import java.util.List;

public class WhereFragment extends BaseWhenWhereFragment {

    public static final String TAG = WhereFragment.class.getSimpleName();

    //data
    private List<Place> mPlaces;
    private long lineupFilterId;

    //view
    protected ProgressBar mProgressBar;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);

        // Hides the progress bar when the view is recreated after places were already loaded.
        if(mPlaces != null){
            mProgressBar.setVisibility(View.GONE);
        }

        Bundle bundle = getArguments();
        // Defaults to -3 when no filter id was passed.
        lineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, bundle).longValue();
        // Each view creation starts a fresh load without cache-busting; refresh repeats it with
        // cache-busting.
        loadPlaces(false);
    }

    @Override
    public void refresh() {
        loadPlaces(true);
    }

    protected void loadPlaces(boolean doCachebust) {
        DataLoader.loadDetails(getActivity(), DataLoader.WHERE_URL, new GroupsDao(), doCachebust,new DataLoader.OnDataLoaderListener() {

            @Override
            public void onFinished() {
                // Both outcomes read the locally stored stages, so a failed fetch still shows
                // stored data.
                loadData();
            }
            @Override
            public void onError() {
                loadData();
            }
        });
    }
    
    public void loadData() {
        // Skips the load once the fragment is detached; the callback checks again because the
        // activity can go away while the task runs.
        if(getActivity() != null) {
            new LoadDataTask(new LoadDataTask.Callback() {
                @Override
                public void onComplete(List<Place> places) {
                    if(getActivity() != null) {
                        mPlaces = places;
                        // An empty list still gets an adapter, so the placeholder text and an
                        // empty list are shown together; a later load with places hides the text.
                        if (mPlaces.size() == 0) {
                            mFestPullToRefreshList.showNothingHereYetText();
                        } else {
                            mFestPullToRefreshList.hideNothingHereYetText();
                        }
                        // Every load sets a new adapter, replacing the previous one.
                        setListAdapter(new StageAdapter(getActivity(), mPlaces));
                        mSwipeListViewLayout.setRefreshing(false);
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }).execute();
        }
    }

    /**
     * Static, so the task keeps no fragment reference itself; onPostExecute passes the stages to
     * the callback on the main thread, and a null callback discards them.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Place>> {

        public interface Callback {
            void onComplete(List<Place> places);
        }

        private Callback mCallback;
        public LoadDataTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected List<Place> doInBackground(Void... v) {
            return new GroupsDao().getStages();
        }

        @Override
        protected void onPostExecute(List<Place> places) {
            if(mCallback != null){
                mCallback.onComplete(places);
            }
        }
    }

}
