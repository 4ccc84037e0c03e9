/*
 * Builds a tabbed pager of place categories. setupActivity runs from both onCreate and onNewIntent
 * and loads the tab groups from an endpoint taken from the intent. When that load finishes,
 * addTabs makes one POIFragment per category plus an optional web store tab. Once tabs exist,
 * onRefresh loads the place list and asks every POIFragment tab to reload its POIs, and
 * mIsRefreshing keeps only one such load running. onResume counts a rating event and may open a
 * POI detail screen from the intent.
 */
package com.bridania.master.retail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.retail.poi.POIFragment;
import com.bridania.master.web.WebFragment;
import com.garravik.data.model.Taxonomy;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.PlaceDao;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.codechimp.apprater.AppRater;

public class ConfigurableRetailTabActivity extends PagerActivity implements POIFragment.RefreshListener {
    protected static String EXTRA_POI_IDS 	= "poi_ids";
    protected static String EXTRA_WEBINFOS 	= "web_infos";
    protected static String EXTRA_WHATS_HOT = "whats_hot";
    protected static String EXTRA_MY_MENU 	= "my_menu";

    public static String EXTRA_SELECTED_TAB = "retail_selected_tab";

    /**
     * Built in addTabs; it stays null until the tab groups have loaded and at least one category
     * exists.
     */
    protected SimpleFragmentPagerAdapter mAdapter;
    protected boolean 					 mIsRefreshing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivity();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The stored intent is replaced because setupActivity, addTabs and onResume all read
        // extras through getIntent; without this they would keep reading the first intent.
        setIntent(intent);
        setupActivity();
    }

    private void setupActivity(){
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        // Without extras an empty bundle is used, so the endpoint falls back to place-tabs and the
        // title to the default title resource.
        final String tabsEndpoint = bundle.getString("tabs_endpoint", "place-tabs");
        String title = bundle.getString("title", getString(R.string.eat_drink_shop_title));
        setTitle(title);
        // The progress bar shown here is hidden at the start of addTabs.
        mProgressBar.setVisibility(View.VISIBLE);

        DataLoader.loadDetails(this, DataLoader.POIS_BASE_URL + tabsEndpoint, new GroupsDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onFinished() {
                addTabs(tabsEndpoint);
            }

            @Override
            public void onError() { }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(AppRater.TAG, "Significant Event occured from class: "
                + getClass().getSimpleName());

        AppRater.incrementSignificantEventCount(this,
                PreferencesFactory.getGlobalPreferences().getAppRatingViewPOIEventWeight());

        // When the intent carries a non-empty "poi_id", that POI's detail screen is opened once.
        String poiId = getIntent().getStringExtra("poi_id");
        if (poiId != null && !"".equalsIgnoreCase(poiId)){
            Intent i = new Intent(this, POIDetailActivity.class);
            i.putExtra("poi_id", poiId);
            getIntent().removeExtra("poi_id");
            startActivity(i);
        }
    }

    @Override
    protected void trackPageView(int position) {
        // With no tabs nothing is tracked; otherwise the tab title at that position becomes the
        // screen name.
        if (mAdapter.getCount() > 0) {
            CharSequence title = mAdapter.getTitleForPosition(position);
            AnalyticsManagerVersion4.trackScreenView(this, title.toString());
        }
    }

    public void addTabs(String tabsEndpoint) {
        mProgressBar.setVisibility(View.GONE);

        List<SimpleFragmentPagerAdapter.FragmentParams> navItems = new ArrayList<>();
        HashMap<String, String> poiids = new HashMap<>();
        boolean hasMyMenu = getIntent().getBooleanExtra(EXTRA_MY_MENU, false);

        // Categories are looked up by the same endpoint string that setupActivity loaded.
        List<Taxonomy> categories = new GroupsDao().getPOICategories(tabsEndpoint);

        // With no categories no adapter is set and no refresh starts; only the progress bar is
        // hidden.
        if (categories.size() != 0){
            //If Category Index has categories
            for(Taxonomy category : categories ) {

                String tabName = category.getName();
                Bundle bundle = new Bundle();

                // Each tab's fragment receives, through the bundle keys PIN_CATEGORY_ID and
                // CATEGORY_LINK, the category's taxonomy id cast to int and the category's link.
                int pinLayerID = (int) category.getTaxonomyId();
                bundle.putInt("PIN_CATEGORY_ID", pinLayerID);
                String categoryLink = category.getLink();
                bundle.putString("CATEGORY_LINK", categoryLink);

                navItems.add(new SimpleFragmentPagerAdapter.FragmentParams(POIFragment.class, tabName, tabName, bundle));
            }

            String RetailStoreUrl = PreferencesFactory.getActiveAppPreferences().getRetailStoreUrl();
            String RetailStoreTitle = PreferencesFactory.getActiveAppPreferences().getRetailStoreTitle();
            // The web store tab is appended after all category tabs, and only when a store URL is
            // configured; its title serves as both tab names.
            if (!TextUtils.isEmpty(RetailStoreUrl)) {
                navItems.add(new SimpleFragmentPagerAdapter.FragmentParams(WebFragment.newInstance(RetailStoreTitle, RetailStoreUrl, false), RetailStoreTitle, RetailStoreTitle));
            }

            mAdapter = new SimpleFragmentPagerAdapter(this, navItems);
            setPagerAdapter(mAdapter);
            if(categories.size() > 0){
                onRefresh(false);
            }
        }
    }

    @Override
    public void onRefresh(final boolean userAction) {
        // The flag drops overlapping refresh requests; it is cleared in onFinished and onError.
        if (!mIsRefreshing) {
            mIsRefreshing = true;
            // userAction is passed through to the place-list load unchanged.
            DataLoader.loadList(this, DataLoader.PLACES_URL, new PlaceDao(), userAction, new DataLoader.OnDataLoaderListener() {
                @Override
                public void onFinished() {
                    mIsRefreshing = false;
                    // Only POIFragment tabs reload their POIs; the type check skips the web store
                    // tab.
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        Fragment fragment = mAdapter.getItem(i);
                        if (fragment != null && fragment instanceof POIFragment) {
                            POIFragment poiFragment = (POIFragment) fragment;
                            poiFragment.loadPois();
                        }
                    }
                }

                @Override
                public void onError() {
                    mIsRefreshing = false;
                }
            });
        }
    }
}
