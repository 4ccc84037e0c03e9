/*
 * Shows the profile screen for one place used as a stage. It refreshes the place from its URL
 * through DataLoader, then reads it from PlaceDao by id to fill the header and tabs. onAttach
 * reads the ids from the arguments set by newInstance, so they are ready before onViewCreated
 * starts the load. Whether the load finishes or fails, loadPlaceInfo runs on whatever PlaceDao
 * holds, and bindHeaderData then sets the header, builds the tabs in setTabs and picks the opening
 * one. A map menu item appears only when the place has nonzero coordinates, and tapping it goes to
 * the host through Callback.
 */
package com.bridania.master.lineup.stage;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.data.DataLoader;
import com.bridania.master.lineup.event.EventWhenFragment;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.lineup.performer.AboutFragment;
import com.bridania.master.lineup.performer.ShareFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.poi.ReviewFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Address;
import com.garravik.data.model.Event;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.PlaceDao;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class StageFragment extends ProfileFragment {
    private static final String TAG = StageFragment.class.getSimpleName();
    /**
     * Static, so it is shared by every StageFragment: onResume sets it true and onPause sets it
     * false.
     */
    private static boolean isInFront = false;
    private EventsAdapter mAdapter;
    private Place mPlace;
    private Callback mCallback;
    private TextView detailText;
    private long mPlaceId;
    private String mPlaceUrl;

    public static StageFragment newInstance(long placeId, long lineupFilterId, String placeUrl) {
        StageFragment fragment = new StageFragment();
        Bundle args = new Bundle();
        args.putLong("lineup_filter_id", lineupFilterId);
        args.putLong("place_id", placeId);
        args.putString("place_url", placeUrl);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback; the map action is handed to it.
        mCallback = castActivity(Callback.class);
        // Only place_id and place_url are read back here; the lineup filter id stored by
        // newInstance is not read in this class.
        mPlaceId = BundleChecker.getExtraOrThrow("place_id", Long.class, getArguments());
        mPlaceUrl = BundleChecker.getExtraOrThrow("place_url", String.class, getArguments());
    }

    @Override
    public boolean canLike() {
        return false;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        detailText = (TextView) view.findViewById(R.id.prof_hdr_details);

        // Both outcomes go to loadPlaceInfo, so data already held by PlaceDao still shows after a
        // failed refresh. The getActivity check skips the work if the fragment has been detached
        // before the callback arrives.
        DataLoader.loadDetails(getActivity(), mPlaceUrl, new PlaceDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                if (getActivity() != null) {
                    loadPlaceInfo();
                }
            }

            @Override
            public void onError() {
                if (getActivity() != null) {
                    loadPlaceInfo();
                }
            }
        });
    }

    private void loadPlaceInfo() {
        // Looks the place up by the id from the arguments, not by its URL.
        mPlace = new PlaceDao().getItem(mPlaceId);

        Address address = mPlace.getAddress();
        // A zero latitude or longitude counts as no location. Invalidating the menu makes
        // onCreateOptionsMenu run again now that mPlace is set, so the map item can appear.
        if (address != null && address.getLatitude() != 0 && address.getLongitude() != 0) {
            getActivity().supportInvalidateOptionsMenu();

        }
        bindHeaderData();
    }

    @Override
    public void onPause() {
        Log.d(TAG, "Stage activity onPause");
        if (mAdapter != null){
            mAdapter.onPause();
        }
        isInFront = false;
        super.onPause();
        // Stores 0 under TAG, the same value clearListPosition writes.
        saveListPosition();
    }

    @Override
    public void onResume() {
        super.onResume();
        isInFront = true;

        if (detailText != null) detailText.setTextColor(Color.WHITE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearListPosition();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The map item is added only when the menu is still empty and the place has nonzero
        // coordinates, the same test loadPlaceInfo uses.
        if (menu.size() == 0 && mPlace != null && mPlace.getAddress() != null && mPlace.getAddress().getLatitude() != 0 && mPlace.getAddress().getLongitude() != 0) {
            inflater.inflate(R.menu.poi_detail_menu, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_map) {

            onClickMap();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClickMap() {
        // A stage has no event time here, so an empty string is passed, and the place name fills
        // the address line.
        String eventDateTime = "";
        Address address = mPlace.getAddress();
        if (address != null) {
            mCallback.displayMap(mPlace.getName(), eventDateTime, new LatLng(address.getLatitude(), address.getLongitude()));
        }
    }

    public static interface Callback {
        public void onClickTickets(String url);
        public void displayMap(String addressLineOne, String eventDateTime, LatLng latLng);
    }

    public void clearListPosition() {
        int listPosition = 0;
        PreferencesFactory.getActiveAppPreferences().setListPosition(listPosition, TAG);
    }

    public void saveListPosition(){
        PreferencesFactory.getActiveAppPreferences().setListPosition(0, TAG);
    }

    /**
     * Each section is added only when it has content or is enabled, and its tab name goes into
     * tabNames in the same order. setupProfileTabs gets the list before the transaction commits.
     * The commitAllowingStateLoss call lets the commit go through even after the activity has
     * saved its state, as when the load callback arrives late, but those fragments are then not
     * restored.
     */
    public void setTabs(Place place) {
        ArrayList<String> tabNames = new ArrayList<String>();

        EventDao eventDao = new EventDao();
        List<Event> events = eventDao.getEventsByPlace(place);

        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        if (events != null && events.size() > 0) {
            fragmentTransaction.replace(R.id.profile_schedule_container, EventWhenFragment.newInstance(place.getPlaceId()), "SCHEDULE");
            tabNames.add(PROFILE_SCHEDULE);
        }

        // Reviews depend on an app preference rather than on the place's data, and fetch from the
        // place link with /ratings appended.
        if (PreferencesFactory.getActiveAppPreferences().getStageReviewsEnabled()) {
            fragmentTransaction.replace(R.id.profile_review_container, ReviewFragment.newInstance(place.getPlaceId(), place.getLink() + "/ratings"));
            tabNames.add(PROFILE_REVIEWS);
        }

        if (place.getDescription() != null && !place.getDescription().equals("")) {
            AboutFragment.Builder aboutBuilder = new AboutFragment.Builder();

            aboutBuilder.setWebsiteUrl(place.getWebsiteUrl())
                    .setFacebook(place.getFacebookUrl())
                    .setTwitter(place.getTwitterUsername());

            AboutFragment aboutFragment = aboutBuilder.setDescription(place.getDescription()).build();

            fragmentTransaction.replace(R.id.profile_about_container, aboutFragment);
            tabNames.add(PROFILE_ABOUT);
        }

        if (place.getMessage() != null && !place.getMessage().equals("")) {
            fragmentTransaction.replace(R.id.profile_share_container, ShareFragment.newInstance(place.getMessage()));
            tabNames.add(PROFILE_SHARE);
        }

        setupProfileTabs(tabNames);
        fragmentTransaction.commitAllowingStateLoss();
    }

    private void bindHeaderData() {
        if (mPlace != null) {
            setupHeader(mPlace.getName());

            final NetworkImageView imageView = (NetworkImageView) getView().findViewById(R.id.prof_hdr_image_bg);
            imageView.setBackgroundColor(getResources().getColor(R.color.transparent));
            // Waits until layout so the measured height is known; the image URL then asks for
            // screen width by that height. Returning true lets drawing go on.
            imageView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    int height = imageView.getMeasuredHeight();
                    imageView.setDefaultImageResId(R.drawable.profile_default_header_bg);
                    String url = ImageUrlBuilder.getImageUrl(mPlace.getOriginalImageUrl(), getResources().getDisplayMetrics().widthPixels, height);
                    imageView.setImageUrl(url, DataFetcher.getInstance(getActivity().getApplicationContext()).getImageLoader());
                    return true;
                }
            });
        }

        setTabs(mPlace);

        EventDao eventDao = new EventDao();
        // Events are queried again to choose the opening tab: schedule if there are events,
        // otherwise about if there is a description, otherwise share.
        List<Event> events = eventDao.getEventsByPlace(mPlace);

        if (events != null && events.size() > 0) {
            chooseTab(PROFILE_SCHEDULE);
        } else if (hasAbout()) {
            chooseTab(PROFILE_ABOUT);
        } else {
            chooseTab(PROFILE_SHARE);
        }
    }

    /**
     * True if the description is non-null and non-empty, which is when setTabs adds the about tab.
     */
    private boolean hasAbout() {
        return mPlace.getDescription() != null && !mPlace.getDescription().equals("");
    }
}
