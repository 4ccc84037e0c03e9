/*
 * Acts as a composite ModelLoader that dispatches by model type to the per-model loaders
 * registered in its constructor. loadModel(type, id) finds the loader, queries that loader's table
 * by its id column, and chooses the global or app database. It then lets the loader turn the
 * cursor row into a Model. The base-class schema and cursor methods have no meaning here and
 * throw.
 */
package com.bridania.master.model;

import android.database.Cursor;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MasterModelLoader extends ModelLoader {

    private static final String TAG = MasterModelLoader.class.getSimpleName();
    /**
     * Keyed by each loader's getModelType; a later loader with the same type replaces an earlier
     * one.
     */
    private final Map<Model.ModelType, ModelLoader> mTypeMap;
    /**
     * Keyed by every subpackage name each loader reports, e.g. "News" maps to News.LOADER.
     */
    private final Map<String, ModelLoader> mNameMap;

    public MasterModelLoader() {
        final ModelLoader[] loaders = {
                News.LOADER,
                Parking.LOADER,
                ParkingTypes.LOADER,
                RadioHistory.LOADER,

                TimelinePost.LOADER,
                TimelineFbFriend.LOADER,
                TimelineLocation.LOADER,

                ApplicationConfiguration.LOADER
        };

        mTypeMap = new HashMap<Model.ModelType, ModelLoader>();
        mNameMap = new HashMap<String, ModelLoader>();

        for (final ModelLoader loader : loaders) {
            mTypeMap.put(loader.getModelType(), loader);
            for (String name : loader.getSupportedSubpackages()) {
                mNameMap.put(name, loader);
            }
        }
    }

    @Override
    public String getIdColumnName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model.ModelType getModelType() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<String> getSupportedSubpackages() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getSqlCreateString() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getTableName() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Model loadModel(Model.ModelType type, long modelId) {
        ModelLoader loader = mTypeMap.get(type);
        // Built from the type's loader, e.g. for NEWS: SELECT * FROM News WHERE NewsId= ? with the
        // id bound as text. A type with no registered loader leaves loader null, and this line
        // then throws NullPointerException.
        String queryString  = "SELECT * FROM " + loader.getTableName()
                + " WHERE " + loader.getIdColumnName() + "= ?";

        final Cursor c;

        // Check if we are to use the news table in global.db when in promoter mode
        if((type == Model.ModelType.NEWS || type == Model.ModelType.FEED)
                && PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            c = DatabaseFactory.getGlobalDatabase().rawQuery(queryString, new String[] { String.valueOf(modelId) });
        } else {
            c = DatabaseFactory.getAppDatabase().rawQuery(queryString, new String[] { String.valueOf(modelId) });
        }

        try {
            // A row count other than one is only logged: zero rows return null below, and with
            // several rows the first is loaded.
            if (c.getCount() != 1) {
                Log.e(TAG, "Result set not of size 1");
                Log.e(TAG, "ModelType: " + type);
                Log.e(TAG, "Id: " + modelId);
            }

            if (!c.moveToFirst()) {
                return null;
            }
            return loader.loadModel(c);

        } finally {
            // The cursor is closed after the loader has read the row, so the returned Model must
            // not keep a reference to the cursor.
            c.close();
        }
    }

    @Override
    public Model loadModel(Cursor c) {
        // Never call me
        throw new UnsupportedOperationException();
    }
}
