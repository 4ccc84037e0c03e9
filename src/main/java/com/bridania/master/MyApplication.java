/*
 * Sets up process-wide services once at app start: the shared context, the database, preference
 * and geofence singletons, the crash handler, crash reporting, Parse when sharing is on, and the
 * app rating prompt. The order matters because later steps and the crash handler read the context
 * and preferences that are set up first. Crashlytics, Parse and the menu-key tweak are each
 * wrapped in their own try block, so a failure in any of them does not stop startup.
 */
package com.bridania.master;

import android.util.Log;
import android.view.ViewConfiguration;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.geofence.GeofenceManager;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.ContextHelper;
import com.crashlytics.android.Crashlytics;
import com.orm.SugarApp;
import com.parse.Parse;

import io.fabric.sdk.android.Fabric;

import java.lang.reflect.Field;

import org.codechimp.apprater.AppRater;

public class MyApplication extends SugarApp {

    private static final String TAG = MyApplication.class.getSimpleName();

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so that AppCrashHandler can reach the application context.
        ContextHelper.setApplicationContext(this);

        Log.i(TAG, "ProductionTree");

        // Initialize the singletons.
        DatabaseFactory.init(this);
        PreferencesFactory.init(this);
        GeofenceManager.init(this);

        // Installed only after the factories are ready, because the handler reads preferences and
        // drops databases. A crash before this line goes to the default handler.
        Thread.setDefaultUncaughtExceptionHandler(new AppCrashHandler());

        try{
            Fabric.with(this, new Crashlytics());
        }catch (Exception e){
            Log.w("GarraVik","You may not have Crashlytics configures properly");
        }

        try {
            // Parse is initialized only when schedule or location sharing is available, using the
            // active app's id, client key and server URL. Any failure here is printed and ignored.
            if (ScheduleShareManager.isSharingScheduleAvailable() ||
                    LocationShareManager.isSharingLocationAvailable()) {

                String appId = PreferencesFactory.getActiveAppPreferences().getParseApplicationId();
                String clientKey = PreferencesFactory.getActiveAppPreferences().getParseClientKey();

                Parse.initialize(new Parse.Configuration.Builder(this).applicationId(appId).clientKey(clientKey)
                        .server(PreferencesFactory.getActiveAppPreferences().getParseServerUrl()).build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            ViewConfiguration config = ViewConfiguration.get(this);

            // Forces this private static flag to false so the overflow menu shows even on devices
            // with a hardware menu key. Any reflection error is swallowed and the default
            // behaviour stays.
            Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
            if (menuKeyField != null) {
                menuKeyField.setAccessible(true);
                menuKeyField.setBoolean(config, false);
            }
        } catch (Exception ex) {

        }

        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();

        if (prefs.isAppRatingEnabled()) {
            AppRater.setCancelable(true);
            AppRater.enableRatingPrompt(this);
            AppRater.setIsAutoDisplayRateDisplayedOnLaunchEnabled(false);
            AppRater.setLightTheme();

            // The prompt thresholds come from global preferences. When rating is disabled, the
            // else branch clears stored rating data and turns the prompt off.
            int daysUntilPrompt = prefs.getAppRatingDaysUntilPrompt();
            int launchesUntilPrompt = prefs.getAppRatingUsesUntilPrompt();
            int eventsUntilPrompt = prefs.getAppRatingEventsUntilPrompt();
            String message = prefs.getAppRatingMessage();

            AppRater.app_launched(this,
                    message,
                    daysUntilPrompt, launchesUntilPrompt, eventsUntilPrompt,
                    1, 999, 999);

        } else {
            AppRater.resetData(this);
            AppRater.disableRatingPrompt(this);
        }
    }
}
