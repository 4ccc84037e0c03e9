/*
 * Adapts proximity-rule notifications to the shared geofence requester. The constructor binds it
 * to ACTION_GEOFENCE_TRANSITION, addGeofences turns each GeoNotification into a Geofence with
 * toGeofence and hands the whole batch over in one call, and createRequestPendingIntent passes
 * straight through.
 */
package com.bridania.master.proximity.manager.geofence;

import android.app.PendingIntent;
import android.content.Context;

import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers the geofences of proximity rules. Their transitions are broadcast with
 * ACTION_GEOFENCE_TRANSITION, apart from those of the geofence notifications.
 */
public class GeofenceRequester {

    public static final String ACTION_GEOFENCE_TRANSITION = "com.bridania.master.proximity.ACTION_GEOFENCE_TRANSITION";

    private final com.bridania.master.geofence.GeofenceRequester mRequester;

    public GeofenceRequester(Context context) {
        // The action is fixed here, so every instance registers its geofences under the same
        // broadcast action.
        mRequester = new com.bridania.master.geofence.GeofenceRequester(context, ACTION_GEOFENCE_TRANSITION);
    }

    public PendingIntent createRequestPendingIntent() {
        return mRequester.createRequestPendingIntent();
    }

    /**
     * An empty list registers nothing.
     */
    public void addGeofences(List<GeoNotification> geoNotifications) {
        // Sized to the input, since each notification yields exactly one geofence.
        List<Geofence> geofences = new ArrayList<Geofence>(geoNotifications.size());
        for (GeoNotification geoNotification : geoNotifications) {
            geofences.add(geoNotification.toGeofence());
        }
        if (!geofences.isEmpty()) {
            mRequester.addGeofences(geofences);
        }
    }
}
