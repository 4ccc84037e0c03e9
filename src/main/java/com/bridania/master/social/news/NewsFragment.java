/*
 * Builds the entries of the news spinner. Official news appears when the active preferences
 * include it. Twitter, Facebook and Instagram feeds appear for the current exposition when it has
 * a name or id for that service. The list is built on the first request and cached, and every
 * request sorts it by the per-source order stored in AppPreferences.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.base.SocialSpinnerFragment;
import com.bridania.master.social.instagram.InstagramNewsFragment;
import com.bridania.master.social.news.facebook.FacebookNewsFragment;
import com.bridania.master.social.news.twitter.TwitterNewsFragment;
import com.garravik.data.model.Exposition;
import com.garravik.data.wrapper.ExpositionDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class NewsFragment extends SocialSpinnerFragment {

    private List<SpinnerItem> mItems;
    /**
     * Captured when the fragment is constructed, so sort orders come from the preferences active
     * then, while inclusion settings are read when the list is first built.
     */
    private AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();

    /**
     * Ascending by sort order: with Twitter at 0, Facebook at 1 and official news at 2, the
     * spinner shows Twitter, Facebook, official news.
     */
    private static final Comparator<SpinnerItem> ORDER_COMPARATOR = new Comparator<SpinnerItem>() {
        @Override
        public int compare(SpinnerItem lhs, SpinnerItem rhs) {
            return lhs.getSortOrder() - rhs.getSortOrder();
        }
    };

    @Override
    public void onSpinnerItemSelected(Fragment currentFragment, String spinnerItemTag) {
        //nothing to do
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        return false;
    }

    @Override
    public List<SpinnerItem> getSpinnerItems() {
        // Built once; later calls return the same list, so preference or exposition changes after
        // the first call are not picked up.
        if (mItems == null) {
            mItems = new ArrayList<SpinnerItem>();

            //official news
            if (PreferencesFactory.getActiveAppPreferences().getIncludeOfficialNews()) {
                Bundle args = getArguments();
                // Only the official news entry passes on this fragment's arguments, and
                // LaunchManager chooses its fragment class.
                mItems.add(new SimpleSpinnerItem(getString(R.string.news_official_news),
                        LaunchManager.getOfficialNewsFragmentClass(getActivity()), args, getSortOrder(AppPreferences.FestivalNews.OFFICIAL_NEWS)));
            }

            //twitter, facebook, instagram
            Exposition exposition = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId());
            // Without an exposition only official news can appear, so the list is empty if that is
            // switched off as well.
            if (exposition != null) {
                if (!TextUtils.isEmpty(exposition.getTwitterName())) {
                    mItems.add(new SimpleSpinnerItem(getString(R.string.twitter),
                            TwitterNewsFragment.class, getSortOrder(AppPreferences.FestivalNews.TWITTER)));
                }

                if (!TextUtils.isEmpty(exposition.getFacebookUsername())) {
                    mItems.add(new SimpleSpinnerItem(getString(R.string.facebook),
                            FacebookNewsFragment.class, getSortOrder(AppPreferences.FestivalNews.FACEBOOK)));
                }

                if (!TextUtils.isEmpty(exposition.getInstagramId())) {
                    mItems.add(new SimpleSpinnerItem(getString(R.string.instagram),
                            InstagramNewsFragment.class, getSortOrder(AppPreferences.FestivalNews.INSTAGRAM)));
                }
            } else {
                Log.e(TAG, "Exposition is null!");
            }
        }

        //sort the items
        if (mItems != null) {
            // Sorted on every call; Collections.sort is stable, so entries with equal order keep
            // their insertion order.
            Collections.sort(mItems, ORDER_COMPARATOR);
        }

        return mItems;
    }

    private int getSortOrder(AppPreferences.FestivalNews festNewsSpinnerItem) {
        return appPrefs.getNewsSpinnerOrder(festNewsSpinnerItem);
    }
}
