/*
 * Shows a pull-to-refresh list of places for one category or for an explicit list of place ids.
 * onViewCreated reads PIN_CATEGORY_ID, with -784 as the default, and onActivityCreated reads
 * CATEGORY_LINK and "poi_list_id" before calling loadPois. LoadDataTask fetches and name-sorts the
 * places off the main thread, then hands them back to loadPois. loadPois wraps a POIAdapter in a
 * SeparatorAdapter whose header factory depends on mSortMode. Swipe refresh is forwarded to the
 * host activity's RefreshListener, and a tapped row opens either StageActivity or the place detail
 * screen.
 */
package com.bridania.master.retail.poi;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.list.FestPullToRefreshList;
import com.bridania.master.retail.MapPinNameSeparatorFactory;
import com.bridania.master.util.BundleChecker;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.PlaceCategoryDao;
import com.garravik.data.wrapper.PlaceDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A {@link Fragment} containing a scrollable list of POIs.
 */
public class POIFragment extends BaseListFragment {

    public static String TAG = POIFragment.class.getSimpleName();

    /**
     * Null until the first load completes. onViewCreated uses it to hide the spinner when the data
     * is already present.
     */
    private List<Place> mPoiList;

    private SharedPreferences mPrefs;
    private POIAdapter adapter;
    private RefreshListener refreshListener;
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;
    private FestPullToRefreshList mFestPullToRefreshList;
    /**
     * Sort modes reuse the ids of the sort menu items, and alphabetical is the starting mode.
     */
    private static final int SORT_MODE_AZ = R.id.sort_by_name;
    private static final int SORT_MODE_TYPE = R.id.sort_by_type;

    private int mSortMode = SORT_MODE_AZ;//az by default

    private long[] mPoiIds;
    private int mPinCategoryId;


    /**
     * The arguments bundle is created empty. Category, link and id-list keys have to be added to
     * it before the lifecycle methods read them.
     */
    public static Fragment newInstance(String categoryName) {
        Bundle args = new Bundle();

        POIFragment fragment = new POIFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Both parameters are ignored except ignoreCache, which is passed to the host activity's
     * listener set in onAttach.
     */
    public void refreshPois(String poiUrl, boolean ignoreCache) {
        refreshListener.onRefresh(ignoreCache);
    }

    /**
     * The callback runs on the main thread. The getActivity() check drops results that arrive
     * after the fragment has detached.
     */
    public void loadPois() {
        new LoadDataTask(new LoadDataTask.Callback() {
            @Override
            public void onComplete(List<Place> poiList) {
                if (getActivity() != null) {
                    mPoiList = poiList;
                    // An empty result shows the placeholder text, and the empty adapter is still
                    // installed. A later result with places hides the text.
                    if (mPoiList.size() == 0) {
                        mFestPullToRefreshList.showNothingHereYetText();
                    } else {
                        mFestPullToRefreshList.hideNothingHereYetText();
                    }
                    adapter = new POIAdapter(getActivity(), mPoiList, POIAdapter.POIListType.poi_list);
                    List<SeparatorAdapter.SeparatorFactory<Place>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<Place>>();

                    // Alphabetical mode uses the name-based separators; any other mode groups the
                    // list by subtype.
                    if (mSortMode == SORT_MODE_AZ) {
                        factories.add(new MapPinNameSeparatorFactory(getActivity()));
                    } else {
                        factories.add(new POISeparatorTypeFactory(getActivity()));
                    }

                    SeparatorAdapter<Place> separatorAdapter = new SeparatorAdapter<Place>(adapter, factories);
                    setListAdapter(separatorAdapter);
                    // Stops both the swipe indicator and the first-load spinner once the adapter
                    // is installed.
                    adapter.notifyDataSetChanged();
                    mSwipeListViewLayout.setRefreshing(false);
                    mProgressBar.setVisibility(View.GONE);
                }
            }
        }, mPinCategoryId, mPoiIds).execute();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                loadLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mFestPullToRefreshList = (FestPullToRefreshList) getChildFragmentManager().findFragmentById(R.id.pull_refresh_list);

        if (mPoiList != null) {
            mProgressBar.setVisibility(View.GONE);
        }

        if (mSortMode == -1 && !hasOptionsMenu()) {
            mSortMode = SORT_MODE_AZ;
        }

        // -784 is the default when no category id is given. LoadDataTask compares against this
        // same value to switch to the id-list path.
        mPinCategoryId = BundleChecker.getExtra("PIN_CATEGORY_ID", -784, getArguments());

        setHasOptionsMenu(false);
        // Uses one preferences file per category id. onDestroy clears it.
        mPrefs = getActivity().getSharedPreferences("PoiPrefs" + mPinCategoryId, Context.MODE_PRIVATE);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final String url = BundleChecker.getExtra("CATEGORY_LINK", null, getArguments());
        mPoiIds = getArguments().getLongArray("poi_list_id");

        // Swipe refresh is wired only when a category link is given; without one the gesture is
        // disabled.
        if (url != null) {
            mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    refreshPois(url, true);
                }
            });
        }else{
            mSwipeListViewLayout.setEnabled(false);
        }

        if (url != null){
            loadPois();
        } else {
            loadPois();
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // A host activity that does not implement RefreshListener leaves refreshListener null,
            // because the ClassCastException is swallowed.
            refreshListener = (RefreshListener) activity;
        } catch (ClassCastException cce) {
            //do nothing
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Erases this category's preferences each time the fragment is destroyed.
        mPrefs.edit().clear().apply();
    }

    /**
     * The inflated layout has to contain the progress_spinner, swipe_refresh_layout and
     * pull_refresh_list views that onViewCreated looks up.
     */
    public int loadLayoutId() {
        return R.layout.poi_activity;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Log.d(TAG, "POIActivity onListItemClick() called");
        // Rows whose id is -1 are not opened. Any other id is looked up as a place, and nothing
        // happens if the lookup returns null.
        if (id != -1) {
            Place place = new PlaceDao().getItem(id);
            if (place != null) {
                Intent intent;
                List<Event> poiEvents = new EventDao().getEventsByPlace(place);
                //If POI has events, go straight into StageActivity

                if (poiEvents.size() > 0) {
                    // A place with events opens StageActivity, keyed by "StageId" and "place_url".
                    // Otherwise the detail class from LaunchManager is opened with "poi_id" and
                    // "poi_url", the keys POIDetailFragment reads.
                    intent = new Intent(v.getContext(), StageActivity.class);
                    intent.putExtra("StageId", id);
                    intent.putExtra("place_url", place.getLink());
                } else {
                    intent = new Intent(getActivity(), LaunchManager.getPOIDetailClass(v.getContext()));
                    intent.putExtra("poi_id", id);
                    intent.putExtra("poi_url", place.getLink());
                }

                startActivity(intent);
            }
        }
    }

    public interface RefreshListener {
        public void onRefresh(boolean ignoreCache);
    }

    /**
     * A static nested class, so the task keeps no implicit reference to the fragment. Results
     * reach the fragment only through the Callback.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Place>> {

        private Callback mCallback;
        private long mPinCategoryId;
        private long[] mPoiIds;

        public LoadDataTask(Callback callback, long pinCategoryId, long[] poiIds) {
            mCallback = callback;
            mPinCategoryId = pinCategoryId;
            mPoiIds = poiIds;
        }

        @Override
        protected List<Place> doInBackground(Void... params) {

            List<Place> poiList = null;
            // A category id other than the -784 default loads that category's places. Otherwise
            // each id in mPoiIds is looked up, and a null array yields an empty list.
            if(mPinCategoryId != -784L){
                poiList = new PlaceCategoryDao().getPlacesByCategory(mPinCategoryId);
            } else {
                poiList = new ArrayList<Place>();
                final PlaceDao placeDao = new PlaceDao();
                if (mPoiIds != null) {
                    for(long poiId : mPoiIds){
                        // Adds each lookup result in array order, without filtering; the sort
                        // below sets the final order.
                        poiList.add(placeDao.getItem(poiId));
                    }
                }
            }

            // Sort alphabetical
            Collections.sort(poiList, new Comparator<Place>() {
                @Override
                public int compare(Place lhs, Place rhs) {

                    // Null case - sort to bottom of list
                    String nl = lhs.getName();
                    String nr = rhs.getName();

                    if (nl == null && nr == null) {
                        return 0;
                    } else if (nl == null) {
                        return 1;
                    } else if (nr == null) {
                        return -1;
                    }

                    // Ignore and strip out "The" and "the"
                    if (nl.startsWith("the ") || nl.startsWith("The ")) {
                        // Only the exact prefixes "the " and "The " are removed, four characters
                        // each. For example, "The Deli" compared with "bakery" becomes "deli"
                        // against "bakery", so "bakery" sorts first. "THE Deli" keeps its prefix.
                        nl = nl.substring("the ".length());
                    }

                    if (nr.startsWith("the ") || nr.startsWith("The ")) {
                        nr = nr.substring("the ".length());
                    }

                    // Compare the two names case-insensitively
                    return nl.toLowerCase().compareTo(nr.toLowerCase());
                }
            });

            return poiList;
        }

        @Override
        protected void onPostExecute(List<Place> poiList) {
            // onPostExecute runs on the main thread, so the callback can touch views directly.
            if (mCallback != null) {
                mCallback.onComplete(poiList);
            }
        }

        public static interface Callback {
            public void onComplete(List<Place> placeList);
        }
    }

}
