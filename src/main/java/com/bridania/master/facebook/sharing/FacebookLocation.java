/*
 * Represents a shared location: a type label plus latitude, longitude and altitude, on top of
 * FacebookObject's common share fields. In JSON the label sits in the "data" object and the
 * coordinates in a nested "location" object inside it, and the same shape is written back out. In
 * SQL all four values become flat columns. createFromShareIntent builds an instance from Intent
 * extras instead, taking only the id, latitude and longitude.
 */
package com.bridania.master.facebook.sharing;

import android.content.Intent;
import android.util.Log;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookLocation extends FacebookObject {

    private static final String TAG = FacebookLocation.class.getSimpleName();

    public String location_type;
    public double latitude;
    public double longitude;
    public double altitude;

    /**
     * Only this constructor sets the "user" default. The JSON constructor leaves location_type
     * null unless the data object supplies it.
     */
    public FacebookLocation() {
        location_type = "user";
    }

    public FacebookLocation(JSONObject json) {
        loadFromJSON(json);
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        JSONObject data_json = new JSONObject();
        try {

            JSONObject location_json = new JSONObject();
            location_json.put("latitude", latitude);
            location_json.put("longitude", longitude);
            location_json.put("altitude", altitude);

            data_json.put("location_type", location_type);
            data_json.put("location", location_json);

        } catch (JSONException e) {
            Log.e(TAG,"Error getDataInnerJSONObject", e);
        }
        return data_json;
    }

    @Override
    protected void loadDataFromJSON(JSONObject objData) {
        // Fields are read in order. If "location" or a coordinate is missing, the type label and
        // any earlier coordinates are kept, the rest stay at 0.0, and the error is only logged.
        if (objData != null) {
            try {
                location_type = objData.getString("location_type");
                JSONObject locationObj = objData.getJSONObject("location");
                latitude = locationObj.getDouble("latitude");
                longitude = locationObj.getDouble("longitude");
                altitude = locationObj.getDouble("altitude");
            } catch (Exception e) {
                Log.e(TAG, "Error in loadDataFromJSON:\n" + objData.toString(), e);
            }
        }
    }

    @Override
    protected Type getType() {
        return Type.Location;
    }

    @Override
    protected String getTableName() {
        return "FacebookShareLocation";
    }

    @Override
    protected String getDataSqlCreateString() {

        // The text ends in a comma because getSqlCreateString places it before the "app_id"
        // column.
        return  "location_type" +" TEXT"+","+
                "latitude" +" REAL"+","+
                "longitude" +" REAL"+","+
                "altitude" +" REAL"+",";
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_LOCATION;
    }

    public String getTypeString() {
        return TAG;
    }

    @Override
    protected String getShareTitle() {
        // The FacebookObject constructor evaluates this, so global preferences must be ready
        // whenever an instance is built.
        return "Find Me at "+PreferencesFactory.getGlobalPreferences().getFestivalName();
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareLocationImageUrl();
    }

    public static FacebookObject createFromShareIntent(Intent intent) {

        FacebookLocation shareObject = new FacebookLocation();

        if (shareObject.getTypeString().equalsIgnoreCase(intent.getStringExtra("intent_facebook_object"))) {
            shareObject.id = intent.getStringExtra("facebook_object_id");

            // Missing extras give 0.0. Altitude is never read from the intent and stays 0.0, and
            // location_type stays "user" from the default constructor.
            shareObject.latitude = intent.getDoubleExtra("location_lat", 0.0D);
            shareObject.longitude = intent.getDoubleExtra("location_lon", 0.0D);

        } else {
            shareObject = null;
        }

        return shareObject;
    }

    @Override
    public <T extends GraphObject> T getPropertyAs(String key, Class<T> type) {
        return null;
    }

    @Override
    public <T extends GraphObject> GraphObjectList<T> getPropertyAsList(String key, Class<T> type) {
        return null;
    }
}
