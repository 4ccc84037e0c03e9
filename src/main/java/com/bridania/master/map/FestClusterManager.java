/*
 * Cluster manager that adds its own behaviour when a marker's info window is clicked. It looks up
 * the pin behind the marker through the pin manager, which must be set with setProPinManager
 * before any click. A pin linked to a place or stage opens that item's detail screen, unless the
 * pin can group. A pin with no linked item is treated as a saved pin and opens a dialog to rename
 * or delete it. Edits and deletions go back to the pin manager together with the marker.
 */
package com.bridania.master.map;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.retail.poi.POIDetailActivity;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Pinnable;
import com.garravik.data.model.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.ClusterItem;
import com.google.maps.android.clustering.ClusterManager;

public class FestClusterManager<T extends ClusterItem> extends ClusterManager<T> {
    /**
     * Used to build the intents and the dialog and to start activities.
     */
    private Context mContext;
    private ProPinManager mProPinManager;

    public FestClusterManager(Context context, GoogleMap map) {
        super(context, map);
        this.mContext = context;
    }

    public void setProPinManager(ProPinManager mProPinManager) {
        this.mProPinManager = mProPinManager;
    }
    @Override
    public void onInfoWindowClick(final Marker marker) {
        // The base class handles the click first; a marker with no matching pin then does nothing
        // more.
        super.onInfoWindowClick(marker);

        final Pin pin = mProPinManager.getPinFromMarker(marker);
        if (pin != null) {
            if (pin.getPinnable() != null) {
                // Pins that can group open no screen when tapped.
                if (!pin.canGroup()) {
                    assignIntentBehavior(pin.getPinnable());
                }
            }
            else {
                savedPinInfoWindowClick(marker, pin);
            }
        }
    }

    /**
     * Only PLACE and STAGE start an activity, and any other type passes through the switch with no
     * action. Both cases cast the pinnable to Place and pass its id and link, but under different
     * extra names for each screen.
     */
    protected void assignIntentBehavior(Pinnable pinnable) {
        switch (pinnable.getPinnableType()) {
            case PLACE: {
                Place place = (Place) pinnable;
                Intent poiDetail = new Intent(mContext, POIDetailActivity.class);
                poiDetail.putExtra("poi_id", place.getPlaceId());
                poiDetail.putExtra("poi_url", place.getLink());
                mContext.startActivity(poiDetail);
            }
            break;

            case STAGE: {

                Place stage = (Place) pinnable;
                Intent stageDetail = new Intent(mContext, StageActivity.class);
                stageDetail.putExtra("StageId", stage.getPlaceId());
                stageDetail.putExtra("place_url", stage.getLink());
                mContext.startActivity(stageDetail);
            }
            break;
        }
    }

    private void savedPinInfoWindowClick(final Marker marker, final Pin pin) { // dialog to rename or delete a saved pin
        final Dialog dialog = new Dialog(mContext);
        dialog.setContentView(R.layout.map_saved_pin_edit);
        String editPin = mContext.getString(R.string.map_edit_pin);
        dialog.setTitle(editPin);

        final EditText title_edit = (EditText) dialog.findViewById(R.id.saved_pin_title_edit);

        // Prefilled with the current label; saving writes back whatever text is in the field, an
        // empty string included.
        title_edit.setText(pin.getLabel());

        Button confirm = (Button) dialog.findViewById(R.id.saved_pin_save);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = title_edit.getText().toString();
                // The label is changed on the pin object before the manager is called, so the
                // manager receives the updated pin together with its marker.
                pin.setLabel(title);
                mProPinManager.updateSavedPin(marker, pin);
                dialog.cancel();
            }
        });
        Button delete = (Button) dialog.findViewById(R.id.saved_pin_delete);

        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons close the dialog with cancel after acting; dismissing it any other
                // way leaves the pin unchanged.
                mProPinManager.removeSavedPin(marker, pin);
                dialog.cancel();
            }
        });

        dialog.show();
    }

}
