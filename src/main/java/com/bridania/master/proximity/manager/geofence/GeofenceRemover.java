package com.bridania.master.proximity.manager.geofence;

import android.content.Context;

/**
 * Unregisters the geofences of proximity rules by the requester's PendingIntent.
 */
public class GeofenceRemover extends com.bridania.master.geofence.GeofenceRemover {

    public GeofenceRemover(Context context) {
        super(context);
    }
}
