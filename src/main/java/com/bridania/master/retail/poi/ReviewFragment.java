/*
 * Shows a place's reviews in a swipe-to-refresh list and opens a dialog for writing a new one. On
 * activity creation, on a swipe, and when the dialog reports a successful submit, loadReviews
 * fetches the place's ratings through DataLoader, reads them back from RatingDao and installs a
 * fresh RatingsAdapter. It then starts one extra load per product of the place and appends each
 * product's ratings to the same list, titled with the product name. The place id and ratings URL
 * come from the arguments set in newInstance and are read in onCreateView, before the first load
 * needs them.
 */
package com.bridania.master.retail.poi;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Product;
import com.garravik.data.model.Rating;
import com.garravik.data.wrapper.PlaceDao;
import com.garravik.data.wrapper.RatingDao;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements OnSubmitCallback so a child ReviewPOIDialogFragment can ask for a reload after it
 * posts a review.
 */
public class ReviewFragment extends Fragment implements View.OnClickListener, ReviewPOIDialogFragment.OnSubmitCallback {

    private String mRatingsUrl;
    private long mPlaceId;
    /**
     * Replaced on every successful load; pending product callbacks compare its list with the list
     * they were started for.
     */
    private RatingsAdapter ratingsAdapter;
    private ListView reviewList;

    private ProgressBar mProgressBar;
    private SwipeRefreshLayout mSwipeListViewLayout;

    /**
     * The keys "place_id" and "ratings_url" must match the ones read in onCreateView.
     */
    public static ReviewFragment newInstance(long placeId, String ratingsUrl) {
        ReviewFragment reviewFragment = new ReviewFragment();

        Bundle args = new Bundle();
        args.putLong("place_id", placeId);
        args.putString("ratings_url", ratingsUrl);
        reviewFragment.setArguments(args);
        return reviewFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Read here, so both fields are set before onActivityCreated starts the first load, which
        // uses them.
        mPlaceId = getArguments().getLong("place_id");
        mRatingsUrl = getArguments().getString("ratings_url");

        View view = inflater.inflate(R.layout.profile_detail_review, container, false);
        final LinearLayout reviewContainer = (LinearLayout) view.findViewById(R.id.artist_detail_review_website_container);
        reviewList = (ListView) view.findViewById(R.id.profile_written_review_container);

        // Tapping the container opens the write-review dialog through onClick.
        reviewContainer.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progress_spinner);

        // A pull-to-refresh passes isRefreshing as true, unlike the initial load in
        // onActivityCreated.
        mSwipeListViewLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        mSwipeListViewLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReviews(true);
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The initial load runs after onViewCreated, so the progress bar and refresh layout used
        // in its callbacks are already bound.
        loadReviews(false);
    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.artist_detail_review_website_container) {
            onClickWriteReview();

        }
    }

    public void onClickWriteReview() {
        // Shown with the child fragment manager so this fragment becomes the dialog's parent,
        // which the dialog casts to OnSubmitCallback.
        final ReviewPOIDialogFragment reviewPOIDialogFragment = ReviewPOIDialogFragment.newInstance(mPlaceId, mRatingsUrl);
        reviewPOIDialogFragment.show(getChildFragmentManager(), null);
    }



    /**
     * Called for the first load, on a swipe and from the dialog after a post. Each call builds a
     * new list and adapter. Product ratings are merged in afterwards, one callback per product, in
     * whatever order those loads finish.
     */
    @Override
    public void loadReviews(final boolean isRefreshing) {
        DataLoader.loadList(getActivity(), mRatingsUrl, new RatingDao(), isRefreshing, new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                // Reads the stored ratings for the place URL once the load is done; the product
                // callbacks below append to this same list object.
                final List<Rating> ratingsList = new RatingDao().getRatingForObject(mRatingsUrl);

                ratingsAdapter = new RatingsAdapter(ratingsList);

                reviewList.setAdapter(ratingsAdapter);

                mProgressBar.setVisibility(View.GONE);
                mSwipeListViewLayout.setRefreshing(false);

                // Each product's ratings are loaded from its link plus "/ratings", e.g. link "p"
                // gives "p/ratings".
                List<Product> productList = new PlaceDao().getProductsForPlace(mPlaceId);
                for (final Product product : productList) {
                    // Stops queuing product loads once the fragment has no activity, since
                    // getActivity() is what is passed to DataLoader.
                    if (getActivity() == null) {
                        break;
                    }
                    DataLoader.loadList(getActivity(), product.getLink() + "/ratings", new RatingDao(), isRefreshing, new DataLoader.OnDataLoaderListener() {
                        @Override
                        public void onFinished() {
                            // A newer loadReviews call has installed another adapter with its own
                            // list, so results meant for the old list are dropped.
                            if (ratingsAdapter.mRatingList != ratingsList) {
                                return;
                            }
                            List<Rating> productRatingList = new RatingDao().getRatingForObject(product.getLink() + "/ratings");

                            // Product ratings take the product name as their title, so getView
                            // shows which product each one is about.
                            for(Rating productRating : productRatingList){
                                productRating.setTitle(product.getName());
                                ratingsList.add(productRating);
                            }

                            // updateList keeps the same list reference, so later product callbacks
                            // still pass the identity check above. It also re-sorts the list in
                            // place.
                            ratingsAdapter.updateList(ratingsList);
                            ratingsAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onError() {

                        }
                    });
                }
            }

            @Override
            public void onError() {
                mProgressBar.setVisibility(View.GONE);
                mSwipeListViewLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Backs the review list with a list of Rating objects; row ids are the rating ids.
     */
    private class RatingsAdapter extends BaseAdapter {

        private List<Rating> mRatingList;

        public RatingsAdapter(List<Rating> ratingList) {
            mRatingList = ratingList;
        }

        @Override
        public int getCount() {
            return mRatingList.size();
        }

        @Override
        public Rating getItem(int i) {
            return mRatingList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return mRatingList.get(i).getRatingId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            RatingItemHolder holder;
            // A recycled row reuses the views cached in its tag instead of inflating and looking
            // them up again.
            if (convertView == null) {
                holder = new RatingItemHolder();

                LayoutInflater inflater = LayoutInflater.from(parent.getContext());
                convertView = inflater.inflate(R.layout.vendor_detail_review_item, null);

                holder.title = (TextView) convertView.findViewById(R.id.reviewed_title);
                holder.date = (TextView) convertView.findViewById(R.id.reviewed_date);
                holder.text = (TextView) convertView.findViewById(R.id.reviewed_text);
                holder.rating = (RatingHolder) convertView.findViewById(R.id.reviewed_stars);

                convertView.setTag(holder);
            } else {
                holder = (RatingItemHolder) convertView.getTag();
            }

            final Rating rating = mRatingList.get(position);

            // Set the title
            if (rating.getTitle() != null && !rating.getTitle().trim().equalsIgnoreCase("")) {
                holder.title.setText(rating.getTitle().trim());
                holder.title.setVisibility(View.VISIBLE);
            } else {
                // Null or whitespace-only titles, e.g. "  ", hide the view, so a recycled row does
                // not keep a previous title.
                holder.title.setVisibility(View.GONE);
            }

            // Set the text
            if (rating.getReview() != null) {
                holder.text.setText(rating.getReview().trim());
            } else {
                // Cleared explicitly so a recycled row does not show a previous review's text.
                holder.text.setText("");
            }

            // Set the date
            holder.date.setText(Utils.getReviewDate(Utils.getTimeInMillis(rating.getCreatedAt()),
                    ExpositionManager.getCurrentExposition().getTimezone()));

            // Set the rating
            holder.rating.setRating(rating.getPoints());

            // Set the color
            if (position % 2 == 0) {
                // Rows alternate between two background colours by position parity: 0, 2 and 4 use
                // the first, and 1, 3 and 5 the second.
                convertView.setBackgroundColor(Color.parseColor("#ECECEC"));
            } else {
                convertView.setBackgroundColor(Color.parseColor("#DCDCDC"));
            }

            return convertView;
        }

        /**
         * Callers must call notifyDataSetChanged afterwards, as loadReviews does.
         */
        public void updateList(List<Rating> ratingList){
            mRatingList = ratingList;
            // Sorts in place by descending rating id, e.g. ids 3, 7, 5 become 7, 5, 3; equal ids
            // compare as 0.
            Collections.sort(mRatingList, new Comparator<Rating>() {
                @Override
                public int compare(Rating rating, Rating rating2) {
                    return (rating.getRatingId() < rating2.getRatingId()) ? 1 : (rating.getRatingId() == rating2.getRatingId()) ? 0 : -1;
                }
            });
        }

        private class RatingItemHolder {
            TextView title;
            TextView date;
            TextView text;
            RatingHolder rating;
        }
    }





}
