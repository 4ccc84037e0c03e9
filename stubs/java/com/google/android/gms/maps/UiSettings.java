// Stand-in for com.google.android.gms.maps.UiSettings (Google Maps Android API, replaced here by a
// plain map stand-in). The plain map surface has no tilt or rotation, so these are only kept.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean mTiltGesturesEnabled = true;
    private boolean mRotateGesturesEnabled = true;

    public void setTiltGesturesEnabled(boolean enabled) {
        mTiltGesturesEnabled = enabled;
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        mRotateGesturesEnabled = enabled;
    }

    @Override
    public String toString() {
        return "UiSettings{tilt=" + mTiltGesturesEnabled + ", rotate=" + mRotateGesturesEnabled + "}";
    }
}
