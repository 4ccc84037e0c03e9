/*
 * Hands out lazily built database objects and caches them. The per-app kinds are keyed by the
 * active app id; the global and image databases are single instances. init must run first to store
 * the application context, and every getter throws IllegalStateException otherwise. Each getter
 * reads the active app id from global preferences at call time. Switching apps therefore makes
 * later calls return, or first build, that app's database, while earlier instances stay cached.
 * Getters are synchronized on the class, so concurrent first calls build one instance per key.
 */
package com.bridania.master.database;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityDatabase;

public class DatabaseFactory {
    private static final String TAG = DatabaseFactory.class.getSimpleName();

    private static SparseArray<AppDatabase> sAppDatabaseMap;
    private static SparseArray<UserDatabase> sUserDatabaseMap;
    private static SparseArray<ProximityDatabase> sProximityDatabaseMap;
    private static SparseArray<ProjectDatabase> sProjectDatabaseMap;
    private static GlobalDatabase sGlobalDatabase;
    private static ImageDatabase sImageDatabase;
    /**
     * Application context, so cached databases never hold an activity.
     */
    private static Context sContext;

    static {
        sAppDatabaseMap = new SparseArray<AppDatabase>();
        sUserDatabaseMap = new SparseArray<UserDatabase>();
        sProximityDatabaseMap = new SparseArray<ProximityDatabase>();
        sProjectDatabaseMap = new SparseArray<ProjectDatabase>();
    }

    public static synchronized Database getAppDatabase() {
        if ( sContext == null ) {
            throw new IllegalStateException("init() was not called first.");
        }

        AppDatabase db;

        int appId = getActiveAppId();

        // The app and proximity getters reject -999 before any file is opened.
        if (appId == -999){
            throw new IllegalStateException("Active AppId not defined");
        }

        // On a cache miss the constructor opens, creates or upgrades the file synchronously on the
        // calling thread.
        db = sAppDatabaseMap.get(appId);
        if (db == null) {
            db = new AppDatabase(sContext, appId);
            sAppDatabaseMap.put(appId, db);
        }
        return db;
    }

    public static synchronized Database getUserDatabase() {
        if ( sContext == null ) {
            throw new IllegalStateException("init() was not called first.");
        }

        UserDatabase db;
        // Cached per app id in the same way as the app database, but in a separate map and file.
        int appId = getActiveAppId();

        db = sUserDatabaseMap.get(appId);
        if ( db == null ) {
            db = new UserDatabase(sContext, appId);
            sUserDatabaseMap.put(appId, db);
        }
        return db;
    }

    public static synchronized Database getProximityDatabase() {
        if ( sContext == null ) {
            throw new IllegalStateException("init() was not called first.");
        }

        ProximityDatabase db;

        int appId = getActiveAppId();

        if (appId == -999){
            throw new IllegalStateException("Active AppId not defined");
        }

        db = sProximityDatabaseMap.get(appId);
        if (db == null) {
            db = new ProximityDatabase(sContext, appId);
            sProximityDatabaseMap.put(appId, db);
        }
        return db;
    }

    /**
     * One instance for the whole process, independent of the active app id.
     */
    public static synchronized Database getGlobalDatabase() {
        if ( sContext == null ) {
            throw new IllegalStateException("init() was not called first.");
        }

        if (sGlobalDatabase == null){
            sGlobalDatabase = new GlobalDatabase(sContext);
        }
        return sGlobalDatabase;
    }

    public static synchronized Database getImageDatabase() {
        if ( sContext == null ) {
            throw new IllegalStateException("init() was not called first.");
        }

        if (sImageDatabase == null){
            sImageDatabase = new ImageDatabase(sContext);
        }
        return sImageDatabase;
    }

    private static int getActiveAppId() {
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        return prefs.getActiveAppId();
    }

    /**
     * Not synchronized. Calling it again replaces the context but keeps every cached instance. The
     * ProjectDatabase object is discarded; only its constructor's work on the file matters.
     */
    public static final void init(Context context) {
        sContext = context.getApplicationContext();
        // Creates the model tables in Sugar's file before Sugar first opens it.
        new ProjectDatabase(sContext);
    }
}
