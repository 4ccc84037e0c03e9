/*
 * Keeps the active exposition id, read once from preferences when the class loads, and fetches
 * that exposition afresh through ExpositionDao on every getCurrentExposition call.
 */
package com.bridania.master.data;

import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Exposition;
import com.garravik.data.wrapper.ExpositionDao;

public class ExpositionManager {

    private static long mExpositionId;

    static {
        mExpositionId = PreferencesFactory.getActiveAppPreferences().getExpositionId();
    }

    public static Exposition getCurrentExposition() {
        return new ExpositionDao().getItem(mExpositionId);
    }

    public static long getCurrentExpositionId() {
        return mExpositionId;
    }
}
