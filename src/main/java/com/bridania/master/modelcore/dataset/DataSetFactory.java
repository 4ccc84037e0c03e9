/*
 * Keeps, for each active app id, one map from string key to softly referenced data set, and
 * creates that map on first request. The returned map is the shared instance, so entries put into
 * it are seen by later calls for the same app.
 */
package com.bridania.master.modelcore.dataset;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

public class DataSetFactory {
	
	private final static SparseArray<Map<String, SoftReference<DataSet>>> sDataSetCache = new SparseArray<Map<String, SoftReference<DataSet>>>();
	
	public static Map<String, SoftReference<DataSet>> getDataSetMap() {
		int appId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
		Map<String, SoftReference<DataSet>> dataSetMap = sDataSetCache.get(appId);
		
		if(dataSetMap == null) {
			dataSetMap = new HashMap<String, SoftReference<DataSet>>();
			sDataSetCache.put(appId, dataSetMap);
		}
		
		return dataSetMap;				
	}

}
