// Stand-in for com.google.android.gms.location.GeofencingApi (Google Play services location
// library, not used here): fences are handed to Android's own LocationManager as proximity alerts.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.List;

public class GeofencingApi {

    public void addGeofences(GoogleApiClient client, List<Geofence> geofences, PendingIntent intent) {
        LocationManager manager = locationManager(client);
        for (Geofence fence : geofences) {
            manager.addProximityAlert(fence.getLatitude(), fence.getLongitude(), fence.getRadius(),
                    fence.getExpirationDuration(), intent);
        }
    }

    public void removeGeofences(GoogleApiClient client, PendingIntent intent) {
        locationManager(client).removeProximityAlert(intent);
    }

    private static LocationManager locationManager(GoogleApiClient client) {
        return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
