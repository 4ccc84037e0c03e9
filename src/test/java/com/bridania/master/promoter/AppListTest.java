/*
 * Checks the promoter app list in two cases. First, stored ApplicationConfiguration rows, one of
 * them created twice, are listed once each under the festival name; clicking the second app makes
 * app 8 active and starts the splash screen with the launch extra carried over. Second, rows whose
 * details hold dates in different forms, or no date at all, are all listed. The city helper writes
 * raw rows into the global database's ApplicationConfiguration table, which the second test
 * empties before and after it runs.
 */
package com.bridania.master.promoter;

import android.content.ContentValues;
import android.content.Intent;
import android.widget.ListView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The promoter app list shows the stored app configurations and picking one makes it the active app. */
@RunWith(HostRunner.class)
public class AppListTest {

    @Test
    public void listShowsStoredAppsAndPickingOneActivatesIt() throws Exception {
        ApplicationConfiguration.LOADER.createIfNotExists(new ApplicationConfiguration(7));
        ApplicationConfiguration.LOADER.createIfNotExists(new ApplicationConfiguration(8));
        // createIfNotExists adds nothing for an id that is already stored, so after three calls
        // the table holds two rows.
        ApplicationConfiguration.LOADER.createIfNotExists(new ApplicationConfiguration(7)); // kept once
        // The SPEACIAL_LAUNCH extra with value x is expected back on the intent that starts the
        // splash screen.
        AppHost host = new AppHost().start(AppListActivity.class, new Intent().putExtra("SPEACIAL_LAUNCH", "x"));
        host.settle(300);

        // The name is upper-cased with the English locale, so locale-specific rules, such as the
        // Turkish dotted i, do not change the expected text.
        String name = PreferencesFactory.getGlobalPreferences().getFestivalName().toUpperCase(Locale.ENGLISH);
        assertTrue(host.texts(), host.texts().contains(name));
        ListView list = ((AppListActivity) host.top()).getListView();
        // The adapter count includes header views, so two apps with one header give 3.
        assertEquals(2 + list.getHeaderViewsCount(), list.getAdapter().getCount());

        // the header counts in the positions: the second app is at 1 + header
        list.performItemClick(list.getChildAt(2), 2, 2);
        // App 8 becoming active shows that position 2 reached the second app and not the header.
        assertEquals(8, PreferencesFactory.getGlobalPreferences().getActiveAppId());
        // getNextStartedActivity takes the next started intent off the application shadow's queue.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(SplashAppActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("x", started.getStringExtra("SPEACIAL_LAUNCH"));
    }

    @Test
    public void everyCityIsListedWhateverItsDates() throws Exception {
        // Emptying the table first makes the count below cover only these three rows. The finally
        // block empties it again, so the rows do not carry over.
        DatabaseFactory.getGlobalDatabase().delete("ApplicationConfiguration", null);
        try {
            // Each city's details text differs in form. The only check is that no row is dropped
            // because of how its dates read.
            city(1, "June 28-30, 2099", 1);
            city(2, "June 30 - July 2, 2099", 2);   // spans two months
            city(3, "Dates to be announced", 3);    // no date to read
            AppHost host = new AppHost().start(AppListActivity.class, new Intent());
            host.settle(300);

            ListView list = ((AppListActivity) host.top()).getListView();
            assertEquals(3 + list.getHeaderViewsCount(), list.getAdapter().getCount());
        } finally {
            DatabaseFactory.getGlobalDatabase().delete("ApplicationConfiguration", null);
        }
    }

    /**
     * Inserts a row straight into the table with ContentValues, without
     * ApplicationConfiguration.LOADER. IsRemoved is false, and Logo, Package and
     * BackgroundDrawableName are empty strings.
     */
    private static void city(int appId, String details, long sortOrder) {
        ContentValues row = new ContentValues();
        row.put("AppID", appId);
        row.put("Details", details);
        row.put("DisplayName", "City " + appId);
        row.put("IsRemoved", false);
        row.put("Logo", "");
        row.put("Package", "");
        row.put("SortOrder", sortOrder);
        row.put("BackgroundDrawableName", "");
        DatabaseFactory.getGlobalDatabase().insert("ApplicationConfiguration", row);
    }
}
