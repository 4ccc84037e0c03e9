/*
 * Per-app personal database named from the personal base name and app id, holding scheduled
 * events, saved map pins and saved POIs.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.userdb.ScheduledEvent;

public class UserDatabase extends Database {

    UserDatabase(Context context, int appId) {
        super(context, generateDbName(PreferencesFactory.getGlobalPreferences().getPersonalDatabaseName(), appId));
    }

    private static String generateDbName(String baseName, int appId) {
        return baseName + '-' + appId;
    }

    @Override
    protected int onUpgrade(int oldVersion, int newVersion) {
        // A version-1 file gains the POISaved table, which matches what onCreate builds for
        // version 2. Any other old version changes nothing, yet newVersion is still returned and
        // stored.
        switch(oldVersion){
            case 1:
                upgradeToVersion2();
                oldVersion++;
        }

        return newVersion;
    }

    protected void upgradeToVersion2() {
        execSQL(POISaved.CREATOR.getSqlCreateString());
    }

    @Override
    protected void onCreate() {
        execSQL(ScheduledEvent.CREATOR.getSqlCreateString());
        execSQL(MapPinItemSaved.CREATOR.getSqlCreateString());
        execSQL(POISaved.CREATOR.getSqlCreateString());
    }

    @Override
    public int getVersion() {
        return 2;
    }
}
