/*
 * AppHost.server(true) makes the server available, and onboarding is marked done. A launch must
 * reach LandingActivity within 20 seconds.
 */
package com.bridania.master;

import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Exposition;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/** The app starts from its launcher, registers, loads the festival and opens its first screen. */
@RunWith(HostRunner.class)
public class StartTest {

    @Test
    public void startRegistersLoadsFestivalFromServerAndOpensHome() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();

        host.waitFor(LandingActivity.class, 20000);

        // After launch, an API token must be stored and the exposition must carry its time zone.
        assertNotNull("token from /registrations/anonymous", PreferencesFactory.getUserPreferences().getApiToken());
        assertEquals("America/Los_Angeles", SugarRecord.listAll(Exposition.class).get(0).getTimezone());
    }
}
