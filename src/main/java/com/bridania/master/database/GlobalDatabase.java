/*
 * A process-wide database whose file name comes from global preferences. It runs AppDatabase's
 * create statements, then those of ApplicationConfiguration and PushTag, and keeps its own
 * version.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.model.PushTag;
import com.bridania.master.preferences.PreferencesFactory;

public class GlobalDatabase extends AppDatabase {
    private static final String TAG = GlobalDatabase.class.getSimpleName();

    GlobalDatabase(Context context) {
        super(context, PreferencesFactory.getGlobalPreferences().getGlobalDatabaseName());
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        execSQL(ApplicationConfiguration.LOADER.getSqlCreateString());
        execSQL(PushTag.LOADER.getSqlCreateString());
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        // Both branches delete and recreate the file, so any upgrade ends with an empty database
        // stored at version 24.
        if (oldVersion <= 7){
            dropAndCreateDatabase();
        }
        else if (oldVersion < newVersion){
            newVersion = super.onUpgrade(oldVersion, newVersion);
        }
        return newVersion;
    }

    @Override
    public int getVersion() {
        return 24;
    }
}
