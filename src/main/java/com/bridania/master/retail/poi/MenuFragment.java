/*
 * Lists the products of one place, with pull-to-refresh and a review dialog for each product.
 * onActivityCreated reads the place id and starts the first load without refresh. loadItems looks
 * up the place locally, loads details from the place's link, and then builds a new adapter from
 * the products stored for that place. A swipe, or a submitted review through the OnSubmitCallback,
 * reloads with refresh true. Reviews are shown as child dialogs, so this fragment is their parent
 * and receives their callback.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.retail.MapPinItemsAdapter;
import com.bridania.master.retail.ReviewDialogFragment;
import com.garravik.data.model.Place;
import com.garravik.data.model.Product;
import com.garravik.data.wrapper.PlaceDao;

import java.util.List;

public class MenuFragment extends BaseListFragment implements ReviewDialogFragment.OnSubmitCallback {
    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;
    private long mPlaceId;

    /**
     * The place id travels in the arguments under "place_id", which onActivityCreated reads.
     */
    public static MenuFragment newInstance(long placeId) {
        MenuFragment menuFragment = new MenuFragment();

        Bundle bundle = new Bundle();
        bundle.putLong("place_id", placeId);

        menuFragment.setArguments(bundle);

        return menuFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lineup_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);
        this.mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        // Pulling down forces a refreshed load.
        this.mSwipeListViewLayout.setOnRefreshListener( new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadItems(true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // mPlaceId has to be set before loadItems runs, because loadItems looks the place up by
        // this id.
        mPlaceId = getArguments().getLong("place_id");

        loadItems(false);
    }

    @Override
    public void loadItems(boolean refresh) {
        // The place is read from the local PlaceDao, and its link is the URL the details are
        // loaded from.
        final Place poi = new PlaceDao().getItem(mPlaceId);
        String url = poi.getLink();

        // refresh is passed straight through: false on the first load, true from a swipe or after
        // a review.
        DataLoader.loadDetails(getActivity(), url, new PlaceDao(), refresh, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                // Products are read only after the loader reports it has finished, using the
                // locally loaded place's id.
                List<Product> productList = new PlaceDao().getProductsForPlace(poi.getPlaceId());

                // Each load builds a new adapter that replaces the previous one, and its review
                // clicks open the review dialog.
                final MapPinItemsAdapter adapter = new MapPinItemsAdapter(getActivity(), productList, getFragmentManager());
                setListAdapter(adapter);
                adapter.setOnReviewClickListener(new MapPinItemsAdapter.OnReviewClickListener() {
                    @Override
                    public void onReviewClick(long id) {
                        onClickWriteMenuItemReview(id);
                    }
                });
                adapter.notifyDataSetChanged();

                // Both success and error hide the spinner and stop the refresh indicator, so the
                // list is usable either way.
                mProgressBar.setVisibility(View.GONE);
                mSwipeListViewLayout.setRefreshing(false);
            }

            // On error the spinner and refresh indicator are stopped so the user can retry.
            @Override
            public void onError() {
                mProgressBar.setVisibility(View.GONE);
                mSwipeListViewLayout.setRefreshing(false);
            }
        });
    }


    /**
     * The dialog is shown through the child fragment manager, so its parent fragment is this one.
     * That is how the dialog finds its OnSubmitCallback; the model type sent is "Product".
     */
    public void onClickWriteMenuItemReview(long id) {
        ReviewDialogFragment dialogFragment = ReviewDialogFragment.newInstance(id, "Product");
        dialogFragment.show(getChildFragmentManager(), null);
    }
}
