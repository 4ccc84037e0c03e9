// Stand-in for com.google.android.gms.maps.model.TileOverlayOptions (Google Maps Android API,
// replaced here by a plain map stand-in).
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {
    TileProvider tileProvider;

    public TileOverlayOptions tileProvider(TileProvider tileProvider) {
        this.tileProvider = tileProvider;
        return this;
    }
}
