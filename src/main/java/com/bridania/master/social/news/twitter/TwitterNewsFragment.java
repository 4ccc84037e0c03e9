/*
 * Supplies the Twitter feed base fragment with the news timeline of the current exposition's
 * Twitter account. Statuses fetched through jtwitter are cached in mStatusList and reused until a
 * forced update. When that path is not used, the fallback is the account's mobile Twitter page or
 * widget HTML built from a raw template, the theme colour and the exposition's user widget id.
 */
package com.bridania.master.social.news.twitter;

import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.wrapper.ExpositionDao;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import winterwell.jtwitter.Status;
import winterwell.jtwitter.Twitter;

/**
 * TwitterNewsFragment: Twitter timeline tab for News.
 */
public class TwitterNewsFragment extends TwitterFeedFragment {
    private static final String TAG = TwitterNewsFragment.class.getSimpleName();
    private List<Status> mStatusList;

    @Override
    protected List<Status> getTwitterStatusList(Twitter t, boolean forceUpdate) {
        // Refetches when forced, when nothing is cached yet, or when the cached list is empty, so
        // an empty timeline is fetched again on every call.
        if(forceUpdate || mStatusList == null || mStatusList.isEmpty()) {
            String twitterName = ExpositionManager.getCurrentExposition().getTwitterName();
            mStatusList = t.getUserTimeline(twitterName);
        }
        return mStatusList;
    }

    @Override
    protected String getFallbackWebViewUrl() {
        String twitterName = ExpositionManager.getCurrentExposition().getTwitterName();
        String encodedUrl = null;
        try {
            // The account name is URL-encoded; if encoding fails the error is logged and null is
            // returned.
            encodedUrl = "http://mobile.twitter.com/" + URLEncoder.encode(twitterName, "UTF-8");
        } catch (UnsupportedEncodingException uee) {
            Log.e(TAG, "WTF ERROR!", uee);
        }
        return encodedUrl;
    }

    @Override
    protected String getTimelineWebData() {
        // getColor yields an ARGB int, so an opaque colour such as 0xFF1A2B3C becomes "ff1a2b3c"
        // and the check below keeps only "1a2b3c". A colour with zero alpha and leading zeros
        // gives fewer than six digits and is left unpadded.
        String hexColor = Integer.toHexString(getResources().getColor(R.color.main_fest_color));

        if (hexColor.length() > 6)
            hexColor = hexColor.substring(hexColor.length() - 6, hexColor.length());

        // The widget id is looked up through ExpositionDao by the active exposition id, not
        // through ExpositionManager as in the other methods.
        String widgetId = new ExpositionDao().getItem(PreferencesFactory.getActiveAppPreferences().getExpositionId()).getTwitterUserWidgetId();

        String data = null;
        try {
            // A read failure is only printed, so callers get null.
            data = readTimelineHtml(R.raw.twitter_timeline, hexColor, widgetId);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return data;
    }

    @Override
    protected CharSequence getConnectText() {
        return getString(R.string.twitter_news_connect_text, PreferencesFactory.getGlobalPreferences().getFestivalName());
    }
}
