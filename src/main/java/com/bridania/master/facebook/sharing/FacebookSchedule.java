/*
 * Represents a shared schedule as a list of event ids, loaded from JSON or from a share intent and
 * written back to JSON under "event_ids". It gives the FacebookObject base its type, table name,
 * column definition, share title and image URL.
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

public class FacebookSchedule extends FacebookObject {

    private static final String TAG = FacebookSchedule.class.getSimpleName();

    /**
     * Stays null until JSON or an intent supplies it.
     */
    public List<Long> event_ids;

    public FacebookSchedule() {
        super();
    }

    public FacebookSchedule(JSONObject jsonObject) {
    	super();
        loadFromJSON(jsonObject);
    }

    @Override
    protected void loadDataFromJSON(JSONObject dataJsonObject) {
        if (dataJsonObject != null) {
            try {
                // A missing or non-array "event_ids" leaves event_ids unchanged. If a bad element
                // throws, the ids read before it are kept and the error is logged.
                JSONArray eventsJsonArray = dataJsonObject.optJSONArray("event_ids");
                if (eventsJsonArray != null) {
                    event_ids = new ArrayList<>(eventsJsonArray.length());
                    for (int i = 0; i < eventsJsonArray.length(); i++) {
                        event_ids.add(eventsJsonArray.getLong(i));
                    }
                }
            }
            catch (Exception ex) {
                Log.e(TAG, "Error in loadDataFromJSON:\n" + dataJsonObject.toString(), ex);
            }
        }
    }

    @Override
    protected JSONObject getDataInnerJSONObject() {
        JSONObject data = new JSONObject();

        try {
            JSONArray events = new JSONArray(event_ids);
            data.put("event_ids", events);
        }
        catch (JSONException ex) {
            Log.e(TAG, "Error getDataInnerJSONObject", ex);
        }

        return data;
    }

    @Override
    public boolean equals(Object o) {
        // Two schedules are equal when their ids match ignoring case; any other type falls back to
        // the base equals.
        return (o instanceof FacebookSchedule) ? id.equalsIgnoreCase(((FacebookSchedule)o).id) : super.equals(o);
    }

    @Override
    protected Type getType() {
        return Type.Schedule;
    }

    @Override
    protected String getTableName() {
        return "FacebookShareSchedule";
    }

    @Override
    protected String getDataSqlCreateString() {
        return "event_ids TEXT,";
    }

    private static List<Long> parseEventIds(String events) {
        List<Long> eventIds = new ArrayList<>();

        if (events != null && !"".equalsIgnoreCase(events)) {
            // The input is a plain comma list: "12,34" gives [12, 34]. A piece with spaces, such
            // as " 34", makes Long.valueOf throw NumberFormatException.
            String[] pieces = events.split(",");
            for (String id : pieces) {
                eventIds.add(Long.valueOf(id));
            }
        }

        return eventIds;
    }

	@Override
	public Model.ModelType getModelType() {
		return Model.ModelType.FACEBOOK_SCHEDULE;
	}

	public String getTypeString() {
		// The simple class name is returned; createFromShareIntent matches it against the intent's
		// type extra.
		return TAG;
	}

    @Override
    protected String getShareTitle() {
        return "My " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " Schedule";
    }

    @Override
    protected String getImageUrl() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareScheduleImageUrl();
    }

    public static FacebookObject createFromShareIntent(Intent intent) {
        FacebookSchedule facebookSchedule = new FacebookSchedule();
        // The match ignores case. A missing extra gives null, which never matches, so the method
        // returns null and the fragment tries the next type.
        if (facebookSchedule.getTypeString().equalsIgnoreCase(intent.getStringExtra("intent_facebook_object"))) {
            facebookSchedule.id = intent.getStringExtra("facebook_object_id");
            facebookSchedule.event_ids = parseEventIds(intent.getStringExtra("event_ids"));
        }
        else {
            facebookSchedule = null;
        }
        return facebookSchedule;
    }

    @Override
    public <T extends GraphObject> T getPropertyAs(String propertyName, Class<T> graphObjectClass) {
        return null;
    }

    @Override
    public <T extends GraphObject> GraphObjectList<T> getPropertyAsList(String propertyName, Class<T> graphObjectClass) {
        return null;
    }
}
