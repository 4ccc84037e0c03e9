// Stand-in for com.google.android.gms.maps.model.GroundOverlay (Google Maps Android API, replaced
// here by a plain map stand-in): an image laid on the map. The app gives it no position, so the
// map surface keeps it (visibility, removal) without placing it.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {
    private final GoogleMap mMap;
    private final BitmapDescriptor mImage;
    private boolean mVisible = true;

    public GroundOverlay(GoogleMap map, GroundOverlayOptions options) {
        mMap = map;
        mImage = options.image;
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mMap.onShapeChanged(this, false);
    }

    public void remove() {
        mMap.onShapeChanged(this, true);
    }

    @Override
    public String toString() {
        return "GroundOverlay{image=" + mImage + ", visible=" + mVisible + "}";
    }
}
