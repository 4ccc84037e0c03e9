/*
 * Rotates through a sponsor list that is loaded once and shared across the process, handing out
 * one sponsor per call to fill a banner image. All state is static. The first call to initialize,
 * hasSponsors or setupNextSponsor builds the single instance, and its constructor creates the
 * bitmap cache, sets the index to 0 and loads the list from GroupsDao. After that,
 * setupNextSponsor reads the sponsor at currentIndex, binds its image and a click handler to the
 * banner, logs a view event and moves the index forward.
 */
package com.bridania.master.lineup.sponsor;

import android.content.Context;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.web.WebActivity;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Advocate;
import com.garravik.data.wrapper.GroupsDao;

import java.util.List;

public class SponsorsCache {

    public static BitmapCache mBitmapCache;
    public static List<Advocate> sponsorList;
    public static int currentIndex;

    private static SponsorsCache sInstance;

    /**
     * Synchronized so that concurrent first callers create only one instance; later calls return
     * without reloading the list.
     */
    public static synchronized void initialize(){
        if (sInstance == null){
            sInstance = new SponsorsCache();
        }
    }

    /**
     * The constructor is what fills the static fields, so sponsorList is only set once initialize
     * has run.
     */
    private SponsorsCache(){
        mBitmapCache = new BitmapCache();
        currentIndex = 0;
        loadSponsorList();
    }

    public static boolean hasSponsors(){
        initialize();
        return sponsorList.isEmpty() == false;
    }

    public static synchronized Advocate setupNextSponsor(NetworkImageView bannerImage, final Context context){
        initialize();
        // Wraps around after the last sponsor: with 3 sponsors, successive calls show indexes 0, 1
        // and 2, then this check sees 3 == size and shows 0 again.
        if (currentIndex == sponsorList.size()) {
            currentIndex = 0;
        }
        final Advocate sponsor = sponsorList.get(currentIndex);
        final String name = sponsor.getName();
        final String websiteUrl = sponsor.getUrl();
        bannerImage.setImageUrl(sponsor.getOriginalImageUrl(),DataFetcher.getInstance(context).getImageLoader());
        bannerImage.setDefaultImageResId(R.drawable.list_view_default_ic);
        // Each call replaces the banner's listener with one bound to this sponsor, so a tap logs a
        // touch event and opens the sponsor's page only when it has a URL.
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_sponsor), context.getResources().getString(R.string.analytics_action_touch), sponsor.getName());

                if (websiteUrl != null) {
                    context.startActivity(WebActivity.createIntent(context, websiteUrl, name));
                }
            }
        });

        // Counts as a view each time a sponsor is put into the banner.
        AnalyticsManagerVersion4.trackEvent(context, context.getResources().getString(R.string.analytics_category_sponsor), context.getResources().getString(R.string.analytics_action_view), sponsor.getName());

        // Incremented after use, so currentIndex names the next sponsor to show.
        currentIndex++;

        return sponsor;
    }


    private static void loadSponsorList(){
        sponsorList = new GroupsDao().getSponsors();
    }

}
