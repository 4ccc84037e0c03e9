/*
 * Loads roadtrip stops for the area around the map camera and turns them into generic Pins,
 * grouped by type display name, in the collections inherited from ProPinManager. loadData measures
 * the visible longitude span and requests stops from ProRoadtripPinRequester. It then builds one
 * Pin per stop, colored by the stop's type, and files it under the type's display name. The
 * container from the last load is kept so getRoadtripTypes can hand its types to the add-stop
 * screen.
 */
package com.bridania.master.map.pro.roadtrip;

import android.content.Context;
import android.util.Log;

import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripCategory;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripPin;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripPinsContainer;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripType;
import com.garravik.data.model.Map;
import com.garravik.data.model.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class ProRoadtripPinManager extends ProPinManager
{
    private static final String TAG = ProRoadtripPinManager.class.getSimpleName();

    /**
     * Set only by loadData and read by getRoadtripTypes, so loadData must run before that call.
     */
    private RoadtripPinsContainer mRoadtripPinsContainer;

    protected ProRoadtripPinManager(Context context, Map map, GoogleMap googleMap) {
        super(context, map, googleMap, false, false, null, 0);
    }

    @Override
    public void loadData(boolean forceUpdate)
    {
        //Get current map dimensions
        double mapDimension;

        if (mVisibleRegion != null) {
            // Width of the visible area in degrees of longitude: farLeft -100 and farRight -90
            // give 10. Before any visible region is known, 180 is used.
            mapDimension =  Math.abs(mVisibleRegion.farLeft.longitude - mVisibleRegion.farRight.longitude);
        } else {
            mapDimension =  180;
        }

        LatLng latLng = mCameraPosition.target;

        Log.d(TAG, String.format("Radius: %f degrees", mapDimension));
        Log.d(TAG, String.format("Lat (%f), Lng(%f)", latLng.latitude, latLng.longitude));

        // The request returns its container directly, so the rest of this method works on the
        // fresh result.
        mRoadtripPinsContainer = ProRoadtripPinRequester.requestRoadtripPins(latLng, mapDimension, 999);

        // resetData runs after the request and before the inherited categoryContainers, categories
        // and categoryPins are refilled below.
        resetData();

        List<RoadtripCategory> roadtripCategories = mRoadtripPinsContainer.getRoadtripCategories();

        List<RoadtripType> roadtripTypesForMap;

        // With a single category, only that category's types are shown; otherwise every type in
        // the container is shown.
        if (roadtripCategories.size() == 1) {
            //Only one category returned, so only show the types of that category
            RoadtripCategory category = roadtripCategories.get(0);
            roadtripTypesForMap = mRoadtripPinsContainer.getRoadtripTypesForRoadtripCategory(category);
        } else {
            roadtripTypesForMap = mRoadtripPinsContainer.getRoadtripTypes();
        }

        for (RoadtripType roadtripType : roadtripTypesForMap) {
            //Save the color for later
            final int pinColor = roadtripType.getColor();

            List<Pin> pinsToAdd = new ArrayList<>();

            //Grab all of the map pins associated with the type
            for (RoadtripPin roadtripPin : mRoadtripPinsContainer.getRoadtripPinsForRoadtripType(roadtripType)) {
                Pin pin = new Pin();
                pin.setPinId(roadtripPin.mMapPinId);
                pin.setLabel(roadtripPin.mMapPinName);
                pin.setLatitude(roadtripPin.mLat);
                pin.setLongitude(roadtripPin.mLong);
                // Masking with 0xFFFFFF drops the alpha byte, and %06X pads to six hex digits:
                // 0xFF3366CC gives #3366CC and 0xFF0000FF gives #0000FF.
                pin.setColor(String.format("#%06X", 0xFFFFFF & pinColor));
                // Grouped pins reach the fragment's assignIntentBehavior when their info window is tapped.
                pin.setCanGroup(true);
                pin.setPinnable(roadtripPin);
                pinsToAdd.add(pin);
            }

            CategoryContainer categoryContainer = new CategoryContainer(roadtripType.mMapPinTypeDisplayName);
            // The container takes the same color as this type's pins.
            categoryContainer.category.color = pinColor;

            //Add category to categoryContainers if it doesn't exist
            if (!categoryContainers.contains(categoryContainer)) { categoryContainers.add(categoryContainer); }

            //Add the display name to the list of categories
            if (!categories.contains(roadtripType.mMapPinTypeDisplayName)) { categories.add(roadtripType.mMapPinTypeDisplayName); }

            //Add the pins associated with the category
            if (categoryPins.get(roadtripType.mMapPinTypeDisplayName) != null) {
                // Types that share a display name share one entry: the name is added to categories
                // once, and later types' pins are appended to the list already stored under it.
                categoryPins.get(roadtripType.mMapPinTypeDisplayName).addAll(pinsToAdd);
            } else {
                categoryPins.put(roadtripType.mMapPinTypeDisplayName, pinsToAdd);
            }
        }
    }

    /**
     * Returns every type from the last load, even when loadData showed only one category's types.
     */
    public List<RoadtripType> getRoadtripTypes() {
        return mRoadtripPinsContainer.getRoadtripTypes();
    }
}
