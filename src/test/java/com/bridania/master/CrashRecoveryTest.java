package com.bridania.master;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A crash restarts the app; repeated crashes wipe its data and offer a restart. */
@RunWith(HostRunner.class)
public class CrashRecoveryTest {

    /** The handler ends the process; here that would end the JVM, so the exit is stopped. */
    @Before
    @SuppressWarnings("removal")
    public void stopExit() {
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
    }

    @After
    @SuppressWarnings("removal")
    public void allowExit() {
        System.setSecurityManager(null);
    }

    private String crash() {
        try {
            new AppCrashHandler().uncaughtException(Thread.currentThread(), new RuntimeException("boom"));
        } catch (SecurityException expected) {
            assertEquals("exit 10", expected.getMessage());
        }
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return restart.getComponent().getClassName();
    }

    private static int rows(String table) {
        return rows(DatabaseFactory.getAppDatabase(), table);
    }

    private static int rows(Database db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM " + table)) {
            return c.getCount();
        }
    }

    @Test
    public void crashesRestartTheAppUntilOneSoonAfterAResetOpensTheCrashScreen() throws Exception {
        AppHost.server(true);
        AppHost host = new AppHost().launch().settle(3000);

        // A kill while the user database's tables were first being created left the file with
        // nothing committed (no tables, version 0): its next open creates them.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(
                "fest_user-" + PreferencesFactory.getGlobalPreferences().getActiveAppId());
        assertFalse("the user database is not opened yet", file.exists());
        file.getParentFile().mkdirs();
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        assertEquals(0, rows(DatabaseFactory.getUserDatabase(), "ScheduledEvents"));

        // Two restarts; a third crash soon after wipes the data and shows the crash screen.
        ContentValues tag = new ContentValues();
        tag.put("Name", "Weather alerts");
        DatabaseFactory.getAppDatabase().insert("UrbanAirshipTag", tag);
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(1, rows("UrbanAirshipTag"));
        assertEquals(AppCrashActivity.class.getName(), crash());
        assertEquals(0, PreferencesFactory.getGlobalPreferences().getCrashCount());
        assertEquals("the app's data is wiped", 0, rows("UrbanAirshipTag"));

        // Once 30 s have passed since that (the wall clock is real here, so the stored time is moved), a third crash restarts the app again.
        GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
        prefs.setLastCrash(prefs.getLastCrash() - 31000);
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(SplashPromoterActivity.class.getName(), crash());
        assertEquals(0, PreferencesFactory.getGlobalPreferences().getCrashCount());

        host.start(AppCrashActivity.class, new Intent());
        host.top().findViewById(R.id.app_crash_restart_btn).performClick();
        assertEquals(SplashPromoterActivity.class.getName(),
                shadowOf(host.top()).getNextStartedActivity().getComponent().getClassName());
    }
}
