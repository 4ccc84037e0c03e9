/*
 * Shows one parking lot as a profile screen: a header with name and location, an About tab with
 * the HTML description, and reviews. Binding waits for the data set requested in onViewCreated.
 * onReady then sets up the tab, binds the data and wires both description webviews to one size
 * callback. The two webviews report their drawn heights, and once both are known the callback
 * decides whether the full text fits or a read more/less toggle is needed. onResume resets those
 * heights, so the decision is made again after each resume.
 */
package com.bridania.master.map.pro.parking.detail;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ReviewModel;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class ParkingDetailFragment extends ProfileFragment implements DataSet.DataSetLoader {
    private static final String TAG = ParkingDetailFragment.class.getSimpleName();

    /**
     * Set only by newInstance through setParking. onViewCreated and every bind method read it
     * without a null check.
     */
    private Parking mParking;
    private Callback mCallback;
    private TextView mapButtonText;
    private TextView detailText;
    private ProgressDialog mDialog;
    /**
     * The loading label that onViewCreated gives to mDialog.
     */
    private String loading;
    /**
     * Set to true by setTabs. bindAllData binds the about section only when it is true.
     */
    private boolean hasAbout = false;
    View mView;

    private BitmapCache mCache;

    /**
     * bindReviewData returns early while this is null.
     */
    private List<ReviewModel> parkingReviews;

    private String readMore;
    private String readLess;
    private ProfileWebView openWebview;
    private ProfileWebView closedWebview;
    /**
     * Records what a tap on the read toggle would do. True means the text is collapsed and can be
     * expanded, which matches the readMore label that onReady sets in that case.
     */
    private boolean expand;
    /**
     * Read from global preferences in onReady. It decides whether the description starts fully
     * shown.
     */
    public boolean startExpanded;
    private TextView openCloseText;
    private View openCloseTextContainer;
    private boolean aboutIsEmpty = true;
    /**
     * -1 means the open webview has not reported a height yet. onResume resets it to -1.
     */
    private int openViewHeight;
    /**
     * -1 means the collapsed webview has not reported a height yet. It is reset together with
     * openViewHeight.
     */
    private int closedViewHeight;
    /**
     * Makes the visibility choice in the size callback run at most once per resume.
     */
    private boolean hasAutoAdjustedForViewReported;


    public interface Callback {
        void onClickMap();
        void onClickMapLayout(double lat, double lon);
        void onClickWriteReview(long id);
    }

    /**
     * The model is handed over through a setter rather than fragment arguments, so mParking is set
     * only when the fragment is built this way.
     */
    public static ParkingDetailFragment newInstance(Parking parking) {
        ParkingDetailFragment fragment = new ParkingDetailFragment();
        fragment.setParking(parking);
        return fragment;
    }

    public ParkingDetailFragment() {

    }

    public void setParking(Parking parking) {
        mParking = parking;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCache = new BitmapCache();
        mView = new View(getActivity());

        // The dialog is configured here but not shown by this method.
        loading = getString(R.string.pull_to_refresh_pull_label);
        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(loading);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        detailText = (TextView) view.findViewById(R.id.prof_hdr_details);
        mapButtonText = (TextView) view.findViewById(R.id.artist_detail_about_map_txt);
        registerForClickListener(R.id.artist_detail_about_map_container);
        // The key joins POI with the lot id. Binding continues in onReady once the data set is
        // ready.
        ModelCore.getCore().requestDataSet("POI" + mParking.getId(), this);
    }

    @Override
    public void onPause() {
        super.onPause();

        mCache.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Heights go back to -1 so the size callback measures both webviews again and re-decides
        // which one is visible.
        openViewHeight = -1;
        closedViewHeight = -1;
        hasAutoAdjustedForViewReported = false;

        // Each resume resets the text colours, undoing the highlight that onClickMap puts on
        // detailText. Any exception is printed and ignored.
        try {
            detailText.setTextColor(Color.WHITE);
            mapButtonText.setTextColor(Color.parseColor("#3f3f3f"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        mCache.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.artist_detail_about_read_container) {
            // The read more/less container is handled without any action here
        } else if (id == R.id.artist_detail_about_map_container) {
            // Sends the lot's coordinates to the host's onClickMapLayout.
            mCallback.onClickMapLayout(mParking.getLat(), mParking.getLon());
        } else {
            super.onClick(v);
        }
    }

    @Override
    public boolean canLike() {
        return false;
    }

    @Override
    public void onClickMap() {
        Log.i(TAG, "Clicked details");
        // This highlight lasts until onResume sets the text back to white.
        detailText.setTextColor(getResources().getColor(R.color.profile_header_liked));
        startActivity(new Intent(getActivity(), MapTabActivity.class));
    }

    public void setTabs() {
        ArrayList<String> tabNames = new ArrayList<>();
        tabNames.add(PROFILE_ABOUT);
        // Only the about tab is ever added, so hasAbout always ends up true here.
        hasAbout = true;
        if(tabNames != null)
        {
            setupProfileTabs(tabNames);
        }
    }

    public void bindAllData() {
        // Binds the header first, then the about section when setTabs has run, then the reviews.
        bindHeaderData();

        if (hasAbout) { bindAboutData(); }

        bindReviewData();
    }

    private void bindHeaderData() {
        String location = "";
        // A missing location and the literal text "null" both give an empty location line.
        if(mParking.getLocation()!=null && !mParking.getLocation().equals("null")) {
            location = mParking.getLocation();
        }

        setupHeader(mParking.getName(), location, null);
    }

    /**
     * Loads the description into both webviews, as the other profile screens do, and shows the map
     * row. onReady then picks which webview stays.
     */
    public void bindAboutData() {
        openWebview = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_s);
        closedWebview = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_u);
        String description = mParking.getDescription();
        // A null or empty description leaves both webviews unloaded and aboutIsEmpty true.
        // Otherwise white font tags are switched to black before the HTML is escaped and loaded
        // into both views.
        if (description != null && !description.equals("")) {
            String htmlContent = Utils.escapeHtmlContent(description.replace("<font color=\"white\">", "<font color=\"black\">"));
            openWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            closedWebview.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
            aboutIsEmpty = false;
        }
        // The map row is shown whether or not there was a description.
        getView().findViewById(R.id.artist_detail_about_map_container).setVisibility(View.VISIBLE);
    }

    public void bindReviewData() {
        ViewGroup reviewsLayout = (ViewGroup) LayoutInflater.from(getActivity())
                .inflate(R.layout.profile_detail_review, null);

        if (parkingReviews == null) {
            return;
        }

        int index = 0;
        // Reviews whose text is null, empty or "null" are skipped and do not advance index, so the
        // colours alternate among shown rows only. For example, if the second review is skipped,
        // the third gets index 1 and the #D2D5D6 background.
        for (ReviewModel parkingReview : parkingReviews) {
            if (parkingReview.getReviewText() == null
                    || parkingReview.getReviewText().equalsIgnoreCase("")
                    || parkingReview.getReviewText().equalsIgnoreCase("null")) {
                continue;
            }

            RelativeLayout reviewItem = (RelativeLayout) LayoutInflater.from(getActivity())
                    .inflate(R.layout.vendor_detail_review_item, null);
            ReviewItemHolder holder = new ReviewItemHolder(reviewItem);
            reviewItem.setTag(holder);

            // A title of "null" hides the title view; any other title is shown trimmed.
            if (parkingReview.getTitle().trim().equalsIgnoreCase("null") || parkingReview.getTitle().trim() == null) {
                holder.title.setVisibility(View.GONE);
            } else {
                holder.title.setText(parkingReview.getTitle().trim());
            }

            holder.text.setText(parkingReview.getReviewText().trim());
            // Review times are formatted for the America/Chicago time zone.
            holder.date.setText(Utils.getReviewTime(parkingReview.getReviewDateTime(), "America/Chicago"));
            holder.rating.setRating(parkingReview.getRating());

            if (index % 2 == 0) {
                reviewItem.setBackgroundColor(Color.parseColor("#C7CACC"));
            }
            else {
                reviewItem.setBackgroundColor(Color.parseColor("#D2D5D6"));
            }

            reviewsLayout.addView(reviewItem);
            index++;
        }
    }

    /**
     * Returns no data set. onReady does not read the set it is given.
     */
    @Override
    public DataSet load() {
        return null;
    }

    @Override
    public DataSet reload(DataSet set) {
        return set;
    }

    @Override
    public void onReady(DataSet set) {
        // Skipped when the fragment is detached, because getString and getView below need an
        // attached activity.
        if(getActivity() != null) {
            setTabs();
            chooseTab(PROFILE_ABOUT);
            bindAllData();
            ModelQueries.getParkingDisplayName(DatabaseFactory.getAppDatabase(), mParking.getTypeId());
            readMore = getString(R.string.artist_read_more);
            readLess = getString(R.string.artist_read_less);
            startExpanded = PreferencesFactory.getGlobalPreferences().hasProfileBioExpandedEnabled();

            // Looked up again here, together with the toggle views, because the size callback
            // below compares reporting views against these fields.
            openWebview = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_s);
            closedWebview = (ProfileWebView) getView().findViewById(R.id.artist_detail_about_webview_u);
            openCloseText = (TextView) getView().findViewById(R.id.artist_detail_about_read_more);
            openCloseTextContainer = getView().findViewById(R.id.artist_detail_about_read_container);

            ProfileWebView.Callback callback = new ProfileWebView.Callback() {
                @Override
                public void reportSizeOnDraw(View view, int width, int height) {

                    // Each webview's first reported height is kept. Later reports are ignored
                    // until onResume resets the heights to -1.
                    if(view==openWebview && openViewHeight == -1) {
                        openViewHeight = height;
                    }

                    if(view==closedWebview && closedViewHeight == -1) {
                        closedViewHeight = height;
                    }

                    // Once both heights are known, an open view no taller than the collapsed one
                    // means the whole text fits: only the open view stays, and the toggle is
                    // hidden and made unclickable. For example, open 300 and collapsed 120 keeps
                    // the toggle, and startExpanded then picks which view remains.
                    if(openViewHeight != -1 && closedViewHeight != -1 && !hasAutoAdjustedForViewReported) {
                        hasAutoAdjustedForViewReported = true;

                        if(openViewHeight <= closedViewHeight) {
                            openWebview.setVisibility(View.VISIBLE);
                            closedWebview.setVisibility(View.GONE);
                            openCloseText.setVisibility(View.GONE);
                            openCloseTextContainer.setClickable(false);
                        } else if(startExpanded) {
                            expand = false;
                            openWebview.setVisibility(View.VISIBLE);
                            closedWebview.setVisibility(View.GONE);
                        } else {
                            openWebview.setVisibility(View.GONE);
                            closedWebview.setVisibility(View.VISIBLE);
                            expand = true;
                        }
                    }

                }
            };

            // Both webviews share one callback, which tells them apart by comparing the reporting
            // view with the fields.
            openWebview.setCallback(callback);
            closedWebview.setCallback(callback);

            // Until the sizes arrive, a collapsed start shows both webviews so that each can draw
            // and report its height. An expanded start changes only the toggle text.
            if(startExpanded) {
                expand = false;
                openCloseText.setText(readLess);
            } else {
                openWebview.setVisibility(View.VISIBLE);
                closedWebview.setVisibility(View.VISIBLE);
                openCloseText.setText(readMore);
                expand = true;
            }

            setMinScrollHeight();
        }

    }

    /**
     * Holds the four views of one review row, looked up once. bindReviewData also stores it as the
     * row's tag.
     */
    private static class ReviewItemHolder {
        public final TextView title, date, text;
        public final RatingHolder rating;

        public ReviewItemHolder(View v) {
            title = (TextView) v.findViewById(R.id.reviewed_title);
            date = (TextView) v.findViewById(R.id.reviewed_date);
            text = (TextView) v.findViewById(R.id.reviewed_text);
            rating = (RatingHolder) v.findViewById(R.id.reviewed_stars);
        }
    }
}
