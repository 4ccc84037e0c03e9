/*
 * Supplies the Twitter feed base fragment with tweets for the current exposition's hashtag.
 * Statuses come either from MassRelevanceTweetLoader, when that is enabled in the social
 * preferences, or from a jtwitter search, and are cached in mStatusList until a forced update. The
 * fallback is a mobile search page or mentions-widget HTML built from a raw template. With mass
 * relevance enabled the view state is forced to the list view.
 */
package com.bridania.master.social.news.twitter;

import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.MassRelevanceTweetLoader;
import com.bridania.master.social.base.SocialFeedFragment;
import com.bridania.master.util.Utils;
import com.garravik.data.wrapper.ExpositionDao;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import winterwell.jtwitter.Status;
import winterwell.jtwitter.Twitter;

/**
 * TwitterSocialFragment: Twitter tab fragment for social activity.
 */
public class TwitterSocialFragment extends TwitterFeedFragment {
    private static final String TAG = TwitterSocialFragment.class.getSimpleName();
    private List<Status> mStatusList;

    @Override
    protected List<Status> getTwitterStatusList(Twitter t, boolean forceUpdate) {
        // Same cache rule as the news tab: a forced update, a null list or an empty list triggers
        // a new fetch.
        if(forceUpdate || mStatusList == null || mStatusList.isEmpty()) {
            String twitterHash = ExpositionManager.getCurrentExposition().getTwitterHash();
            // Mass relevance takes precedence and does not check connectivity; the hashtag is only
            // used by the search branch.
            if (PreferencesFactory.getActiveSocialPreferences().hasMassRelevanceEnabled()) {
                mStatusList = MassRelevanceTweetLoader.runSearch();
            } else if (Utils.hasActiveInternetConnection(getActivity())) {
                try {
                    mStatusList = t.search("#" + twitterHash);
                } catch (Exception ex) {
                    PreferencesFactory.getActiveSocialPreferences().logOutTwitter();
                    ex.printStackTrace();
                } catch (OutOfMemoryError oom) {
                    PreferencesFactory.getActiveSocialPreferences().logOutTwitter();
                }
            }
        }

        return mStatusList;
    }

    @Override
    protected String getFallbackWebViewUrl() {
        String twitterHash = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getTwitterHash();
        String encodedUrl = null;
        try {
            // The hashtag is encoded without a leading '#', so the query is a plain word search.
            encodedUrl = "http://mobile.twitter.com/search/?q=" + URLEncoder.encode(twitterHash, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "WTF ERROR!", uee);
        }
        return encodedUrl;
    }

    @Override
    protected String getTimelineWebData() {
        String hexColor = Integer.toHexString(getResources().getColor(R.color.main_fest_color));

        if (hexColor.length() > 6)
            hexColor = hexColor.substring(hexColor.length() - 6, hexColor.length());

        String widgetId = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getTwitterHashtagWidgetId();
        // The same exposition is fetched twice from the DAO, once for the widget id and once for
        // the hashtag.
        String tag = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getTwitterHash();

        String data = null;

        try {
            // Here '#' is prepended before encoding, so a tag "fest" gives "search/?q=%23fest".
            data = readTimelineHtml(R.raw.twitter_mentions, hexColor, widgetId, "search/?q=" + URLEncoder.encode("#" + tag, "UTF-8"));
        } catch (Exception ioe) {
            // do nothing
        }

        return data;
    }

    @Override
    public SocialFeedFragment.ViewState getViewState() {
        // With mass relevance on, the list view is always used, matching getTwitterStatusList,
        // which then loads statuses from the loader instead of a search.
        return PreferencesFactory.getActiveSocialPreferences().hasMassRelevanceEnabled() ? SocialFeedFragment.ViewState.LISTVIEW : super.getViewState();
    }

    @Override
    protected CharSequence getConnectText() {
        return getString(R.string.twitter_connect_text, PreferencesFactory.getGlobalPreferences().getFestivalName());
    }
}
