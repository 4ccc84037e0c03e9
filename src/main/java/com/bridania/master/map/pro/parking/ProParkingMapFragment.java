/*
 * Shows the parking map. It inflates its own layout, supplies the pin and overlay managers that
 * the base map fragment builds on, and adds a legend row with two buttons whose clicks reach the
 * hosting activity through Callback. Whether the overlay shows is read from global preferences,
 * and closing it writes false back, so it stays hidden on later visits. When a model id was passed
 * in, the pin manager opens the info window of the matching place.
 */
package com.bridania.master.map.pro.parking;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.fest.ProFestMapPinManager;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.wrapper.PlaceDao;

public class ProParkingMapFragment extends SingleConfigProMapFragment {

    /**
     * Set in onAttach from the hosting activity. Both legend buttons call through it without a
     * null check, so the host must implement Callback.
     */
    private Callback mCallback;

    public interface Callback {
        void onClickParkingList();
        void onClickTrafficInfo();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.parking_pro_activity_v2, container, false);
    }

    /**
     * A model id of -1 means none was passed, and Integer.MIN_VALUE goes to the pin manager
     * instead. Otherwise the manager gets the id that showMarkerInfoWindow later looks up.
     */
    @Override
    protected ProPinManager createProPinManager() {
        // The map's own category pins, parking among them.
        return new ProFestMapPinManager(getActivity(), getFestMap(), getMap(), hasSaveEnabled(), getModelId() != -1L ? getModelId() : Integer.MIN_VALUE);
    }

    /**
     * Returning true here also feeds the save flag that createProPinManager passes to the pin
     * manager.
     */
    @Override
    protected boolean hasSaveEnabled() {
        return true;
    }

    @Override
    protected ProOverlayManager createProOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), getFestMap(), getMap());
    }

    @Override
    protected void updateLegendContainer(LinearLayout pTypesContainer, LayoutInflater inflater) {
        // The legend is inflated without a parent and then added to the container. Its two buttons
        // are registered so that their clicks come back to onClick.
        View legendLayout = inflater.inflate(R.layout.parking_buttons_layout, null);
        pTypesContainer.addView(legendLayout);
        registerForClickListener(new View[]{
                legendLayout.findViewById(R.id.parking_list_btn),
                legendLayout.findViewById(R.id.parking_traffic_btn)});
    }

    @Override
    protected boolean shouldShowOverlay() {
        return PreferencesFactory.getGlobalPreferences().shouldDisplayMapOverlayParking();
    }

    /**
     * Writing false means shouldShowOverlay returns false from then on, until the preference is
     * set again.
     */
    @Override
    protected void onOverlayClosed() {
        PreferencesFactory.getGlobalPreferences().setDisplayMapOverlayParking(false);
    }

    @Override
    public void onClick(View v) {
        // Only the two legend buttons are registered in this class. Any other id that reaches here
        // shows a short toast.
        if(v.getId() == R.id.parking_list_btn) {
            mCallback.onClickParkingList();
        } else if(v.getId() == R.id.parking_traffic_btn) {
            mCallback.onClickTrafficInfo();
        } else {
            Toast.makeText(getActivity(), "No matching Id found", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected boolean showMarkerInfoWindow() {
        // A lot's map button passes the lot's ModelId, which is its place id: the map goes to its pin.
        if (getModelId() != -1L) {
            getPinManager().showMarkerInfoWindow(new PlaceDao().getItem(getModelId()), getMap());
            return true;
        }
        // False when no model id was passed (-1), so no info window was opened.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Starts as true, so the pins item counts as handled without calling super.
        boolean result = true;

        int id = item.getItemId();
        if (id == R.id.menu_pins) {
            // When toggling the right drawer returns true, the left drawer is closed as well.
            if (((BaseActivity) getActivity()).toggleDrawer(BaseActivity.Direction.RIGHT)) {
                ((BaseActivity) getActivity()).closeDrawer(BaseActivity.Direction.LEFT);
            }
        } else if(id == android.R.id.home) {
            // For the home button, the right drawer is closed only while the left one is shut. The
            // event still goes to super in every case.
            if (!((BaseActivity) getActivity()).isDrawerOpen(BaseActivity.Direction.LEFT)) {
                ((BaseActivity) getActivity()).closeDrawer(BaseActivity.Direction.RIGHT);
            }

            result = super.onOptionsItemSelected(item);
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }
}
