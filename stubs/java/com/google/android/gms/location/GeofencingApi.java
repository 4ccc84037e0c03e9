// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services location
// library, not used here). It watches the fences itself on the locations Android's own
// LocationManager reports, and on a transition a fence asked for it sends the fence's PendingIntent
// with the event (read with GeofencingEvent.fromIntent). As with Play services, a fence that is
// added while the device is inside it reports an entry on the next location.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GeofencingApi {

    private final Map<PendingIntent, Map<String, Geofence>> mFences = new LinkedHashMap<PendingIntent, Map<String, Geofence>>();
    private final Set<Geofence> mInside = new HashSet<Geofence>();
    private Context mContext;

    private final LocationListener mListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    /**
     * A fence with the request id of one already added for the intent replaces it.
     */
    public synchronized void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
        if (mContext == null) {
            mContext = client.getContext().getApplicationContext();
            LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            for (String provider : manager.getProviders(true)) {
                if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                    manager.requestLocationUpdates(provider, 0, 0, mListener, Looper.getMainLooper());
                }
            }
        }
        Map<String, Geofence> fences = mFences.get(intent);
        if (fences == null) {
            mFences.put(intent, fences = new LinkedHashMap<String, Geofence>());
        }
        for (Geofence fence : geofences) {
            mInside.remove(fences.put(fence.getRequestId(), fence));
        }
    }

    public synchronized void removeGeofences(GoogleApiClient client, PendingIntent intent) {
        Map<String, Geofence> fences = mFences.remove(intent);
        if (fences != null) {
            mInside.removeAll(fences.values());
        }
    }

    /** The fence with this request id, as added; null once it is removed. */
    synchronized Geofence find(String requestId) {
        for (Map<String, Geofence> fences : mFences.values()) {
            if (fences.containsKey(requestId)) {
                return fences.get(requestId);
            }
        }
        return null;
    }

    private void report(Location location) {
        List<PendingIntent> targets = new ArrayList<PendingIntent>();
        List<Intent> events = new ArrayList<Intent>();
        synchronized (this) {
            float[] distance = new float[1];
            for (Map.Entry<PendingIntent, Map<String, Geofence>> e : mFences.entrySet()) {
                ArrayList<String> entered = new ArrayList<String>();
                ArrayList<String> exited = new ArrayList<String>();
                for (Geofence fence : e.getValue().values()) {
                    Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                            fence.getLatitude(), fence.getLongitude(), distance);
                    boolean inside = distance[0] <= fence.getRadius();
                    if (inside ? mInside.add(fence) : mInside.remove(fence)) {
                        int transition = inside ? Geofence.GEOFENCE_TRANSITION_ENTER : Geofence.GEOFENCE_TRANSITION_EXIT;
                        if ((fence.getTransitionTypes() & transition) != 0) {
                            (inside ? entered : exited).add(fence.getRequestId());
                        }
                    }
                }
                // One event per transition, as Play services sends them.
                if (!entered.isEmpty()) {
                    targets.add(e.getKey());
                    events.add(GeofencingEvent.toIntent(Geofence.GEOFENCE_TRANSITION_ENTER, entered));
                }
                if (!exited.isEmpty()) {
                    targets.add(e.getKey());
                    events.add(GeofencingEvent.toIntent(Geofence.GEOFENCE_TRANSITION_EXIT, exited));
                }
            }
        }
        for (int i = 0; i < targets.size(); i++) {
            send(targets.get(i), events.get(i));
        }
    }

    private void send(PendingIntent intent, Intent event) {
        try {
            intent.send(mContext, 0, event);
        } catch (PendingIntent.CanceledException e) {
            removeGeofences(null, intent);
        }
    }
}
