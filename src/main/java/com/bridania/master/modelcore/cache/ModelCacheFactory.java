/*
 * Hands out one ModelCache per active app id. The id is read from the global preferences on each
 * call, and the cache is created on first request, so changing the active app changes the cache
 * returned.
 */
package com.bridania.master.modelcore.cache;

import android.util.SparseArray;

import com.bridania.master.preferences.PreferencesFactory;

public class ModelCacheFactory {
	
	private static SparseArray<ModelCache> sModelCacheMap = new SparseArray<ModelCache>();
	
	public static ModelCache getActiveModelCache() {
		final int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
		ModelCache modelCache = sModelCacheMap.get(activeAppId);
		if(modelCache == null) {
			modelCache = new ModelCache();
			sModelCacheMap.put(activeAppId, modelCache);
		}
		return modelCache;
	}

}
