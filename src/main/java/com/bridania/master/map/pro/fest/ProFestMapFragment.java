/*
 * Shows the fest map with category pins built by ProFestMapPinManager, a legend, and an overlay. A
 * global preference holds whether the overlay shows, and closing the overlay turns that preference
 * off. When the fragment is opened with a Stage or POI model type and a model id, it asks the pin
 * manager to open that place's info window. A tap on an info window maps the marker back to its
 * pin and model and builds a detail Intent for a place or stage. With nonzero coordinates it shows
 * a dialog offering directions or details; otherwise it opens the detail screen directly.
 */
package com.bridania.master.map.pro.fest;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.garravik.data.model.Address;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Pinnable;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.PlaceDao;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

public class ProFestMapFragment extends SingleConfigProMapFragment {
    public static final String TAG = ProFestMapFragment.class.getSimpleName();
    /**
     * Holds the dialog built by showPinDialog so the button listeners can dismiss it; each new
     * dialog replaces it.
     */
    private Dialog mMapPinDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
    }

    @Override
    protected ProPinManager createProPinManager() {
        // -1 means no model id was passed, so Integer.MIN_VALUE is excluded instead.
        return new ProFestMapPinManager(getActivity(), getFestMap(), getMap(), hasSaveEnabled(), getModelId() != -1L ? getModelId() : Integer.MIN_VALUE);
    }

    @Override
    protected boolean hasSaveEnabled() {
        return true;
    }

    @Override
    protected ProOverlayManager createProOverlayManager() {
        return new ProOverlayManager(getResources().getAssets(), getFestMap(), getMap());
    }

    @Override
    protected boolean shouldShowOverlay() {
        // Reads the stored flag that onOverlayClosed sets to false.
        return PreferencesFactory.getGlobalPreferences().shouldDisplayMapOverlayFest();
    }

    @Override
    protected void onOverlayClosed() {
        PreferencesFactory.getGlobalPreferences().setDisplayMapOverlayFest(false);
    }

    @Override
    protected void updateLegendContainer(LinearLayout pTypesContainer, LayoutInflater inflater) {
        // With a null root, the legend gets default layout params from addView rather than from
        // the container.
        pTypesContainer.addView(inflater.inflate(R.layout.map_pro_fest_legend, null));
    }

    @Override
    protected boolean showMarkerInfoWindow() {
        // Stays false unless a model id came with a Stage or POI type, which tells the caller
        // whether this method handled the id.
        boolean modelIdHandled = false;
        ProPinManager pinManager = getPinManager();
        String modelType = getModelType();
        // Both branches look the id up in PlaceDao, because stages and POIs are both Place
        // records, as the casts in assignIntentBehavior show.
        PlaceDao dao = new PlaceDao();
        //conditions that need to be met before we handle the passed in modelId natively
        if ("Stage".equals(modelType) && getModelId() != -1L) {
            pinManager.showMarkerInfoWindow(dao.getItem(getModelId()), getMap());
            modelIdHandled = true;
        } else if ("POI".equals(modelType) && getModelId() != -1L) {
            pinManager.showMarkerInfoWindow(dao.getItem(getModelId()), getMap());
            modelIdHandled = true;
        }

        return modelIdHandled;
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        ProPinManager pinManager = getPinManager();
        // A marker with no matching pin returns null here and is ignored, so no screen opens.
        Pin pin = pinManager.getPinFromMarker(marker);

        if (pin != null) {
            Pinnable model = pin.getPinnable();
            assignIntentBehavior(model);
        }
    }

    @Override
    protected void assignIntentBehavior(Pinnable pinnable) {
        // i stays null for any pinnable type other than PLACE or STAGE, and then nothing is
        // started.
        Intent i = null;
        LatLng modelLatLng = null;
        String modelName = "";
        // Any exception while building the Intent, such as a failed cast to Place, is printed and
        // the method returns without opening anything.
        try {
            switch (pinnable.getPinnableType()) {
                case PLACE:
                    Place poi = (Place) pinnable;
                    i = new Intent(getActivity(), POIDetailActivity.class);
                    i.putExtra("poi_id", poi.getPlaceId());
                    i.putExtra("poi_url", poi.getLink());
                    Address poiAddress = poi.getAddress();
                    // Coordinates count only when both are nonzero. For example, latitude 0 with
                    // longitude 10 skips the dialog and opens the detail screen directly.
                    if (poiAddress != null && poiAddress.getLatitude() != 0 && poiAddress.getLongitude() != 0) {
                        modelLatLng = new LatLng(poiAddress.getLatitude(), poiAddress.getLongitude());
                    }
                    break;
                case STAGE:
                    Place stage = (Place) pinnable;
                    i = new Intent(getActivity(), StageActivity.class);
                    i.putExtra("StageId", stage.getPlaceId());
                    i.putExtra("place_url", stage.getLink());
                    Address stageAddress = stage.getAddress();
                    if (stageAddress != null && stageAddress.getLatitude() != 0 && stageAddress.getLongitude() != 0) {
                        modelLatLng = new LatLng(stageAddress.getLatitude(), stageAddress.getLongitude());
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        try {
            if (i != null) {
                // With coordinates the user picks directions or info in the dialog; without them
                // the detail screen starts at once.
                if (modelLatLng != null) {
                    showPinDialog(modelLatLng, modelName, i);
                } else {
                    startActivity(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showPinDialog(LatLng latLng, String name, final Intent infoIntent) {
        View pinDialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.map_pin_dialog, null, false);

        FestButton directions = (FestButton) pinDialogLayout.findViewById(R.id.wj_map_pin_directions_button);
        FestButton info = (FestButton) pinDialogLayout.findViewById(R.id.wj_map_pin_info_button);

        // The Intent is built first so that whether an app can handle it decides whether the
        // directions button is shown.
        final Intent directionsIntent = getDirectionsIntent(latLng, name);

        // If no installed app can handle the geo Intent, the button is hidden; the listener below
        // still catches a failed launch and shows a toast.
        if (!Utils.isIntentAvailable(getActivity(), directionsIntent)) {
            directions.setVisibility(View.GONE);
        }

        directions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    startActivity(directionsIntent);
                } catch (Exception e) {
                    Toast.makeText(v.getContext(), "No navigation app installed.", Toast.LENGTH_SHORT).show();
                }
                // Runs whether or not navigation started. mMapPinDialog is assigned before show(),
                // so it is set by the time a button can be tapped.
                mMapPinDialog.dismiss();
            }
        });

        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(infoIntent);
                mMapPinDialog.dismiss();
            }
        });

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setView(pinDialogLayout);
        mMapPinDialog = alertBuilder.create();
        mMapPinDialog.show();
    }

    private Intent getDirectionsIntent(LatLng latLng, String name) {
        // Centers on the point and also queries it, with the name in parentheses as the label. For
        // example, 52.1, 4.3 and the name Gate give geo:52.1,4.3?q=52.1,4.3(Gate).
        String uri = "geo:" + latLng.latitude + "," + latLng.longitude
                + "?q=" + latLng.latitude + "," + latLng.longitude
                + "(" + name + ")";
        return new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
    }
}
