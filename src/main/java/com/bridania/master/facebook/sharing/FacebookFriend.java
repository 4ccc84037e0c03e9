/*
 * Builds a friend's record from a Graph-style JSON object: the inherited name and id, an optional
 * cover image URL, and three lists of items the friend shared, sorted by kind into schedules,
 * locations and general shares. The JSON constructor hands its input to loadFromJSON, which walks
 * the array stored under the application's share namespace key and wraps each entry's schedule,
 * location and general parts in their own FacebookObject subclasses. Entries with no usable id, or
 * equal to one already kept, are logged and dropped. A separate selection flag holds UI state
 * only, and parsing never touches it.
 */
package com.bridania.master.facebook.sharing;

import android.util.Log;

import com.bridania.master.facebook.FacebookAccount;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookFriend extends FacebookAccount {

    private static final String TAG = FacebookFriend.class.getSimpleName();

    /**
     * These stay null after the no-argument constructor or when the JSON is null, because
     * loadFromJSON creates all three, empty, only once it has a non-null object.
     */
    public ArrayList<FacebookSchedule> sharedSchedules;
    public ArrayList<FacebookLocation> sharedLocations;
    public ArrayList<FacebookGeneral> sharedGenerals;

    public String cover;

    private boolean ui_selected = false;

    public FacebookFriend() {

    }

    public FacebookFriend(JSONObject json) {
        loadFromJSON(json);
    }

    /**
     * Any failure stops the rest of the parse and is only logged. So a missing "name", "id", cover
     * "source", namespace "data" array or per-entry "data" object leaves the lists holding only
     * the entries read up to that point.
     */
    private void loadFromJSON(JSONObject json) {
    	if (json != null) {
	        try {
	            sharedSchedules = new ArrayList<FacebookSchedule>();
	            sharedLocations = new ArrayList<FacebookLocation>();
	            sharedGenerals = new ArrayList<FacebookGeneral>();

	            name = json.getString("name");
	            id = json.getString("id");

	            JSONObject coverObj = json.optJSONObject("cover");
	            if (coverObj != null) {
	                cover = coverObj.getString("source");
	            }

	            // The key comes from FacebookApplication at run time, so shares are found only
	            // under the namespace it returns. When that key is absent the friend has no shared
	            // items.
	            JSONObject appNamespaceJson = json.optJSONObject(FacebookApplication.getApplicationNamespaceShare());
	            if (appNamespaceJson != null ) {
	                // get the array of data from the share
	                JSONArray array = appNamespaceJson.getJSONArray("data");

	                for (int i = 0; i < array.length(); i++) {
	                    JSONObject dataObj = array.getJSONObject(i);

	                    JSONObject objData = dataObj.getJSONObject("data");

	                    // One entry may carry several kinds at once. For example
	                    // {"data":{"schedule":{...},"location":{...}}} adds one schedule and one
	                    // location, and any kind that is absent is skipped through optJSONObject.
	                    JSONObject scheduleData = objData.optJSONObject("schedule");
	                    JSONObject locationData = objData.optJSONObject("location");
	                    JSONObject generalData  = objData.optJSONObject("general");

	                    if (scheduleData != null) {
	                        FacebookSchedule schedule = new FacebookSchedule(scheduleData);
	                        if (schedule.hasValidId()) {
	                            // contains relies on the element type's equals. For
	                            // FacebookGeneral that compares ids ignoring case, so "AbC" and
	                            // "abc" count as the same share and only the first one is kept.
	                            if (!sharedSchedules.contains(schedule)) {
	                                sharedSchedules.add(schedule);
	                            } else {
	                                Log.e(TAG, "Already have this schedule" + schedule);
	                            }
	                        } else {
	                            Log.e(TAG, "No Valid Id\n" + schedule);
	                        }
	                    }

	                    if (locationData != null) {
	                        FacebookLocation location = new FacebookLocation(locationData);
	                        if (location.hasValidId()) {
	                            if (!sharedLocations.contains(location)) {
	                                sharedLocations.add(location);
	                            } else {
	                                Log.e(TAG, "Already have this location" + location);
	                            }
	                        } else {
	                            Log.e(TAG, "No Valid Id\n" + location);
	                        }
	                    }

	                    if (generalData != null) {
	                        FacebookGeneral general = new FacebookGeneral(generalData);
	                        if (general.hasValidId()) {
	                            if (!sharedGenerals.contains(general)) {
	                                sharedGenerals.add(general);
	                            } else {
	                                Log.e(TAG, "Already have this schedule" + general);
	                            }
	                        } else {
	                            Log.e(TAG, "No Valid Id\n" + general);
	                        }
	                    }
	                }
	            }

	        } catch (Exception e) {
	            // Only JSON errors print the whole input, which shows which key was missing.
	            if (e instanceof JSONException) {
	                Log.e(TAG, "Error in loadFromJSON:\n" + json.toString(), e);
	            } else {
	                Log.e(TAG, "Error in loadFromJSON:\n", e);
	            }
	        }
    	}
    }

    @Override
    public boolean equals(Object o) {
        // Friends match by id alone, ignoring case and every other field. This friend's id must be
        // non-null, or the comparison throws.
        if (o instanceof FacebookFriend) {
            FacebookFriend other = (FacebookFriend)o;
            return id.equalsIgnoreCase(other.id);
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // Only schedules are listed. The list is null after the default constructor or null
        // JSON, and then no schedules are listed.
        if (sharedSchedules != null) {
            for (FacebookSchedule fss : sharedSchedules) {
            	s.append(fss + "\n");
            }
        }
        return "name:" + name + "\nid:" + id + "\ncover:" + cover + "\nSchedules:\n" + s.toString();
    }

    /**
     * Selection state for list UI starts false and takes no part in equals or toString.
     */
    public boolean isSelected() {
        return ui_selected;
    }

    public void setSelected(boolean selected) {
        ui_selected = selected;
    }

}
