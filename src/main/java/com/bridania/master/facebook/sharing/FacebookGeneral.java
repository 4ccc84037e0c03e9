/*
 * Represents a general share, a plain list of strings, on top of FacebookObject's common share
 * fields. In JSON the strings are kept in a "general_strings" array inside the object's "data"
 * part, both when reading and when building output. Its SQL table adds one TEXT column of that
 * name. createFromShareIntent builds an instance from Intent extras instead, where the strings
 * arrive joined into a single text.
 */
package com.bridania.master.facebook.sharing;

import android.content.Intent;
import android.util.Log;

import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookGeneral extends FacebookObject {

    public static final String TAG = FacebookGeneral.class.getSimpleName();

    /**
     * This stays null until a "general_strings" array is read or an intent is parsed, and an array
     * read from JSON keeps its order.
     */
    public List<String> general_shares;

    public FacebookGeneral() {}

    public FacebookGeneral(JSONObject json) {
        loadFromJSON(json);
    }

    @Override
    protected void loadDataFromJSON(JSONObject objData) {
        // When the array is absent the list keeps its previous value. If reading an element fails,
        // the error is caught and logged, and the strings added before it remain.
        if (objData != null) {
            try {
                JSONArray generalArray = objData.optJSONArray("general_strings");
                if (generalArray != null) {
                    general_shares = new ArrayList<String>(generalArray.length());
                    for (int i=0; i<generalArray.length(); i++) {
                        general_shares.add(generalArray.getString(i));
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "Error in loadDataFromJSON:\n" + objData.toString(), e);
            }
        }
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        // Only the inner "data" object is built here. FacebookObject.getInnerJSONObject then adds
        // "privacy" to it and nests it under "data".
        JSONObject objData = new JSONObject();
        try {
            JSONArray generalArray = new JSONArray(general_shares);
            objData.put("general_strings", generalArray);
        } catch (JSONException e) {
            Log.e(TAG,"Error getDataInnerJSONObject", e);
        }
        return objData;
    }


    @Override
    public boolean equals(Object o) {
        if (o instanceof FacebookGeneral) {
            FacebookGeneral other = (FacebookGeneral)o;
            return id.equalsIgnoreCase(other.id);
        }
        return super.equals(o);
    }

    @Override
    protected Type getType() {
        return Type.General;
    }

    @Override
    protected String getTableName() {
        return "FacebookGeneralShare";
    }

    @Override
    protected String getDataSqlCreateString() {
        // The trailing comma is needed because getSqlCreateString splices this text in front of
        // the "app_id" column.
        return "general_strings"+" TEXT" +",";
    }

    // Shares are joined with the "yyXyy" separator
    private static List<String> parseShares(String friendIdCommaSeparatedString) {
        List<String> friendIds = new ArrayList<String>();
        if (friendIdCommaSeparatedString != null && !"".equalsIgnoreCase(friendIdCommaSeparatedString)) {
            // For example "ayyXyybb" gives ["a","bb"]. String.split drops trailing empty pieces,
            // so "ayyXyy" gives only ["a"], while null or empty input gives an empty list.
            for (String s : friendIdCommaSeparatedString.split("yyXyy")) {
                friendIds.add(s);
            }
        }
        return friendIds;
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.FACEBOOK_GENERAL;
    }

    public String getTypeString() {
        // TAG holds the simple class name, which createFromShareIntent matches against the
        // intent's type extra.
        return TAG;
    }

    @Override
    protected String getShareTitle() {
        // The FacebookObject constructor calls this, so global preferences must be available
        // whenever an instance is built.
        return "My "+PreferencesFactory.getGlobalPreferences().getFestivalName()+" Schedule";
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
    }

    public static FacebookObject createFromShareIntent(Intent intent) {
        FacebookGeneral shareObject = new FacebookGeneral();

        // The "intent_facebook_object" extra must equal this class's simple name, ignoring case,
        // or null is returned, also when it is missing.
        if (shareObject.getTypeString().equalsIgnoreCase(intent.getStringExtra("intent_facebook_object"))) {
            // Either extra may be missing. A missing id leaves hasValidId false, and missing
            // strings give an empty list.
            shareObject.id = intent.getStringExtra("facebook_object_id");
            shareObject.general_shares = parseShares(intent.getStringExtra("general_strings"));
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
