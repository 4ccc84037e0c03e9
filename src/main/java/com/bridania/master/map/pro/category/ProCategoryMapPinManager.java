/*
 * Provides the category map's pin manager. It passes the parent false, an empty list and the
 * excluded poi id, and its load step only resets data, so it adds no pins of its own.
 */
package com.bridania.master.map.pro.category;

import android.content.Context;

import com.bridania.master.map.pro.pin.ProPinManager;
import com.garravik.data.model.Map;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;

public class ProCategoryMapPinManager extends ProPinManager {
	private static final String TAG = ProCategoryMapPinManager.class.getSimpleName();
	
	public ProCategoryMapPinManager(Context context, Map map, GoogleMap googleMap, boolean saveEnabled, long excludePoi) {
		super(context, map, googleMap, saveEnabled, false, new ArrayList<>(), excludePoi);
	}
	
	@Override
	public void loadData(boolean isOnResumeRefresh) {
		resetData();
	}
}
