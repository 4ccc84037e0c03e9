/*
 * Shows the festival lineup as a sorted, filterable list. Performers come either from the group
 * lineup or from the plain performer list, depending on the active app preferences. Each load goes
 * through DataLoader and then through LoadDataTask, which filters by category and sorts off the
 * main thread before the callback fills the list. A filter spinner in the action bar writes the
 * shared static mFilters map and starts a new load. An optional sponsor banner sits above the list
 * as a header, and the list position is saved on pause and cleared on destroy.
 */
package com.bridania.master.lineup.lineup;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.lineup.performer.ArtistNameSeparatorFactory;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.sponsor.SponsorsCache;
import com.bridania.master.list.FestPullToRefreshList;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Advocate;
import com.garravik.data.model.Performer;
import com.garravik.data.model.PerformerCategory;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.PerformerCategoryDao;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.TaxonomyDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LineupFragment extends BaseListFragment {
    private static final String TAG = LineupFragment.class.getSimpleName();

    /**
     * Static, so every LineupFragment shares it. Each LoadDataTask reads it once, when the task is
     * constructed. It is replaced with a new map rather than changed in place. An empty map, or
     * one whose values are all false, makes showAll() return true.
     */
    protected static Map<Taxonomy, Boolean> mFilters = new HashMap<>();
    /**
     * Read from the arguments with -3L as the fallback. In getFilterSettings, -3L means each
     * category takes its state from the event preferences. Any other value turns on only the
     * taxonomy with that id.
     */
    protected long mLineupFilterId;
    protected boolean mHideFilterSpinner;
    private Advocate mSponsor;
    private NetworkImageView banner;
    /**
     * Null until the first LoadDataTask completes. onViewCreated and the filter listener both
     * check it to tell whether data has loaded yet.
     */
    private List<Performer> mPerformerList;

    protected ProgressBar mProgressBar;
    protected LineupAdapter mLineupAdapter;
    protected FestPullToRefreshList mFestPullToRefreshList;
    protected SwipeRefreshLayout mSwipeListViewLayout;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        Bundle args = getArguments();
        mLineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, args);
        mHideFilterSpinner = BundleChecker.getExtra("hide_filter_spinner", false, args);
    }

    /**
     * forceUpdate is true only from swipe-to-refresh. Both onFinished and onError call loadData,
     * so the list is rebuilt from whatever the DAOs already hold, even when the download fails.
     */
    private void loadLineup(boolean forceUpdate) {
        if (PreferencesFactory.getActiveAppPreferences().useLineupGroup()) {
            DataLoader.loadDetails(getActivity(), DataLoader.LINEUP_URL, new GroupsDao(), forceUpdate, new DataLoader.OnDataLoaderListener() {
                @Override
                public void onFinished() {
                    loadData();
                }

                @Override
                public void onError() {
                    loadData();
                }
            });
        } else {
            DataLoader.loadList(getActivity(), DataLoader.PERFORMERS_URL, new PerformerDao(), forceUpdate, new DataLoader.OnDataLoaderListener() {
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
    }

    /**
     * The callback checks getActivity() again because the fragment may have detached while the
     * task ran in the background. The lineup flag and showAll() are read now, when the task is
     * created, not when it runs.
     */
    public void loadData() {
        if (getActivity() != null) {
            new LoadDataTask(new LoadDataTask.Callback() {
                @Override
                public void onComplete(List<Performer> performerList) {
                    if (getActivity() != null) {
                        mPerformerList = performerList;
                        if (mPerformerList.size() == 0) {
                            mFestPullToRefreshList.showNothingHereYetText();
                        } else {
                            mFestPullToRefreshList.hideNothingHereYetText();
                        }

                        // The first completion builds the LineupAdapter and wraps it in a
                        // SeparatorAdapter that inserts artist-name separators. Later completions
                        // only swap the data, so the list adapter and any sponsor header stay in
                        // place.
                        if (mLineupAdapter == null && mPerformerList != null) {
                            mLineupAdapter = new LineupAdapter(getActivity(), mPerformerList);
                            mLineupAdapter.onResume();
                            List<SeparatorAdapter.SeparatorFactory<Performer>> factories = new ArrayList<>();
                            factories.add(new ArtistNameSeparatorFactory(getActivity()));
                            setListAdapter(new SeparatorAdapter<>(mLineupAdapter, factories));
                        } else if (mPerformerList != null) {
                            mLineupAdapter.setData(mPerformerList);
                        }

                        mLineupAdapter.notifyDataSetChanged();
                        // Invalidating the options menu makes the framework call
                        // onCreateOptionsMenu again. That rebuilds the filter spinner and reloads
                        // the categories after every data load.
                        getActivity().invalidateOptionsMenu();

                        if (mSwipeListViewLayout != null)
                            mSwipeListViewLayout.setRefreshing(false);

                        // mProgressBar is assigned in onViewCreated, so this relies on the view
                        // having been created before the task finishes.
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
            }, PreferencesFactory.getActiveAppPreferences().useLineupGroup(), showAll()).execute();
        }
    }

    /**
     * Returns true unless at least one filter value is true. For example, {A:false, B:false} gives
     * true and the list is not filtered, while {A:false, B:true} gives false.
     */
    public boolean showAll() {
        boolean showAll = true;
        for (boolean isEnabled : mFilters.values()) {
            if (isEnabled) {
                showAll = false;
                break;
            }
        }
        return showAll;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        mFestPullToRefreshList = (FestPullToRefreshList) getChildFragmentManager()
                .findFragmentById(R.id.pull_refresh_list);

        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // A pull gesture forces a network update. The refresh indicator is turned off in the
        // loadData callback.
        mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadLineup(true);
            }
        });

        // Data kept from an earlier view means the list can be shown right away, so the progress
        // bar is hidden instead of waiting for the reload.
        if (mPerformerList != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (SponsorsCache.hasSponsors() &&
                PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
            // Remove the adapter, add the header and set the adapter again
            ListAdapter adapter = null;
            if (getListAdapter() != null) {
                adapter = getListAdapter();
                setListAdapter(null);
            }

            // On older platform levels, ListView accepts a header only before an adapter is set,
            // which is why the adapter is detached and reattached around this call. Passing false
            // makes the banner row unselectable.
            getListView().addHeaderView(LayoutInflater.from(getActivity()).
                    inflate(R.layout.sponsor_banner, null), null, false);
            if (adapter != null) {
                setListAdapter(adapter);
            }
        }

        // The first load does not force a network update.
        loadLineup(false);
    }

    @Override
    public void onPause() {
        // The adapter is paused before the superclass. The list position is saved after it, while
        // the list view still exists.
        if (mLineupAdapter != null) {
            mLineupAdapter.onPause();
        }

        super.onPause();

        saveListPostion();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Clearing on destroy means a saved position lasts only while this fragment instance is
        // alive.
        clearListPosition();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // With filters turned off in preferences, no spinner is added and mFilters keeps its
        // current contents.
        if (PreferencesFactory.getActiveAppPreferences().shouldShowLineupFilters()) {
            inflater.inflate(R.menu.spinner_menu, menu);

            // Get the spinner from the menu
            final Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.menu_spinner));
            // From Lollipop on, the background tint list colors the spinner arrow. Earlier
            // versions get the color through a SRC_ATOP color filter on the background drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                spinner.setBackgroundTintList(getResources().getColorStateList(R.color.spinner_arrow));
            } else {
                Drawable spinnerBackground = spinner.getBackground();
                spinnerBackground.setColorFilter(getResources().getColor(R.color.main_fest_color),
                        PorterDuff.Mode.SRC_ATOP);
                spinner.setBackgroundDrawable(spinnerBackground);
            }

            if (getActivity() != null) {
                // Categories are fetched into TaxonomyDao before the spinner gets an adapter. On
                // error the spinner is left without one.
                DataLoader.loadDetails(getActivity(),
                        DataLoader.PERFORMER_CATEGORIES_URL, new TaxonomyDao(),
                        new DataLoader.OnDataLoaderListener() {
                            @Override
                            public void onFinished() {
                                if (getActivity() != null) {
                                    final List<Taxonomy> categories = new TaxonomyDao().getPerformerTypeCategories();
                                    if (categories != null) {
                                        final EventTypeSpinnerAdapter adapter =
                                                new EventTypeSpinnerAdapter(getActivity(), categories,
                                                        mLineupFilterId);
                                        if (spinner != null) {
                                            spinner.setAdapter(adapter);
                                        }

                                        // The position and checked state passed to onChecked are
                                        // not used here. The new filter state is read back through
                                        // getFilterSettings from mLineupFilterId and the event
                                        // preferences.
                                        adapter.setOnItemCheckedListener(new ActionBarCheckedSpinnerAdapter.OnItemCheckedListener() {
                                            @Override
                                            public void onChecked(int position, boolean isChecked) {
                                                // The work is posted to the main looper so it runs
                                                // on the UI thread, where loadData starts its task.
                                                final Handler handler = new Handler(Looper.getMainLooper());

                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mPerformerList != null) {
                                                            // Assigning a new map to the static field means the
                                                            // next LoadDataTask picks it up. A task that is
                                                            // already running keeps the map it captured.
                                                            mFilters = getFilterSettings();
                                                            if (getActivity() != null) {
                                                                loadLineup(false);
                                                            }
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                    }
                                }
                            }

                            @Override
                            public void onError() {
                            }
                        }
                );
            }
        }
    }

    /**
     * Key under which the list position is stored. It returns this class's simple name, so a
     * subclass needs to override it to keep its position separate.
     */
    protected String getDataTag() {
        return TAG;
    }

    public void clearListPosition() {
        PreferencesFactory.getActiveAppPreferences().clearListPosition(getDataTag());
    }

    /**
     * Saves listview position.
     */
    public void saveListPostion() {
        // Only the index of the first visible row is stored, not its pixel offset.
        int listPosition = getListView().getFirstVisiblePosition();

        PreferencesFactory.getActiveAppPreferences().setListPosition(listPosition, getDataTag());

        Log.d(TAG, "Saving list state at position = " + listPosition);
    }

    @Override
    public void onResume() {
        super.onResume();

        loadLineup(false);

        // Each resume moves the banner on to the next sponsor through SponsorsCache. The returned
        // sponsor is kept in mSponsor.
        if (SponsorsCache.hasSponsors() &&
                PreferencesFactory.getActiveAppPreferences().getSponsorsEnabled()) {
            if (getView() != null) {
                banner = (NetworkImageView) getView().findViewById(R.id.sponsor_banner);
                getActivity().supportInvalidateOptionsMenu();
                mSponsor = SponsorsCache.setupNextSponsor(banner, getActivity());
            }
        }
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows whose id is -1 are ignored. This includes the sponsor header, because a
        // header-wrapping adapter reports -1 for header rows.
        if (id != -1) {
            Performer performer = (Performer) l.getItemAtPosition(position);

            if (performer != null) {
                Intent intent = PerformerDetailActivity.createPerformerIntent(getActivity(),
                        performer.getPerformerId(), performer.getLink());
                startActivity(intent);
            }
        }
    }

    /**
     * Example: with categories 5 and 7 and mLineupFilterId 7, the result is {5:false, 7:true}.
     * With -3L, each entry is whatever isFilterOn returns for that category id.
     */
    public Map<Taxonomy, Boolean> getFilterSettings() {
        List<Taxonomy> categories = new TaxonomyDao().getPerformerTypeCategories();
        Map<Taxonomy, Boolean> filters = new HashMap<>();

        for (Taxonomy category : categories) {
            if (mLineupFilterId == -3L) {
                filters.put(category, PreferencesFactory.getEventPreferences().isFilterOn(category.getTaxonomyId()));
            } else {
                filters.put(category, mLineupFilterId == category.getTaxonomyId());
            }
        }
        return filters;
    }

    /**
     * Static nested class, so it holds no reference to the fragment itself. Only the callback
     * reaches back into it.
     */
    public static class LoadDataTask extends AsyncTask<Void, Void, List<Performer>> {

        private boolean mUseLineup;
        private boolean mShowAll;
        private Callback mCallback;
        /**
         * A field initializer, so the static map is captured once, at construction.
         */
        private Map<Taxonomy, Boolean> mFilterSettings = mFilters;

        public LoadDataTask(Callback callback, boolean useLineup, boolean showAll) {
            mCallback = callback;
            mUseLineup = useLineup;
            mShowAll = showAll;
        }

        @Override
        protected List<Performer> doInBackground(Void... v) {
            List<Performer> performerList;
            if (mUseLineup) {
                performerList = new GroupsDao().getLineup();
            } else {
                performerList = new PerformerDao().getAll();
            }

            // Works on a copy so that clearing it does not affect the list the DAO returned. When
            // mShowAll is true, the copy is sorted as it stands.
            List<Performer> listPerformers = new ArrayList<>(performerList);

            // Filtering checks each performer's category against the mFilters taken when the
            // task was created; mShowAll only decides whether to filter at all. Performers without a
            // category are dropped whenever filtering is on.
            if (!mShowAll) {
                listPerformers.clear();

                // Makes one PerformerCategoryDao lookup per performer. A performer is kept only if
                // its single returned category id matches a filter that is on.
                for (int i = 0; i < performerList.size(); i++) {
                    PerformerCategory performerCategory =
                            new PerformerCategoryDao().getPerformerCategory(performerList.get(i).getPerformerId());

                    if (performerCategory != null &&
                            isCategoryOn(performerCategory.getCategoryId()))
                        listPerformers.add(performerList.get(i));

                }
            }

            // Null performers and null names sort last. A leading "the " or "The " is dropped
            // before a case-insensitive comparison; other casings such as "THE " are kept. For
            // example, "The Kooks" compares as "kooks", which sorts after "arctic monkeys".
            Collections.sort(listPerformers, new Comparator<Performer>() {
                @Override
                public int compare(Performer object1, Performer object2) {
                    String key1 = (object1 == null) ? null : object1.getName();
                    String key2 = (object2 == null) ? null : object2.getName();
                    int compare;

                    if (key1 == null && key2 == null) {
                        compare = 0;
                    } else if (key1 == null) {
                        compare = 1;
                    } else if (key2 == null) {
                        compare = -1;
                    } else {
                        if (key1.startsWith("the ") || key1.startsWith("The ")) {
                            key1 = key1.substring("the ".length());
                        }
                        if (key2.startsWith("the ") || key2.startsWith("The ")) {
                            key2 = key2.substring("the ".length());
                        }

                        compare = key1.toLowerCase().compareTo(key2.toLowerCase());
                    }

                    return compare;
                }
            });

            return listPerformers;
        }

        /**
         * Scans every filter entry. A null value counts as off because Boolean.TRUE.equals(null)
         * is false.
         */
        private boolean isCategoryOn(long categoryId) {
            for (Map.Entry<Taxonomy, Boolean> filter : mFilterSettings.entrySet()) {
                if (Boolean.TRUE.equals(filter.getValue()) && filter.getKey().getTaxonomyId() == categoryId) {
                    return true;
                }
            }
            return false;
        }

        @Override
        protected void onPostExecute(List<Performer> lineup) {
            // onPostExecute runs on the main thread, so the callback may touch views. With no
            // callback, the result is dropped.
            if (mCallback != null) {
                mCallback.onComplete(lineup);
            }
        }

        /**
         * Receives the filtered and sorted list, which may be empty.
         */
        public interface Callback {
            void onComplete(List<Performer> performerList);
        }
    }

}
