/*
 * AppHost.server(false) makes the server unavailable, and onboarding is marked not done. A launch
 * must then reach OnboardingActivity within 20 seconds.
 */
package com.bridania.master;

import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Exposition;
import com.mibevo.fightweek.OnboardingActivity;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;

/** With the server down a first run loads the bundled seed data and opens onboarding. */
@RunWith(HostRunner.class)
public class SeedStartTest {

    @Test
    public void firstRunWithoutServerFallsBackToSeedDataAndOnboards() throws Exception {
        AppHost.server(false);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
        AppHost host = new AppHost().launch();

        host.waitFor(OnboardingActivity.class, 20000);

        // The stored exposition's time zone shows the bundled festival data was saved.
        assertEquals("America/Los_Angeles", SugarRecord.listAll(Exposition.class).get(0).getTimezone());
    }
}
