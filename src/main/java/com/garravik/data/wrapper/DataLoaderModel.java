/*
 * Common contract for DAOs that wipe their table and load server JSON carrying either a list or a
 * single object.
 */
package com.garravik.data.wrapper;

import org.json.JSONObject;

public interface DataLoaderModel {
	public void clearData();
	public void fromJSONArray(JSONObject json);
	public void fromJSONObject(JSONObject json);
}
