// Stand-in for com.google.android.gms.maps.GoogleMapOptions (Google Maps Android API, replaced
// here by a plain map stand-in): the initial camera, passed to SupportMapFragment in its
// arguments under "MapOptions", hence Parcelable.
package com.google.android.gms.maps;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * Carries only the initial camera, parceled as a flag then target and zoom; the Play services
 * class also carries map type, UI controls and other settings.
 */
public final class GoogleMapOptions implements Parcelable {
    private CameraPosition mCamera;

    public GoogleMapOptions camera(CameraPosition camera) {
        mCamera = camera;
        return this;
    }

    public CameraPosition getCamera() {
        return mCamera;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mCamera != null ? 1 : 0);
        if (mCamera != null) {
            dest.writeDouble(mCamera.target.latitude);
            dest.writeDouble(mCamera.target.longitude);
            dest.writeFloat(mCamera.zoom);
        }
    }

    public static final Parcelable.Creator<GoogleMapOptions> CREATOR = new Parcelable.Creator<GoogleMapOptions>() {
        @Override
        public GoogleMapOptions createFromParcel(Parcel in) {
            GoogleMapOptions options = new GoogleMapOptions();
            if (in.readInt() == 1) {
                LatLng target = new LatLng(in.readDouble(), in.readDouble());
                options.camera(CameraPosition.fromLatLngZoom(target, in.readFloat()));
            }
            return options;
        }

        @Override
        public GoogleMapOptions[] newArray(int size) {
            return new GoogleMapOptions[size];
        }
    };
}
