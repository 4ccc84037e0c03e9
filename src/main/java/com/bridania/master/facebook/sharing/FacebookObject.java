/*
 * Base for shareable objects that are read from and written to Graph-style JSON and described as
 * SQL tables. loadFromJSON fills the fields common to every share, then passes the nested "data"
 * object to the subclass's loadDataFromJSON. getInnerJSONObject works the other way, putting the
 * subclass's getDataInnerJSONObject result under "data" together with privacy. getSqlCreateString
 * builds a table named by getTableName from the shared columns plus the subclass's
 * getDataSqlCreateString. The constructor calls getShareTitle, so that override runs before any
 * subclass field initializer or constructor body.
 */
package com.bridania.master.facebook.sharing;

import android.util.Log;

import com.bridania.master.modelcore.Model;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FacebookObject extends Model implements GraphObject {

    public static final String TAG = FacebookObject.class.getSimpleName();

    public String id;

    public String title;
    public String shareUrl;
    public String privacy;
    public String type;

    public String created_time;
    public String updated_time;
    public String post_action_id;

    public FacebookApplication application;

    public boolean is_scraped;

    public enum Type {
        Schedule, Location, General, Unknown
    }

    public FacebookObject() {
        // This runs before the subclass constructor, so the initial title comes from the subclass
        // override. loadFromJSON later replaces it with the JSON "title".
        title = getShareTitle();
    }

    protected abstract Type getType();

    protected abstract String getDataSqlCreateString();

    protected abstract void loadDataFromJSON(JSONObject objData);

    protected abstract JSONObject getDataInnerJSONObject();

    protected abstract String getTableName();

    /**
     * "id", "type" and "title" are required: getString throws when one is missing, the rest of the
     * parse is skipped, and the error is only logged. Optional strings default to "" through
     * optString, and is_scraped defaults to false.
     */
    protected void loadFromJSON(JSONObject json) {
    	if (json != null) {
	        try {
	            id = json.getString("id");
	            shareUrl = json.optString("url");
	            type = json.getString("type");
	            title = json.getString("title");

	            updated_time = json.optString("updated_time");
	            created_time = json.optString("created_time");

	            JSONObject appJson = json.optJSONObject("application");
	            if (appJson != null) {
	                application = new FacebookApplication(appJson);
	            }

	            is_scraped = json.optBoolean("is_scraped");
	            post_action_id = json.optString("post_action_id");

	            // loadDataFromJSON is called even when "data" is absent, so each override must
	            // accept null.
	            JSONObject objData = json.optJSONObject("data");
	            if (objData != null) {
	                privacy = objData.optString("privacy");
	            }
	            loadDataFromJSON(objData);

	        } catch (Exception e) {
	            Log.e(TAG, "Error in loadFromJSON:\n" + json.toString(), e);
	        }
    	}
    }

    protected abstract String getShareTitle();

    protected abstract String getImageUrl();

    @Override
    public JSONObject getInnerJSONObject() {
        JSONObject share_json = new JSONObject();
        try {
            // Empty strings are treated like null and left out, so a "" produced by optString is
            // not written back.
            if (id != null && !"".equalsIgnoreCase(id)) {
                share_json.put("id", this.id);
            }
            if (shareUrl != null && !"".equalsIgnoreCase(shareUrl)) {
                share_json.put("url", this.shareUrl);
            }
            if (type != null && !"".equalsIgnoreCase(type)) {
                share_json.put("type", this.type);
            }
            if (updated_time != null && !"".equalsIgnoreCase(updated_time)) {
                share_json.put("updated_time", this.updated_time);
            }
            if (created_time != null && !"".equalsIgnoreCase(created_time)) {
                share_json.put("created_time", this.created_time);
            }
            if (post_action_id != null && !"".equalsIgnoreCase(post_action_id)){
            	share_json.put("post_action_id", this.post_action_id);
            }
            if (application != null) {
                share_json.put("application", application.getInnerJSONObject());
            }
            // Title and image are always written, but org.json's put removes the key when the
            // value is null.
            share_json.put("title", title);
            share_json.put("image", getImageUrl());

            // extra data, custom for this type of object
            JSONObject data_json = getDataInnerJSONObject();
            data_json.put("privacy", privacy);
            share_json.put("data", data_json);

        } catch (JSONException e) {
            Log.e(TAG, "Error generating FacebookSchedule JSON:", e);
        }
        return share_json;
    }

    public String getSqlCreateString() {
        // Subclass columns go between "privacy" and "app_id", so getDataSqlCreateString must end
        // with a comma. For example FacebookGeneral gives "...privacy TEXT,general_strings
        // TEXT,app_id TEXT,...".
        return  "CREATE TABLE IF NOT EXISTS " + getTableName() + "("+
                        "id"+" STRING"+" PRIMARY KEY"+","+
                        "friend_id"+" TEXT"+","+
                        "friend_name"+" TEXT"+","+
                        "friend_cover"+" TEXT"+","+
                        "type"+" TEXT"+","+
                        "url"+" TEXT"+","+
                        "title"+" TEXT"+","+
                        "updated_time"+" TEXT"+","+
                        "created_time"+" TEXT"+","+
                        "is_scraped"+" INTEGER"+","+
                        "post_action_id"+" TEXT"+","+
                        "privacy"+" TEXT"+","+
                        getDataSqlCreateString()+
                        "app_id"+" TEXT"+","+
                        "app_name"+" TEXT"+","+
                        "app_url"+" TEXT"+
                        ")";
    }

    public static List<String> parseStringToList(String friendIdCommaSeparatedString) {
        List<String> friendIds = new ArrayList<String>();
        if (friendIdCommaSeparatedString != null && !"".equalsIgnoreCase(friendIdCommaSeparatedString)) {
            // For example "1,2,,3" gives ["1","2","","3"]. A trailing comma adds nothing, because
            // String.split drops trailing empty pieces.
            for (String s : friendIdCommaSeparatedString.split(",")) {
                friendIds.add(s);
            }
        }
        return friendIds;
    }

    @Override
    public String toString() {
    	// This goes through getImageUrl, so printing an instance also reads the active social
    	// preferences.
    	JSONObject json = getInnerJSONObject();
    	return json.toString();
    }

	@Override
	public long getId() {
		// Always returns -1, whatever the string id field holds.
		return -1;
	}

	/**
	 * FacebookFriend uses this to drop shared items whose id is null or empty.
	 */
	public boolean hasValidId() {return (id != null) && !"".equalsIgnoreCase(id); }

	@Override
	public <T extends GraphObject> T cast(Class<T> graphClass) {
		return null;
	}

	@Override
	public Map<String, Object> asMap() {
		return null;
	}

    @Override
    public Object getProperty(String name) {
        return null;
    }

    @Override
    public void setProperty(String name, Object value) {
    }

    @Override
    public void removeProperty(String name) {
    }

}
