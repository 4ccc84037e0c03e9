/*
 * Hosts the stage profile screen. It reads the stage id, lineup filter id and place URL from the
 * launching intent, passes them to a StageFragment, and answers that fragment's callbacks for the
 * map and ticket pages.
 */
package com.bridania.master.lineup.stage;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.web.WebActivity;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;

public class StageActivity extends ProfileActivity implements StageFragment.Callback {

    protected long mLineupFilterId;
    protected String mPlaceUrl;
    protected long mStageId;

    @Override
    public ProfileFragment createProfileFragment() {
        final Bundle extras = getIntent().getExtras();
        // StageId and place_url are read with getExtraOrThrow, while lineup_filter_id falls back
        // to -3 when absent.
        Long stageId = BundleChecker.getExtraOrThrow("StageId", Long.class, extras);
        mStageId = stageId;

        Long lineupId = BundleChecker.getExtra("lineup_filter_id", -3L, extras);
        mLineupFilterId = lineupId;

        String placeUrl = BundleChecker.getExtraOrThrow("place_url", String.class, extras);
        mPlaceUrl = placeUrl;

        Crashlytics.log("Stage Id: " + stageId);

        StageFragment fragment = null;
        // If the fragment can't be built, the activity finishes and null goes back to the base
        // class.
        try {
            fragment = StageFragment.newInstance(stageId, lineupId, placeUrl);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
        }
        return fragment;
    }

    @Override
    public void displayMap(String addressLineOne, String eventDateTime, LatLng latLng) {
        // The name goes in parentheses after the coordinates, so latitude 1.5, longitude 2.5 and
        // name Main give geo:1.5,2.5?q=1.5,2.5(Main). The setClass call then sends the intent to
        // MapTabActivity instead of an outside map app.
        Intent mapIntent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse("geo:" + latLng.latitude + "," + latLng.longitude + "?q=" + latLng.latitude + "," + latLng.longitude + "(" + addressLineOne + ")"));
        mapIntent.setClass(this, MapTabActivity.class);
        mapIntent.putExtra("ModelType", "Stage");
        mapIntent.putExtra("ModelId", mStageId);
        mapIntent.putExtra("initial_tab", "profest");

        startActivity(mapIntent);
    }

    @Override
    public void onClickTickets(String url) {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", url);
        startActivity(i);
    }
}
