// Stand-in for com.google.android.gms.maps.model.GroundOverlayOptions (Google Maps Android API,
// replaced here by a plain map stand-in).
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {
    BitmapDescriptor image;

    public GroundOverlayOptions image(BitmapDescriptor image) {
        this.image = image;
        return this;
    }
}
