/*
 * Shows the profile screen for one place, identified by the "poi_id" and "poi_url" arguments that
 * newInstance stores. onViewCreated asks DataLoader for the place details, and either outcome
 * reads the Place from PlaceDao into mPOI and calls bindAllData. bindAllData fills the header and
 * builds one child fragment per section that has content. The menu, click and add-to-menu handlers
 * all read mPOI, which is set only once the load has completed. Map, Twitter and website actions
 * go to the host activity through Callback.
 */
package com.bridania.master.retail.poi;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.DataLoader;
import com.bridania.master.lineup.event.EventWhenFragment;
import com.bridania.master.lineup.performer.AboutFragment;
import com.bridania.master.lineup.performer.ShareFragment;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ImageUrlBuilder;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.FestTextView;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Address;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;
import com.garravik.data.model.PlacePin;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.PlaceDao;
import com.garravik.data.wrapper.PlacePinDao;

import java.util.ArrayList;
import java.util.List;

public class POIDetailFragment extends ProfileFragment {

    private static final String TAG = POIDetailFragment.class.getSimpleName();

    /**
     * The place being shown. It is null until a load callback assigns it, and every handler that
     * uses it dereferences it.
     */
    private Place mPOI;
    private ProgressDialog mDialog;
    private String loading;
    /**
     * Host activity that receives map, Twitter and website actions. It is set in onAttach, before
     * any view or click exists.
     */
    private Callback mCallback;
    private TextView detailsText;
    private boolean aboutIsEmpty = true;
    /**
     * Kept from onCreateOptionsMenu so the load callback can reveal the map item later. It stays
     * null until the options menu has been created.
     */
    private Menu mMenu;
    private LinearLayout addToMenuBtn;
    private FestImageView addToMenuBtnImg;
    private FestTextView addToMenuBtnTxt;

    /**
     * The two keys written here are the ones onViewCreated reads back from getArguments().
     */
    public static POIDetailFragment newInstance(long poi, String poiUrl) {
        POIDetailFragment fragment = new POIDetailFragment();

        Bundle args = new Bundle();
        args.putLong("poi_id", poi);
        args.putString("poi_url", poiUrl);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing id falls back to 1 and a missing URL to an empty string.
        final long poiId = BundleChecker.getExtra("poi_id", 1L, getArguments());
        final String poiUrl = BundleChecker.getExtra("poi_url", "", getArguments());

        loading = getString(R.string.pull_to_refresh_pull_label);

        mDialog = new ProgressDialog(getActivity());
        mDialog.setMessage(loading);
        mDialog.setIndeterminate(true);
        mDialog.setCancelable(false);

        detailsText = (TextView) view.findViewById(R.id.prof_hdr_details);

        // Both outcomes read the place from PlaceDao, so stored data is still shown when the fetch
        // fails. The getActivity() and getView() checks skip binding if the fragment was detached,
        // or its view destroyed, before the load finished.
        DataLoader.loadDetails(getActivity(), poiUrl, new PlaceDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                if (getActivity() != null && getView() != null) {
                    mPOI = new PlaceDao().getItem(poiId);
                    Address address = mPOI.getAddress();
                    if (address != null) {
                        // A zero latitude or a zero longitude counts as having no coordinates. For
                        // example, latitude 51.5 with longitude 0 makes the inner test true, so
                        // the map item stays hidden.
                        if (!(address.getLatitude() == 0 || address.getLongitude() == 0)) {
                            Menu menu = new MenuBuilder(getActivity());

                            // The null check covers a load that finishes before
                            // onCreateOptionsMenu has stored the menu.
                            if (mMenu != null) {
                                mMenu.findItem(R.id.menu_map).setVisible(true);
                            }

                            List<PlacePin> placePins = new PlacePinDao().getPinsOfPlace(mPOI.getPlaceId());
                            if (placePins.size() != 0) {
                                new MenuInflater(getActivity()).inflate(R.menu.poi_detail_menu, menu);
                            }
                        }
                    }
                    bindAllData();
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null && getView() != null) {
                    // Takes the same steps as onFinished, so the place already held by PlaceDao is
                    // shown after a failed fetch.
                    mPOI = new PlaceDao().getItem(poiId);
                    Address address = mPOI.getAddress();
                    if (address != null) {
                        if (!(address.getLatitude() == 0 || address.getLongitude() == 0)) {
                            Menu menu = new MenuBuilder(getActivity());

                            if (mMenu != null) {
                                mMenu.findItem(R.id.menu_map).setVisible(true);
                            }

                            List<PlacePin> placePins = new PlacePinDao().getPinsOfPlace(mPOI.getPlaceId());
                            if (placePins.size() != 0) {
                                new MenuInflater(getActivity()).inflate(R.menu.poi_detail_menu, menu);
                            }
                        }
                    }
                    bindAllData();
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Sets the header details text to opaque white on every resume. Any exception is
            // printed and swallowed so that resuming continues.
            detailsText.setTextColor(0xFFFFFFFF);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The map item starts hidden. The load callback shows it only for a place whose latitude
        // and longitude are both nonzero.
        mMenu = menu;
        inflater.inflate(R.menu.poi_detail_menu, menu);
        mMenu.findItem(R.id.menu_map).setVisible(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == R.id.menu_map) {
            // This item is only visible after mPOI was loaded with a non-null address, which is
            // what makes these getAddress calls reach a value.
            mCallback.onClickMap(mPOI.getPlaceId(),
                    mPOI.getAddress().getLatitude(), mPOI.getAddress().getLongitude());
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public boolean canLike() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // Opens the map at the stored coordinates of the place.
        if (id == R.id.artist_detail_about_address_container) {
            mCallback.onClickMap(mPOI.getPlaceId(),
                    mPOI.getAddress().getLatitude(), mPOI.getAddress().getLongitude());
        } else if (id == R.id.artist_detail_about_twitter_container) {
            // The clicked view's tag carries the Twitter username to open.
            mCallback.onClickTwitter((String) v.getTag());
        } else if (id == R.id.artist_detail_about_website_container
                || id == R.id.artist_detail_about_facebook_container) {
            // Website and Facebook rows share one handler. The URL to open comes from the view's
            // tag.
            mCallback.onClickWebsite((String) v.getTag());
        } else if (id == R.id.poi_detail_add_to_menu) {
            onClickAddToMenu();
        } else if (id != R.id.artist_detail_review_website_container) {
            // Review website clicks are ignored here
            super.onClick(v);
        }
    }

    /**
     * The body is empty, so onClickAddToMenu does nothing visible for a reviewed place unless a
     * subclass overrides this method.
     */
    public void onClickViewReview(long poiId, Model.ModelType type) {
    }

    /**
     * Looks up the saved state by the place id. A reviewed place is routed to onClickViewReview
     * instead of being toggled. Otherwise the menu membership is flipped, and the button is
     * redrawn from the new state: a place now in the menu shows the remove text with a minus icon,
     * and one outside it shows the add text with a plus icon.
     */
    public void onClickAddToMenu() {
        POISaved poi = new POISaved(mPOI.getId());
        if (poi.isReviewed()) {
            onClickViewReview(mPOI.getId(), Model.ModelType.POI);
        } else {
            poi.toggleUserMenu();

            if (poi.isUserMenu()) {
                addToMenuBtnTxt.setText(R.string.my_menu_remove_btn_txt);
                addToMenuBtnImg.setVisibility(View.VISIBLE);
                addToMenuBtnImg.setImageResource(R.drawable.minus_ic_small);

            } else {
                addToMenuBtnTxt.setText(R.string.my_menu_add_btn_txt);
                addToMenuBtnImg.setVisibility(View.VISIBLE);
                addToMenuBtnImg.setImageResource(R.drawable.plus_ic_small);
            }
        }
    }

    /**
     * Adds a section only when the place has content for it. The order of the adds fixes the order
     * of the tab names passed to setupProfileTabs. All fragment replacements go into one
     * transaction, which is committed after the tabs are set up.
     */
    public void setTabs(Place poi) {
        ArrayList<String> poiTabs = new ArrayList<String>();
        List<Event> poiEvents = new EventDao().getEventsByPlace(poi);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if (poi.getProductGroup() != null) {
            ft.replace(R.id.profile_menu_container, MenuFragment.newInstance(poi.getPlaceId()));
            poiTabs.add(PROFILE_MENU);
        }

        if (poiEvents != null && poiEvents.size() != 0) {
            // The tag "SCHEDULE" lets the schedule fragment be looked up by tag in the child
            // fragment manager.
            ft.replace(R.id.profile_schedule_container, EventWhenFragment.newInstance(poi.getPlaceId()), "SCHEDULE");
            poiTabs.add(PROFILE_SCHEDULE);
        }

        if (hasAboutSection(poi)) {
            AboutFragment.Builder builder = new AboutFragment.Builder();
            builder.setDescription(poi.getDescription());

            builder.setWebsiteUrl(poi.getWebsiteUrl()).setFacebook(poi.getFacebookUrl())
                    .setTwitter(poi.getTwitterUsername())
                    .setInstagram(poi.getInstagramUrl());

            if (poi.getAddress() != null) {
                // The address row appears only when a street is present. For example, street "1
                // Main St", locality "Springfield", region "IL" and postcode "62701" give "1 Main
                // St\nSpringfield, IL 62701".
                if (poi.getAddress().getStreet() != null && !poi.getAddress().getStreet().equals("")) {
                    builder.setAddress(poi.getPlaceId(),
                            poi.getAddress().getStreet() + "\n" +
                                    poi.getAddress().getLocality() + ", " +
                                    poi.getAddress().getRegion() + " " +
                                    poi.getAddress().getPostcode());
                }
            }
            AboutFragment aboutFragment = builder.build();
            ft.replace(R.id.profile_about_container, aboutFragment);
            poiTabs.add(PROFILE_ABOUT);
        }

        if (PreferencesFactory.getActiveAppPreferences().getPOIReviewsEnabled()) {
            // The reviews fragment gets the place link with "/ratings" appended, so a link ending
            // in "/places/7" becomes "/places/7/ratings".
            ft.replace(R.id.profile_review_container, ReviewFragment.newInstance(poi.getPlaceId(), poi.getLink() + "/ratings"));
            poiTabs.add(PROFILE_REVIEWS);
        }

        if (poi.getMessage() != null && !poi.getMessage().equals("")) {
            ft.replace(R.id.profile_share_container, ShareFragment.newInstance(poi.getMessage()));
            poiTabs.add(PROFILE_SHARE);
        }

        setupProfileTabs(poiTabs);
        ft.commit();
    }

    /**
     * True when at least one of description, Facebook, website, Instagram or Twitter is non-null
     * and not empty.
     */
    private boolean hasAboutSection(Place poi) {
        return (poi.getDescription() != null && !poi.getDescription().equals("")) ||
                (poi.getFacebookUrl() != null && !poi.getFacebookUrl().equals("")) ||
                (poi.getWebsiteUrl() != null && !poi.getWebsiteUrl().equals("")) ||
                (poi.getInstagramUrl() != null && !poi.getInstagramUrl().equals("")) ||
                (poi.getTwitterUsername() != null && !poi.getTwitterUsername().equals(""));
    }

    /**
     * Builds the header and tabs, then opens the first tab found in this order: menu, about,
     * schedule. Share is chosen when none of those apply.
     */
    public void bindAllData() {
        bindHeaderData();
        setTabs(mPOI);

        if (mPOI.getProductGroup() != null) {
            chooseTab(PROFILE_MENU);
        } else if (hasAboutSection(mPOI)) {
            chooseTab(PROFILE_ABOUT);
        } else if (new EventDao().getEventsByPlace(mPOI).size() > 0) {
            chooseTab(PROFILE_SCHEDULE);
        } else {
            chooseTab(PROFILE_SHARE);
        }

    }

    private void bindHeaderData() {
        // The image URL is set in a pre-draw listener because the view's measured height is known
        // only once layout has run. Returning true lets the draw go ahead.
        final NetworkImageView imageView = (NetworkImageView) getView().findViewById(R.id.prof_hdr_image_bg);
        imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
        imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                int height = imageView.getMeasuredHeight();
                imageView.setDefaultImageResId(R.drawable.profile_default_header_bg);

                String url = ImageUrlBuilder.getImageUrl(mPOI.getOriginalImageUrl(),
                        getResources().getDisplayMetrics().widthPixels,
                        height);

                imageView.setImageUrl(url, DataFetcher.getInstance(getActivity().getApplicationContext()).getImageLoader());

                return true;
            }
        });

        // The header is first set with the name alone. It is then set again with the average
        // rating and rating count only when both the app and the global review settings are on;
        // otherwise it uses the location.
        setupHeader(mPOI.getName());
        boolean poiReviewsEnabled = PreferencesFactory.getActiveAppPreferences().getPOIReviewsEnabled();
        boolean headerReviewsEnabled = PreferencesFactory.getGlobalPreferences().hasRetailHeaderReviewsEnabled();
        if (headerReviewsEnabled && poiReviewsEnabled) {
            setupHeader(mPOI.getName(), mPOI.getAverageRating(), mPOI.getRatingsCount());
        } else {
            setupHeader(mPOI.getName(), mPOI.getLocation(), null);
        }
    }

    /**
     * Implemented by the host activity and obtained in onAttach.
     */
    public interface Callback {
        public void onClickWebsite(String url);

        public void onClickTwitter(String username);

        public void onClickMap(long placeId, double latitude, double longitude);
    }

}
