/*
 * Drives AppRater's counters by hand. Re-running MyApplication.onCreate adds launches,
 * incrementSignificantEventCount adds uses, and the first-launch date in the "apprater"
 * preferences is moved three days back. A screen opened after four launches must not show the
 * rating message. One more launch must make the next screen show the prompt dialog with that
 * message.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;

import com.bridania.master.general.NothingHereYetActivity;
import com.bridania.master.preferences.PreferencesFactory;

import org.codechimp.apprater.AppRater;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** After enough days, launches and uses, a screen asks the user to rate the app. */
@RunWith(HostRunner.class)
public class RatePromptTest {

    @Test
    public void promptShowsOnceDaysLaunchesAndEventsOfTheSettingsAreReached() throws Exception {
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        AppHost host = new AppHost();
        // Three extra onCreate calls; the loop counts them as launches 2 to 4.
        for (int launch = 2; launch <= 4; launch++) {
            app.onCreate();
        }
        // Ten significant events, so uses do not hold the prompt back.
        for (int use = 0; use < 10; use++) {
            AppRater.incrementSignificantEventCount(app, 1);
        }
        // The first launch was three days ago (the device clock is real, so the stored date moves).
        app.getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("date_firstlaunch", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L).commit();

        host.start(NothingHereYetActivity.class, new Intent());
        assertFalse("4 of 5 launches", host.texts().contains(PreferencesFactory.getGlobalPreferences().getAppRatingMessage()));

        // This fifth launch reaches the launch count, so opening a screen now shows the dialog.
        app.onCreate();
        host.start(NothingHereYetActivity.class, new Intent());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.texts().contains(PreferencesFactory.getGlobalPreferences().getAppRatingMessage()));
    }
}
