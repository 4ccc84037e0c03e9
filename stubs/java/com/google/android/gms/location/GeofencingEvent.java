// Stand-in for com.google.android.gms.location.GeofencingEvent (Google Play services location
// library, not used here): the geofence transition that the GeofencingApi stand-in sends to a
// fence's PendingIntent, read back from the delivered intent.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
    private static final String EXTRA_TRANSITION = "com.google.android.gms.location.EXTRA_TRANSITION";
    private static final String EXTRA_REQUEST_IDS = "com.google.android.gms.location.EXTRA_REQUEST_IDS";
    private static final String EXTRA_ERROR_CODE = "com.google.android.gms.location.EXTRA_ERROR_CODE";

    private final int mTransition;
    private final int mErrorCode;
    private final List<Geofence> mGeofences = new ArrayList<Geofence>();

    private GeofencingEvent(Intent intent) {
        mTransition = intent.getIntExtra(EXTRA_TRANSITION, -1);
        mErrorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        ArrayList<String> ids = intent.getStringArrayListExtra(EXTRA_REQUEST_IDS);
        if (ids != null) {
            for (String id : ids) {
                Geofence fence = LocationServices.GeofencingApi.find(id);
                if (fence != null) {
                    mGeofences.add(fence);
                }
            }
        }
    }

    static Intent toIntent(int transition, ArrayList<String> requestIds) {
        return new Intent().putExtra(EXTRA_TRANSITION, transition)
                .putStringArrayListExtra(EXTRA_REQUEST_IDS, requestIds);
    }

    /**
     * Null when the intent carries no geofence event.
     */
    public static GeofencingEvent fromIntent(Intent intent) {
        return intent.hasExtra(EXTRA_TRANSITION) ? new GeofencingEvent(intent) : null;
    }

    /**
     * True when the intent carries an error code (no transition or fences then).
     */
    public boolean hasError() {
        return mErrorCode != -1;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    /**
     * Geofence.GEOFENCE_TRANSITION_ENTER or GEOFENCE_TRANSITION_EXIT.
     */
    public int getGeofenceTransition() {
        return mTransition;
    }

    /**
     * The fences of this transition that are still registered.
     */
    public List<Geofence> getTriggeringGeofences() {
        return mGeofences;
    }
}
