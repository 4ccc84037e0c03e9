/*
 * Defines the per-app SQLite database, whose schema is the model loaders' create statements plus
 * the social tables, built once in a static list. The constructor names the file from a base name
 * in global preferences and the app id. The base class then runs onCreate in one transaction for a
 * new file, or onUpgrade when the stored version is below getVersion. Every upgrade discards all
 * rows by deleting the file and recreating each table.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.facebook.sharing.FacebookGeneral;
import com.bridania.master.facebook.sharing.FacebookLocation;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.model.News;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.RoadtripPins;
import com.bridania.master.model.RoadtripReviews;
import com.bridania.master.model.Social;
import com.bridania.master.model.TimelineFbFriend;
import com.bridania.master.model.TimelineLocation;
import com.bridania.master.model.TimelinePost;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.manager.geofence.GeoNotification;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AppDatabase extends Database {
    private static final String TAG = AppDatabase.class.getSimpleName();

    private static final List<String> CREATE_COMMANDS;

    static {
        CREATE_COMMANDS = new ArrayList<String>();
        CREATE_COMMANDS.addAll(Arrays.asList(
                News.LOADER.getSqlCreateString(),
                Parking.LOADER.getSqlCreateString(),
                ParkingTypes.LOADER.getSqlCreateString(),
                PushTag.LOADER.getSqlCreateString(),
                RadioHistory.LOADER.getSqlCreateString(),
                RoadtripPins.LOADER.getSqlCreateString(),
                RoadtripReviews.LOADER.getSqlCreateString(),
                TimelinePost.LOADER.getSqlCreateString(),
                TimelineFbFriend.LOADER.getSqlCreateString(),
                TimelineLocation.LOADER.getSqlCreateString(),
                new FacebookSchedule().getSqlCreateString(),
                new FacebookLocation().getSqlCreateString(),
                new FacebookGeneral().getSqlCreateString(),
                GeoNotification.LOADER.getSqlCreateString()
        ));
        // Social contributes an array of statements, appended after the single-statement tables;
        // onCreate runs them in list order.
        CREATE_COMMANDS.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));
    }

    /**
     * With base name "app" and appId 12, the file is named "app-12".
     */
    AppDatabase(Context context, int appId) {
        this(context, generateDbName(PreferencesFactory.getGlobalPreferences().getAppDatabaseName(), appId));
    }

    AppDatabase(Context context, String dbName) {
        super(context, dbName);
    }

    private static String generateDbName(String baseName, int appId) {
        return baseName + '-' + appId;
    }

    /**
     * dropAndCreateDatabase already stores getVersion() in the new file, and returning newVersion
     * makes initialize store that same value again.
     */
    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        dropAndCreateDatabase();
        return newVersion;
    }

    @Override
    protected void onCreate() {
        // Runs inside the transaction opened by openOrCreateDatabase, so a failing statement rolls
        // back every table and the file is deleted. GlobalDatabase calls this too.
        for(String sql : CREATE_COMMANDS) {
            execSQL(sql);
        }
    }

    /**
     * Raising this number sends every existing file with a lower stored version through onUpgrade
     * on its next open, which wipes all its rows.
     */
    @Override
    public int getVersion() {
        return 30;
    }
}
