// Stand-in for com.google.android.gms.maps.model.Marker (Google Maps Android API, replaced here
// by a plain map stand-in): a marker on a GoogleMap. Changes are reported to the map so its
// surface redraws. getIcon() is this stand-in's own accessor for the map surface.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
    private final GoogleMap mMap;
    private final String mId;
    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;
    private boolean mVisible;

    public Marker(GoogleMap map, String id, MarkerOptions options) {
        if (options.position == null) {
            throw new IllegalArgumentException("no position in marker options");
        }
        mMap = map;
        mId = id;
        mPosition = options.position;
        mTitle = options.title;
        mIcon = options.icon;
        mVisible = options.visible;
    }

    public String getId() {
        return mId;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public void setPosition(LatLng position) {
        mPosition = position;
        mMap.onShapeChanged(this, false);
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
        mMap.onShapeChanged(this, false);
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public void setIcon(BitmapDescriptor icon) {
        mIcon = icon;
        mMap.onShapeChanged(this, false);
    }

    public boolean isVisible() {
        return mVisible;
    }

    /**
     * Hiding a marker also closes its info window.
     */
    public void setVisible(boolean visible) {
        mVisible = visible;
        if (!visible) {
            mMap.onInfoWindowChanged(this, false);
        }
        mMap.onShapeChanged(this, false);
    }

    public void showInfoWindow() {
        mMap.onInfoWindowChanged(this, true);
    }

    public void hideInfoWindow() {
        mMap.onInfoWindowChanged(this, false);
    }

    public void remove() {
        mMap.onInfoWindowChanged(this, false);
        mMap.onShapeChanged(this, true);
    }

    @Override
    public String toString() {
        return "Marker{" + mId + " " + mPosition + " " + mTitle + "}";
    }
}
