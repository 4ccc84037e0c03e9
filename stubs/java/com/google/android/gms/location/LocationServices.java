// Stand-in for com.google.android.gms.location.LocationServices (Google Play services location
// library, not used here): the API token for GoogleApiClient.Builder.addApi and the fused
// location entry point.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Api;

public final class LocationServices {
    public static final Api API = new Api("LocationServices.API");
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
    public static final GeofencingApi GeofencingApi = new GeofencingApi();

    private LocationServices() {
    }
}
