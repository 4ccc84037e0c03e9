/*
 * Handles any uncaught exception by logging it and relaunching the app, using a crash count and a
 * last-crash time kept in global preferences to decide how hard to recover. Early or well-spaced
 * crashes restart at SplashPromoterActivity. A quick burst of crashes wipes the cache and three
 * databases and opens AppCrashActivity instead. The process then exits with status 10.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.crashlytics.android.Crashlytics;

public class AppCrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = AppCrashHandler.class.getSimpleName();

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {

        Log.e(TAG, "Application Experienced an UncaughtException:", ex);

        Context appCtx = ContextHelper.getApplicationContext();
        Intent intent = new Intent();

        // NEW_TASK is required because the intent is started from the application context, not
        // from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        long curTime = System.currentTimeMillis();
        // The first two crashes only raise the count: counts 0 and 1 become 1 and 2, and each
        // restarts the splash screen.
        if (PreferencesFactory.getGlobalPreferences().getCrashCount() < 2) {
            PreferencesFactory.getGlobalPreferences().incrementCrashCount();
            intent.setClass(appCtx, SplashPromoterActivity.class);
        } else {
            // The last-crash time is only written after this check, so the 30-second window runs
            // from the last reset. For example, with a stored time of 100000 ms, a crash at 125000
            // gives 25000 and takes the wipe path.
            if (curTime - PreferencesFactory.getGlobalPreferences().getLastCrash() >= 30000) {
                PreferencesFactory.getGlobalPreferences().resetCrashCount();
                PreferencesFactory.getGlobalPreferences().setLastCrash(curTime);

                intent.setClass(appCtx, SplashPromoterActivity.class);
            } else {
                Crashlytics.log("Launched AppCrashActivity");

                PreferencesFactory.getGlobalPreferences().resetCrashCount();
                PreferencesFactory.getGlobalPreferences().setLastCrash(curTime);

                if (PreferencesFactory.getGlobalPreferences().getAppMode() ==  GlobalPreferences.AppMode.FEST_PROMOTER) {
                    // -999 is the id that SplashPromoterActivity treats as having no active app.
                    PreferencesFactory.getGlobalPreferences().putActiveAppId(-999);
                }

                PreferencesFactory.getActiveAppPreferences().resetFirstRun();
                ModelCore.purgeCache();
                DatabaseFactory.getAppDatabase().dropAndCreateDatabase();
                DatabaseFactory.getGlobalDatabase().dropAndCreateDatabase();
                DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();

                intent.setClass(appCtx, AppCrashActivity.class);
            }
        }

        appCtx.startActivity(intent);
        System.exit(10);
    }
}
