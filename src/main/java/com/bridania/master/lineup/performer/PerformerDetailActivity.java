package com.bridania.master.lineup.performer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.LaunchManager;
import com.bridania.master.data.DataLoader;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;

public class PerformerDetailActivity extends ProfileActivity {

    @Override
    public ProfileFragment createProfileFragment() {
        Bundle bundle = getIntent().getExtras();

        // Missing extras default to -1. The fragment treats an artist id of -1 as no artist and
        // finishes the activity.
        long artistRequestId = BundleChecker.getExtra("OPEN_ARTIST_BY_ID", -1L, bundle);
        long specificEventRequestId = BundleChecker.getExtra("SHOW_SPECIFIC_EVENT", -1L, bundle);
        // Used as the details URL only when the intent carries none.
        String mainUrl = BundleChecker.getExtra("PERFORMER_URL", DataLoader.BASE_URL + "/performers/1", bundle);

        return PerformerDetailFragment.newInstance(artistRequestId, specificEventRequestId, mainUrl);
    }

    /**
     * Creates an intent that opens the artist detail screen configured for the
     * given artist.
     *
     * @param context
     *            the context used to build the intent
     * @param artistId
     *            the id of the artist to show
     * @param url
     *            the url the artist details are loaded from
     */
    public static Intent createPerformerIntent(Context context, long artistId, String url) {

        // The target class comes from LaunchManager, so it can differ from this class.
        // SHOW_SPECIFIC_EVENT is not set here, so it reads back as -1.
        Class artistDetailClass = LaunchManager.getArtistDetailClass(context);
        Intent intent = new Intent(context, artistDetailClass);

        intent.putExtra("OPEN_ARTIST_BY_ID", artistId);
        intent.putExtra("PERFORMER_URL", url);


        return intent;
    }
}
