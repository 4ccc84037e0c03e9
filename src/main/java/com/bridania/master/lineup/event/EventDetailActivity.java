/*
 * Opens an event's detail screen. createEventIntent stores the event id and API URL as extras, and
 * createProfileFragment reads them back into an EventDetailFragment. When an extra is absent, it
 * falls back to id -1 and to the /events/1 path under DataLoader.BASE_URL.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.bridania.master.data.DataLoader;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.util.BundleChecker;

//EventDetailActivity displays an event's name, description, artist profile, artist schedule, in-app share button
public class EventDetailActivity extends ProfileActivity {

    @Override
    public ProfileFragment createProfileFragment() {
        Bundle extras = getIntent().getExtras();

        // The default of -1 equals EventDetailFragment's NO_ID, which makes that fragment finish
        // the activity.
        long specificEventRequest = BundleChecker.getExtra("SHOW_SPECIFIC_EVENT", -1l,extras); //Event ID
        String eventUrl = BundleChecker.getExtra("EVENT_URL", DataLoader.BASE_URL + "/events/1", extras); //Full Event API URL

        return EventDetailFragment.newInstance(specificEventRequest, eventUrl);
    }

    /**
     * The extra keys written here must match the ones read in createProfileFragment.
     */
    public static Intent createEventIntent(Context context, long eventId, String eventUrl) {
        Intent intent = new Intent(context, EventDetailActivity.class);
        intent.putExtra("SHOW_SPECIFIC_EVENT", eventId);
        intent.putExtra("EVENT_URL", eventUrl);

        return intent;
    }

}
