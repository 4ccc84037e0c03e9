package com.bridania.master.proximity.manager.geofence;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.proximity.ProximityManager;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

/**
 * Receives the transitions of the proximity rules' geofences (GeofenceRequester
 * ACTION_GEOFENCE_TRANSITION) and hands them to ProximityManager as rule firings, as BeaconManager
 * does for beacon regions: the geofence request id is the rule id.
 */
public class GeofenceTransitionReceiver extends BroadcastReceiver {

    private static final String TAG = GeofenceTransitionReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null) {
            Log.e(TAG, "No geofence event in " + intent);
            return;
        }
        if (event.hasError()) {
            Log.e(TAG, "Geofence event error " + event.getErrorCode());
            return;
        }
        // Geofences outlive the process; a transition that starts it sets proximity up first.
        if (ProximityManager.getInstance() == null) {
            ProximityManager.init(context.getApplicationContext());
        }
        boolean isEnter = event.getGeofenceTransition() == Geofence.GEOFENCE_TRANSITION_ENTER;
        for (Geofence geofence : event.getTriggeringGeofences()) {
            ProximityManager.getInstance().triggerRule(geofence.getRequestId(), isEnter);
        }
    }
}
