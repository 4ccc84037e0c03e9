// Stand-in for com.google.android.gms.maps.SupportMapFragment (Google Maps Android API, replaced
// here by a plain map stand-in): a support Fragment whose view is the plain map surface. The
// initial camera comes from the "MapOptions" argument (a GoogleMapOptions).
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mMap == null) {
            GoogleMapOptions options = getArguments() != null
                    ? (GoogleMapOptions) getArguments().getParcelable("MapOptions") : null;
            mMap = new GoogleMap(inflater.getContext(), options != null ? options.getCamera() : null);
        }
        return mMap.newSurface(inflater.getContext());
    }

    /**
     * The map, or null while the fragment has no view.
     */
    public GoogleMap getMap() {
        return getView() != null ? mMap : null;
    }
}
