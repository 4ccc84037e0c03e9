/*
 * Shows partners in a pull-to-refresh list. On view creation it asks DataLoader for the partners
 * feed, then reads partners from GroupsDao on a background task and installs a fresh adapter. A
 * swipe repeats the load with the update flag set. Because the load's success and error both lead
 * to loadData, stored partners are shown even when the fetch fails. The adapter's pause and resume
 * follow the fragment's, and tapping a row opens that advocate's URL in WebActivity.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.list.FestPullToRefreshList;
import com.bridania.master.web.WebActivity;
import com.garravik.data.model.Advocate;
import com.garravik.data.wrapper.AdvocateDao;
import com.garravik.data.wrapper.GroupsDao;

import java.util.ArrayList;
import java.util.List;

public class PartnersFragment extends BaseListFragment {
    private static final String TAG = PartnersFragment.class.getSimpleName();

    private PartnersAdapter mAdapter;
    private FestPullToRefreshList mFestPullToRefreshList;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;

    public static PartnersFragment newInstance() {
        return new PartnersFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.partners_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        // The list is a child fragment from the layout, so it is found through the child fragment
        // manager rather than as a view.
        mFestPullToRefreshList = (FestPullToRefreshList) getChildFragmentManager().findFragmentById(R.id.pull_refresh_list);
        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadPartners(true);
            }
        });
        loadPartners(false);
    }

    /**
     * The first load passes false and a swipe passes true; DataLoader receives the flag as given.
     */
    public void loadPartners(final boolean shouldUpdate) {
        DataLoader.loadDetails(getActivity(), DataLoader.PARTNERS_URL, new GroupsDao(), shouldUpdate, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                loadData();
            }

            @Override
            public void onError() {
                loadData();
            }
        });
    }

    public void loadData() {
        // No activity means the fragment is detached, and the adapter could not be built.
        if (getActivity() == null) {
            return;
        }

        new LoadDataTask(new LoadDataTask.Callback() {
            @Override
            public void onComplete(final List<Advocate> advocateList) {
                // Checked again because the task finishes later, and the fragment may have been
                // detached while it ran.
                if (getActivity() == null) {
                    return;
                }

                // An empty result shows the placeholder text, but an empty adapter is still
                // installed below. A later result with partners hides the text.
                if(advocateList.size() == 0) {
                    mFestPullToRefreshList.showNothingHereYetText();
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mFestPullToRefreshList.hideNothingHereYetText();
                }

                // The old adapter is paused before it is replaced, so each adapter's resume is
                // matched by a pause.
                if(mAdapter != null) {
                    mAdapter.onPause();
                }

                mAdapter = new PartnersAdapter(getActivity(), advocateList);
                mAdapter.onResume();

                List<SeparatorAdapter.SeparatorFactory<Advocate>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<Advocate>>();

                setListAdapter(new SeparatorAdapter<Advocate>(mAdapter, factories));

                // The refresh spinner is stopped whether the result came from a swipe or the first
                // load.
                if(mSwipeListViewLayout != null) {
                    mSwipeListViewLayout.setRefreshing(false);
                }
                // The progress bar is hidden for every result, empty or not.
                mProgressBar.setVisibility(View.GONE);
            }
        }).execute();
    }

    @Override
    public void onPause() {
        // The adapter is paused before the superclass call, the reverse of the order in onResume.
        if (mAdapter != null) {
            mAdapter.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mAdapter != null) {
            mAdapter.onResume();
            // Redraws the rows so a resumed screen rebinds its views.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Advocate partner;
        try {
            // The id comes from PartnersAdapter.getItemId, which is the advocate id. If the lookup
            // throws, the tap is ignored.
            partner = new AdvocateDao().getItem(id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        String url = partner.getUrl();
        // Rows with a null or empty URL do nothing when tapped.
        if (url != null && !url.isEmpty()) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("webview_url", url);
            startActivity(intent);
        }
    }

    /**
     * A static nested task, so it keeps only the callback it is given, not the fragment directly.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Advocate>> {
        private Callback mCallback;

        public LoadDataTask(Callback callback) {
            mCallback = callback;
        }

        @Override
        protected List<Advocate> doInBackground(Void... v) {
            // Runs off the main thread. The result goes to onPostExecute on the main thread, where
            // the callback may touch views.
            return new GroupsDao().getPartners();
        }

        @Override
        protected void onPostExecute(final List<Advocate> advocates) {
            if (mCallback != null) {
                mCallback.onComplete(advocates);
            }
        }

        public interface Callback {
            void onComplete(final List<Advocate> advocates);
        }
    }
}
