// Stand-in for com.google.android.gms.maps.CameraUpdate (Google Maps Android API, replaced here by
// a plain map stand-in): a camera move, made by CameraUpdateFactory. A NaN zoom keeps the zoom.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng mTarget;
    private final float mZoom;

    CameraUpdate(LatLng target, float zoom) {
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return CameraPosition.fromLatLngZoom(mTarget, Float.isNaN(mZoom) ? camera.zoom : mZoom);
    }
}
