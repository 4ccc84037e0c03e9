/*
 * Logs in to the DoStuff account three ways and reads each result from DoStuffPrefs. First comes a
 * wrong and then a right password on the login screen. Next comes a Facebook login after the
 * settings screen has been opened for auto login. Last, a right password is entered on a screen
 * destroyed before the answer is handled. The prefs are logged out between cases, so each login is
 * seen afresh.
 */
package com.bridania.master.lineup.dostuff;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** DoStuff account login, with email and password or with Facebook. */
@RunWith(HostRunner.class)
public class DoStuffLoginTest {

    @Test
    public void logsInWithCredentialsAndWithFacebook() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        DoStuffPrefs prefs = PreferencesFactory.getDoStuffPrefs();

        Activity login = host.start(DoStuffLoginActivity.class, new Intent()).top();
        ((EditText) login.findViewById(R.id.dostuff_email_field)).setText("fan@dostuff.example");
        ((EditText) login.findViewById(R.id.dostuff_password_field)).setText("wrong-pass");
        // With the wrong password the screen stays open and a toast reports the failure.
        login.findViewById(R.id.dostuff_log_in_btn).performClick();
        host.settle(1500);
        assertEquals("Could not log in to your account.", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.isDoStuffLoggedIn());

        ((EditText) login.findViewById(R.id.dostuff_password_field)).setText("dostuff-pass");
        login.findViewById(R.id.dostuff_log_in_btn).performClick();
        host.settle(1500);
        // Success closes the login screen.
        assertTrue(login.isFinishing());
        assertEquals("fan@dostuff.example", prefs.getUsername());

        prefs.logOutDoStuff();
        // The settings screen is opened with its auto-login Facebook intent and left with back
        // before the Facebook button is tried.
        host.start(SettingsActivity.class, SettingsActivity.createIntentForAutoLoginFacebook(host.top()));
        host.settle(1000);
        host.top().onBackPressed();
        login = host.start(DoStuffLoginActivity.class, new Intent()).top();
        login.findViewById(R.id.dostuff_facbook_btn).performClick();
        host.settle(1500);
        assertTrue(login.isFinishing());
        assertEquals("100001", prefs.getFacebookId());

        // The user leaves before the answer is handled: it still logs in, and nothing is done on the left screen.
        prefs.logOutDoStuff();
        // Built outside host so it can be driven through pause, stop and destroy directly.
        ActivityController<DoStuffLoginActivity> left = Robolectric.buildActivity(DoStuffLoginActivity.class).setup();
        ((EditText) left.get().findViewById(R.id.dostuff_email_field)).setText("fan@dostuff.example");
        ((EditText) left.get().findViewById(R.id.dostuff_password_field)).setText("dostuff-pass");
        left.get().findViewById(R.id.dostuff_log_in_btn).performClick();
        // Torn down right after the click, before any answer is handled.
        left.pause().stop().destroy();
        // Polls for up to 5 s until the prefs show a login, which can only come from the destroyed
        // screen's request.
        host.until("the log in answered", prefs::isDoStuffLoggedIn, 5000).settle(200);
    }
}
