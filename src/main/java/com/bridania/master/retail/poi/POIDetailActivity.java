/*
 * Shows a place's detail profile and handles the detail fragment's callbacks. The fragment is
 * built from the "poi_id" and "poi_url" intent extras. Clicks on Twitter and website links open
 * external view intents. A map click opens the map tab focused on the place, but only when it has
 * non-zero coordinates and the global preferences allow a clickable retail header.
 */
package com.bridania.master.retail.poi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;

public class POIDetailActivity extends ProfileActivity implements POIDetailFragment.Callback {

    @Override
    public ProfileFragment createProfileFragment() {
        Bundle bundle = getIntent().getExtras();

        // Both extras are read through BundleChecker and passed to the detail fragment.
        long poi_id = BundleChecker.getExtraOrThrow("poi_id", Long.class, bundle).longValue();
        String poiUrl = BundleChecker.getExtraOrThrow("poi_url", String.class, bundle);

        return POIDetailFragment.newInstance(poi_id, poiUrl);
    }

    @Override
    public void onClickTwitter(String username) {
        String url = "https://www.twitter.com/" + username;

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }

    @Override
    public void onClickWebsite(String urlString) {
        // The link is run through Utils.appendHttpIfNeeded before it is parsed and opened.
        String linkToOpen = Utils.appendHttpIfNeeded(urlString);

        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(linkToOpen));
        startActivity(i);
    }

    @Override
    public void onClickMap(long poiId, double lat, double lng) {
        // A latitude or longitude of exactly 0 is treated as a missing location, so the click does
        // nothing. Otherwise the map opens on the "profest" tab with the place passed as a "POI"
        // model id.
        if(lat != 0 && lng != 0 && PreferencesFactory.getGlobalPreferences().hasClickableRetailHeader()) {
            Intent intent = new Intent(this, MapTabActivity.class);
            intent.putExtra("initial_tab", "profest");
            intent.putExtra("ModelType", "POI");
            intent.putExtra("ModelId", poiId);
            startActivity(intent);
        }
    }

}
