/*
 * Shows the roadtrip map on top of SingleConfigProMapFragment. It supplies its own layout, a
 * ProRoadtripPinManager that loads stops around the camera, and a standard overlay manager.
 * Tapping a stop opens its detail screen, and whether the overlay is shown is kept in a global
 * preference. Each zoom change and the refresh item reload pins with force. The add-pin item
 * passes the types from the last load to the add-stop screen.
 */
package com.bridania.master.map.pro.roadtrip;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinAddStopActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinDetailActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripPin;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripType;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Pinnable;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.List;

/**
 * Fragment to display the MapPins
 */
public class ProRoadtripMapFragment extends SingleConfigProMapFragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.map_pro_roadtrip_activity_v3, container, false);
    }

    @Override
    protected ProPinManager createProPinManager() {
        // The base class loads pins through this manager, and onOptionsItemSelected later casts
        // getPinManager() back to this type to read the loaded types.
        return new ProRoadtripPinManager(getActivity(), getFestMap(), getMap());
    }

    /**
     * A stop's info window opens the stop's detail screen.
     */
    @Override
    protected void assignIntentBehavior(Pinnable pinnable) {
        Intent i = new Intent(getActivity(), ProRoadtripPinDetailActivity.class);
        // The cast holds for pins built by ProRoadtripPinManager, which attaches each RoadtripPin
        // as the pin's Pinnable.
        i.putExtra(ProRoadtripPinDetailActivity.INTENT_ROADTRIP_PIN, (RoadtripPin) pinnable);
        startActivity(i);
    }

    @Override
    protected boolean hasSaveEnabled() {
        return true;
    }

    @Override
    protected ProOverlayManager createProOverlayManager() {
        return new ProOverlayManager(this.getResources().getAssets(), getFestMap(), getMap());
    }

    @Override
    protected void updateLegendContainer(LinearLayout pTypesContainer, LayoutInflater inflater) {}

    @Override
    protected boolean shouldShowOverlay() {
        return PreferencesFactory.getGlobalPreferences().shouldDisplayMapOverlayRoadtrip();
    }

    @Override
    protected void onOverlayClosed() {
        // Closing the overlay stores false in the global preferences, so shouldShowOverlay keeps
        // it hidden on later openings of the map.
        PreferencesFactory.getGlobalPreferences().setDisplayMapOverlayRoadtrip(false);
    }

    @Override
    protected boolean showMarkerInfoWindow() {
        return false;
    }

    @Override
    protected void onMapZoomChanged(CameraPosition position) {
        // Each zoom change reloads with force, since the stops requested depend on the visible
        // longitude span.
        refreshMapData(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Each item is looked up before its menu resource is inflated, so repeated option-menu
        // passes do not add a second copy.
        MenuItem map_menu_refresh = menu.findItem(R.id.map_menu_refresh);
        if (null == map_menu_refresh) {
            inflater.inflate(R.menu.map_menu_refresh, menu);
            map_menu_refresh = menu.findItem(R.id.map_menu_refresh);
        }

        MenuItem map_menu_add_pin = menu.findItem(R.id.map_menu_add_pin);
        if (null == map_menu_add_pin) {
            inflater.inflate(R.menu.map_menu_add_pin, menu);
            map_menu_add_pin = menu.findItem(R.id.map_menu_add_pin);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean didSelect = false;

        int id = item.getItemId();
        if (id == R.id.map_menu_refresh) {
            refreshMapData(true);
            didSelect = true;
        } else if (id == R.id.map_menu_add_pin) {
            // Types come from the last loadData. The add-stop screen opens only when there is at
            // least one type, yet the tap is reported as handled either way.
            List<RoadtripType> types = ((ProRoadtripPinManager)getPinManager()).getRoadtripTypes();
            if (types.size() > 0) {
                startActivity(ProRoadtripPinAddStopActivity.createIntent(getActivity(), types));
            }
            didSelect = true;
        } else {
            // Other items go to the base class, and its answer is returned.
            didSelect = super.onOptionsItemSelected(item);
        }

        return didSelect;
    }
}
