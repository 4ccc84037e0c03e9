/*
 * Shows one discover category. It reads the category link, id, code and largest group size from
 * the arguments, then loads details through DataLoader. When loading finishes it builds the model
 * list: all performers for "most-liked", all events for "most-scheduled", otherwise the category's
 * group items. The two special lists are sorted by count, highest first. It then installs a
 * BaseDiscoverAdapter with a header spacer and a white filler footer that makes the category as
 * tall as the largest group. The span count and span lookup are set after the adapter, and each
 * vertical scroll delta is forwarded to the host activity through Callback.
 */
package com.bridania.master.discover;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.util.BundleChecker;
import com.garravik.data.model.Event;
import com.garravik.data.model.GarravikDiscoverModel;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.PerformerDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Base fragment for displaying discover category items in a grid-like view
 */
public class BaseDiscoverFragment extends BaseFragment {

    private long mCategoryId;
    /**
     * Item count of the largest category, taken from the arguments; used only to size the filler
     * footer.
     */
    private int mLargestGroupSize;
    private String mCategoryLink, mCategoryCode;
    private RecyclerView mRecyclerView;
    private BaseDiscoverAdapter mAdapter;
    private Callback mCallback;
    private GridLayoutManager mLayoutManager;

    /**
     * Interface callback
     */
    public interface Callback {
        /**
         * Receives the vertical delta of each scroll event, not an absolute offset.
         */
        void onScroll(int scrolledY);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity is expected to implement Callback; onScrolled calls it on every scroll
        // event.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.discover_base_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mRecyclerView = (RecyclerView)view.findViewById(R.id.discover_grid);
        // Starts with two spans; loadData drops this to one for short lists.
        mLayoutManager = new DiscoverLayoutManager(getActivity(), 2);
        mRecyclerView.setLayoutManager(mLayoutManager);

        //Track scroll progress
        mRecyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // RecyclerView reports dy as positive when the content scrolls toward its end.
                mCallback.onScroll(dy);
            }
        });


        //Extract category info from bundle
        final Bundle args = getArguments();
        mCategoryLink = BundleChecker.getExtra("category_link", null, args);
        mCategoryId = BundleChecker.getExtra("category_id", Long.MIN_VALUE, args);
        mLargestGroupSize = BundleChecker.getExtra("largest_group", 0, args);
        mCategoryCode = BundleChecker.getExtra("category_code", null, args);

        // Runs after the four arguments are read, because loadData depends on all of them.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Get the underlying recyclerview
     * @return The recyclerview
     */
    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void scrollToTop() {
        // Places the first item, at position 1 just below the header, at an offset equal to the
        // tab height.
        final int height = getResources().getDimensionPixelSize(R.dimen.discover_tab_height);
        mLayoutManager.scrollToPositionWithOffset(1, height);
    }

    /**
     * Layout manager that applies custom size and current fragment grid settings
     */
    private class DiscoverLayoutManager extends GridLayoutManager {

        public DiscoverLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        @Override
        public LayoutParams generateDefaultLayoutParams(){
            // Default cell is WRAP_CONTENT wide and half the screen width tall: on a 1080-pixel
            // screen, 540. Item views inflated without a parent in the adapter receive these
            // params.
            int width = getActivity().getResources().getDisplayMetrics().widthPixels;
            int height =  width / 2;
            return new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, height);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            super.onLayoutChildren(recycler, state);
        }
    }

    /**
     * Loads data and populates grid
     */
    private void loadData() {
        if (!mCategoryCode.equalsIgnoreCase("most-liked") && !mCategoryCode.equalsIgnoreCase("most-scheduled")) {
        }

        // The category codes are matched ignoring case.
        final boolean isMostScheduled = mCategoryCode.equalsIgnoreCase("most-scheduled");
        final boolean isMostLiked = mCategoryCode.equalsIgnoreCase("most-liked");

        // The special categories load the full performer or event feed; all other categories load
        // their own link.
        String detailUrl = mCategoryLink;
        if (isMostLiked) {
            detailUrl = DataLoader.PERFORMERS_URL;
        } else if (isMostScheduled) {
            detailUrl = DataLoader.EVENTS_URL;
        }

        DataLoader.loadDetails(getActivity(), detailUrl, new GroupsDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                // The load can finish after the fragment is detached. Inflating views and reading
                // resources below need the activity, so the work stops here when it is null.
                if (getActivity() == null) {
                    return;
                }

                List<GarravikDiscoverModel> discoverModels;
                if (isMostLiked) {
                    // The raw List cast is needed because a list of performers is not a
                    // List<GarravikDiscoverModel> under generics. Every element is expected to be a
                    // GarravikDiscoverModel.
                    discoverModels = (List<GarravikDiscoverModel>)(List) new PerformerDao().getAll();
                } else if (isMostScheduled) {
                    discoverModels = (List<GarravikDiscoverModel>)(List) new EventDao().getAll();
                } else {
                    discoverModels = new GroupsDao().getDiscoverCategoryItems(mCategoryId);
                }

                //Most Like/Scheduled lists need sorting
                if (isMostLiked) {
                    // Sorts by likes descending: comparing 5 likes with 12 returns 12 - 5 = 7, so
                    // the 12-like performer comes first. Null entries sort before everything else.
                    Collections.sort(discoverModels, new Comparator<GarravikDiscoverModel>() {
                        @Override
                        public int compare(GarravikDiscoverModel lhs, GarravikDiscoverModel rhs) {
                            if (lhs == null && rhs == null) {
                                return 0;
                            } else if (lhs == null) {
                                return -1;
                            } else if (rhs == null) {
                                return 1;
                            }

                            return ((Performer)rhs).getLikesCount() - ((Performer) lhs).getLikesCount();
                        }
                    });

                } else if (isMostScheduled) {
                    Collections.sort(discoverModels, new Comparator<GarravikDiscoverModel>() {
                        @Override
                        public int compare(GarravikDiscoverModel lhs, GarravikDiscoverModel rhs) {
                            if (lhs == null && rhs == null) {
                                return 0;
                            } else if (lhs == null) {
                                return -1;
                            } else if (rhs == null) {
                                return 1;
                            }

                            // Same ordering by attending count, highest first, with nulls first.
                            return ((Event)rhs).getAttendingsCount() - ((Event)lhs).getAttendingsCount();
                        }
                    });
                }

                //Create dummy header view to offset actual content below transparent overlays.
                View header = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header_view, mRecyclerView, false);
                // Used for both the footer's width and its height.
                final int screenWidth = getResources().getDisplayMetrics().widthPixels;
                final int fillerRowCount;

                // Counts the filler rows the footer needs so this category is as tall as the
                // largest group, letting the list scroll to the top. A largest group of 3 with 1
                // item gives 2 rows; 10 with 4 items gives 5 - 2 = 3 rows. Up to 3 items take one column,
                // one row each.
                if (mLargestGroupSize < 5) {
                    //Display all items without regard to grid state
                    fillerRowCount = mLargestGroupSize - discoverModels.size();
                } else {
                    //Two items per grid row
                    fillerRowCount = mLargestGroupSize / 2 + (mLargestGroupSize % 2 == 1 ? 1 : 0)
                            - (discoverModels.size() < 4 ? discoverModels.size() : (discoverModels.size() + 1) / 2);
                }

                //Calculate height based on screen width and grid state
                final int height = fillerRowCount * (screenWidth / 2);

                //Create dummy footer view to ensure that list can always be scrolled to top.
                final View footer = LayoutInflater.from(getActivity()).inflate(R.layout.discover_header_view, mRecyclerView, false);
                // Each filler row counts as half the screen width, the same as the default cell
                // height: 3 rows on a 1080-pixel screen make the footer 1620 pixels tall.
                footer.setLayoutParams(new LinearLayout.LayoutParams(screenWidth, height));
                // Paints the filler area white.
                footer.setBackgroundColor(getResources().getColor(R.color.white));

                //Setup adapter
                mAdapter = new BaseDiscoverAdapter(header, discoverModels, discoverModels.size() > 5, footer);
                // The adapter's grid flag needs more than 5 items.
                mRecyclerView.setAdapter(mAdapter);

                // An adapter count under 6 means at most 3 items, and these are laid out in one
                // column.
                if (mAdapter.getItemCount() < 6) {
                    mLayoutManager.setSpanCount(1);
                }

                final GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        // Header and footer always span the full row. When the total count is odd,
                        // the item at position 1 does too. For example, 7 items give 9 positions,
                        // so position 1 is full width, positions 2 to 7 pair up, and position 8 is
                        // the footer.
                        if (mAdapter.getItemCount() % 2 == 1) {
                            return mAdapter.isHeader(position) || mAdapter.isFooter(position) || position == 1 ? mLayoutManager.getSpanCount() : 1;
                        }
                        return mAdapter.isHeader(position) || mAdapter.isFooter(position) ? mLayoutManager.getSpanCount() : 1;
                    }
                };

                // Installed after the adapter exists, because the lookup reads its item count and
                // header and footer positions.
                mLayoutManager.setSpanSizeLookup(spanSizeLookup);
            }

            @Override
            public void onError() {

            }
        });
    }
}
