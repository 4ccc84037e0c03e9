/*
 * Shows the detail screen for one roadtrip pin: it reads the pin from the fragment arguments,
 * fills the title and address, and hides the website row when there is no usable URL. It then asks
 * ProRoadtripPinRequester for the pin's reviews; on success it sets the count label and average
 * rating and adds one row per review that has text. Website and directions clicks go to the
 * hosting activity through Callback, and the review button opens a review dialog. Scrolling fades
 * in the action bar background and moves the header image for a parallax effect. onActivityCreated
 * must create the action bar drawable before onScrollChanged changes its alpha.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripPin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.view.NotifyingScrollView;

public class ProRoadtripPinDetailFragment extends BaseFragment implements View.OnClickListener, NotifyingScrollView.OnScrollChangedListener {

    /**
     * Taken from the hosting activity in onAttach; onClick calls it, so the activity must
     * implement Callback.
     */
    private Callback mCallback;

    private NotifyingScrollView scrollView;

    /**
     * Shared state: onActivityCreated creates it fully transparent, and each scroll event resets
     * its alpha and reapplies it to the action bar.
     */
    private Drawable mActionBarBackgroundDrawable;

    /**
     * Set in onViewCreated from the arguments and read by formatAddress, onClick and the review
     * request.
     */
    RoadtripPin roadtripPin;
    private TextView roadtripTitle;
    private TextView roadtripAbout;
    private TextView roadtripReview;
    private RatingHolder roadtripRatingHolder;

    public interface Callback {

        void onClickWebsite(RoadtripPin roadtripPin);

        void onClickDirections(RoadtripPin roadtripPin);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.roadtrip_pin_detail, container, false);
    }

    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        registerForClickListener(R.id.roadtrip_detail_about_website_container);
        registerForClickListener(R.id.roadtrip_detail_about_directions_container);
        registerForClickListener(R.id.roadtrip_review_btn);
        // Falls back to null when the key is absent, but the rest of this method dereferences the
        // pin, so the arguments must carry it.
        roadtripPin = BundleChecker.getExtra(ProRoadtripPinDetailActivity.INTENT_ROADTRIP_PIN, null, getArguments());
        // Hides the row for null, empty or the literal text "null" in any letter case. The null
        // test comes first because isEmpty would throw on null.
        if(roadtripPin.mMapPinWebsite == null || "null".equalsIgnoreCase(roadtripPin.mMapPinWebsite) || roadtripPin.mMapPinWebsite.isEmpty()) {
            view.findViewById(R.id.roadtrip_detail_about_website_container).setVisibility(View.GONE);
        }

        // Gradient runs from the accent color on the left to 0, which is fully transparent, on the
        // right.
        int[] colors = {PreferencesFactory.getActiveAppPreferences().getAccentColor(), 0};

        GradientDrawable gradient = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, colors);

        // setBackground exists only from API 16, so older devices use the deprecated
        // setBackgroundDrawable; the annotations above cover both branches.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.findViewById(R.id.gradient_layout).setBackground(gradient);
        } else {
            view.findViewById(R.id.gradient_layout).setBackgroundDrawable(gradient);
        }

        this.setTitle("Roadtrip");

        roadtripTitle = (TextView) getActivity().findViewById(R.id.roadtrip_detail_title);
        roadtripTitle.setText(roadtripPin.mMapPinName);

        roadtripAbout = (TextView) getActivity().findViewById(R.id.roadtrip_detail_about);
        roadtripAbout.setText(formatAddress(roadtripPin));

        roadtripReview = (TextView) getActivity().findViewById(R.id.roadtrip_reviews_label);
        roadtripRatingHolder = (RatingHolder) getActivity().findViewById(R.id.roadtrip_rating);

        ProRoadtripPinRequester.getRoadtripPinReviews(new ProRoadtripPinRequester.RoadtripReviewsCallback() {
            @Override
            public void onComplete(ProRoadtripPinRequester.RoadtripPinRiviewHolder roadtripPinRiviewHolder) {
                // Pluralizes from the list size: 1 gives "(1 review)", and 0 or 3 give "(0
                // reviews)" or "(3 reviews)". Reviews without text are still counted here even
                // though bindReviewData skips them.
                roadtripReview.setText("(" + roadtripPinRiviewHolder.mRoadtripPinRiviews.size() + " review" + (roadtripPinRiviewHolder.mRoadtripPinRiviews.size() == 1 ? "" : "s") + ")");
                roadtripRatingHolder.setRating(roadtripPinRiviewHolder.mAverageRating);
                bindReviewData(roadtripPinRiviewHolder);
            }

            // Errors are ignored, so the label, rating and list stay as the layout defines them.
            @Override
            public void onError() {

            }
        }, roadtripPin);
    }

    /**
     * Builds the text from the roadtripPin field, not the parameter. Parts that are null or "null"
     * are skipped, while empty strings are kept. For example, "12 Main St", "Austin", "TX" and
     * "78701" give "12 Main St\nAustin, TX 78701 ", with a trailing space.
     */
    private CharSequence formatAddress(RoadtripPin roadtripPin) {
        StringBuilder addressBuilder =  new StringBuilder();

        if(this.roadtripPin.mAddress1 != null && !"null".equalsIgnoreCase(this.roadtripPin.mAddress1)) {
            addressBuilder.append(this.roadtripPin.mAddress1).append("\n");
        }
        if(this.roadtripPin.mCity != null && !"null".equalsIgnoreCase(this.roadtripPin.mCity)) {
            addressBuilder.append(this.roadtripPin.mCity).append(", ");
        }

        if(this.roadtripPin.mStateAbbr != null && !"null".equalsIgnoreCase(this.roadtripPin.mStateAbbr)) {
            addressBuilder.append(this.roadtripPin.mStateAbbr).append(" ");
        }

        if(this.roadtripPin.mZip != null && !"null".equalsIgnoreCase(this.roadtripPin.mZip)) {
            addressBuilder.append(this.roadtripPin.mZip).append(" ");
        }

        return addressBuilder.toString();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts at alpha 0 so the action bar is invisible over the header until the user scrolls.
        mActionBarBackgroundDrawable = getResources().getDrawable(R.color.main_fest_color);
        mActionBarBackgroundDrawable.setAlpha(0);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

        // getView is non-null here because onActivityCreated runs after onCreateView has returned
        // the layout.
        scrollView = (NotifyingScrollView)getView().findViewById(R.id.scroll_view);

        scrollView.setOnScrollChangedListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not handled here fall through to BaseFragment.onClick.
        int i = v.getId();
        if (i == R.id.roadtrip_detail_about_website_container) {
            mCallback.onClickWebsite(roadtripPin);

        } else if (i == R.id.roadtrip_detail_about_directions_container) {
            mCallback.onClickDirections(roadtripPin);

        } else if (i == R.id.roadtrip_review_btn) {
            onClickWriteReview(roadtripPin);

        } else {
            super.onClick(v);
        }
    }

    public void onClickWriteReview(RoadtripPin roadtripPin) {

        ReviewPOIDialogFragment fragment = ReviewPOIDialogFragment.newInstance(roadtripPin.mMapPinId, "");
        fragment.show(getFragmentManager(), null);
    }

    @Override
    public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
        // Fade distance is the header container height minus the action bar height. For example,
        // 600 minus 100 gives 500. Then t=250 gives ratio 0.5 and alpha 127, t of 500 or more
        // gives 255, and a negative t from overscroll clamps to 0.
        final int headerHeight = getView().findViewById(R.id.transparent_container).getHeight() - ((ActionBarActivity)getActivity()).getSupportActionBar().getHeight();
        final float ratio = (float) Math.min(Math.max(t, 0), headerHeight) / headerHeight;
        final int newAlpha = (int) (ratio * 255);
        mActionBarBackgroundDrawable.setAlpha(newAlpha);
        ((ActionBarActivity)getActivity()).getSupportActionBar().setBackgroundDrawable(mActionBarBackgroundDrawable);

        // The header image moves a quarter as far as the content: a scrollY of 400 scrolls it by
        // 100 pixels.
        getView().findViewById(R.id.prof_hdr_image_bg).scrollTo(0, who.getScrollY() / 4);
    }

    public void bindReviewData(ProRoadtripPinRequester.RoadtripPinRiviewHolder data) {
        // The reviews callback can run when the fragment has no activity; then nothing is bound.
        if (getActivity() == null) {
            return;
        }
        LinearLayout ll = (LinearLayout) getActivity().findViewById(R.id.roadtrip_reviews_list);
        // Counts only the rows actually added, so the background colors keep alternating when
        // reviews without text are skipped.
        int i = 0;
        for (ProRoadtripPinRequester.RoadtripPinRiview review : data.mRoadtripPinRiviews) {
            // Skips reviews whose text is null, empty or "null" in any letter case.
            if ((review.mReviewText != null) && (!review.mReviewText.equalsIgnoreCase("")) && (!review.mReviewText.equalsIgnoreCase("null"))) {

                // Inflated without a parent, so the row gets its layout params when addView adds
                // it to the list.
                RelativeLayout item = (RelativeLayout) LayoutInflater.from(getActivity()).inflate(R.layout.vendor_detail_review_item, null);

                ReviewItemHolder view = new ReviewItemHolder(item);
                item.setTag(view);

                // The title is hidden when null or "null" after trimming. An empty title is still
                // shown, as blank text.
                if (review.mTitle == null || review.mTitle.trim().equalsIgnoreCase("null")) {
                    view.title.setVisibility(View.GONE);
                } else {
                    view.title.setText(review.mTitle.trim());
                }

                view.text.setText(review.mReviewText.trim());
                // Review times are formatted for one fixed time zone ID rather than the device's
                // zone.
                view.date.setText(Utils.getReviewTime(review.mReviewDateTime, "America/Chicago"));
                view.rating.setRating(review.mRating);

                // Even-indexed rows get the lighter gray and odd-indexed rows the darker one.
                if (i % 2 == 0) {
                    item.setBackgroundColor(Color.parseColor("#ECECEC"));
                } else {
                    item.setBackgroundColor(Color.parseColor("#DCDCDC"));
                }

                i++;

                ll.addView(item);
            }
        }

    }

    /**
     * Looks up a review row's views once and keeps them; bindReviewData stores it as the row's
     * tag.
     */
    private static class ReviewItemHolder {
        public final TextView title;
        public final TextView date;
        public final TextView text;
        public final RatingHolder rating;

        public ReviewItemHolder(View v) {
            title = (TextView) v.findViewById(R.id.reviewed_title);
            date = (TextView) v.findViewById(R.id.reviewed_date);
            text = (TextView) v.findViewById(R.id.reviewed_text);
            rating = (RatingHolder) v.findViewById(R.id.reviewed_stars);
        }
    }

}
