/*
 * Exercises the sync account flow against a launched app. An anonymous user's token is saved and
 * an attending for event 304 is posted under it. The user then skips the sync screen, signs up,
 * logs out from the settings, and logs back in. Logging in must bring back the first anonymous
 * token and, once My Schedule loads, the attending for event 304. A second test turns the device
 * while a sign-up request is in flight. The helpers fill fields by id and read the latest alert
 * dialog's message.
 */
package com.bridania.master.sync;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sync.login.SyncLoginActivity;
import com.bridania.master.sync.signup.SyncSignUpActivity;
import com.garravik.data.wrapper.AttendingDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import static com.bridania.master.lineup.schedule.v2.ScheduleSharingTest.http;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sync account: skip, sign up, log out, log in again and get my schedule back. */
@RunWith(HostRunner.class)
public class SyncAccountTest {

    @Test
    public void signedUpUserLogsInAgainAndGetsTheirScheduleBack() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // The token from before sign-up. Later assertions compare against it: it must change on
        // logout and come back on login.
        String anonymous = PreferencesFactory.getUserPreferences().getApiToken();
        // Records event 304 as attended on the server under the anonymous token. The final check
        // expects this row to come back after login.
        http("POST", "/me/attendings?access_token=" + anonymous, "{\"attending\":{\"event_id\":304}}");

        host.start(SyncActivity.class, new Intent());
        // Skip must return straight to the home screen.
        host.top().findViewById(R.id.sync_skip_btn).performClick();
        host.settle(300);
        assertTrue(host.top() instanceof LandingActivity);

        host.start(SyncActivity.class, new Intent());
        host.top().findViewById(R.id.sync_setup_signup_btn).performClick();
        Activity signUp = host.waitFor(SyncSignUpActivity.class, 2000);
        fill(signUp, R.id.sync_signup_email, "lee@mail.example");
        fill(signUp, R.id.sync_signup_password, "festival1");
        // The confirm password differs on purpose, so sign-up stops at a validation alert.
        fill(signUp, R.id.sync_signup_confirm_password, "festival2");
        signUp.findViewById(R.id.sync_signup_btn).performClick();
        assertEquals("The passwords do not match.", message());
        // The alert is dismissed before the retry, so the next dialog the test reads is a new one.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fill(signUp, R.id.sync_signup_confirm_password, "festival1");
        signUp.findViewById(R.id.sync_signup_btn).performClick();
        // Gives the sign-up request time to finish. The screen then closes, and the email is
        // stored as the username.
        host.settle(1500);
        assertTrue(signUp.isFinishing());
        assertEquals("lee@mail.example", PreferencesFactory.getUserPreferences().getUsername());

        // log out from the settings: a new anonymous user, an empty local schedule
        host.start(SettingsActivity.class, new Intent());
        // While logged in, this settings entry logs the user out.
        host.top().findViewById(R.id.settings_sync_login).performClick();
        host.settle(1500);
        assertFalse(PreferencesFactory.getUserPreferences().isUserLoggedIn());
        // Logout creates a fresh anonymous user, so the token differs and the local schedule is
        // empty.
        assertNotEquals(anonymous, PreferencesFactory.getUserPreferences().getApiToken());
        assertTrue(new AttendingDao().getEventIds().isEmpty());
        host.top().onBackPressed();

        host.start(SyncActivity.class, new Intent());
        host.top().findViewById(R.id.sync_setup_login_btn).performClick();
        Activity login = host.waitFor(SyncLoginActivity.class, 2000);
        fill(login, R.id.sync_login_email, "lee@mail.example");
        // A wrong password, which must give the login error alert.
        fill(login, R.id.sync_login_password, "festival2");
        login.findViewById(R.id.sync_login_btn).performClick();
        host.settle(1500);
        assertEquals("Wrong email or password.", message());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        fill(login, R.id.sync_login_password, "festival1");
        login.findViewById(R.id.sync_login_btn).performClick();
        host.settle(1500);
        // The success alert is closed with its neutral button, and this closes the login screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        host.settle(300);
        assertTrue(login.isFinishing());
        // The login returns the original anonymous token, so the account and the first anonymous
        // user are the same server user.
        assertEquals(anonymous, PreferencesFactory.getUserPreferences().getApiToken());

        host.start(MyScheduleActivity.class, new Intent());
        // Opening My Schedule loads the attendings again. The local list must then hold only event
        // 304.
        host.settle(2000);
        assertEquals("[304]", new AttendingDao().getEventIds().toString());
    }

    /**
     * Clicks sign-up and then recreates the activity before the response arrives. The late
     * response must still store the username and must not crash the recreated screen.
     */
    @Test
    public void signUpThatAnswersAfterTheScreenTurnedDoesNotCrash() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(SyncSignUpActivity.class, new Intent());
        Activity signUp = host.top();
        fill(signUp, R.id.sync_signup_email, "kim@mail.example");
        fill(signUp, R.id.sync_signup_password, "festival1");
        fill(signUp, R.id.sync_signup_confirm_password, "festival1");
        signUp.findViewById(R.id.sync_signup_btn).performClick();
        // the device turns before the server answers
        signUp.recreate();
        host.settle(1500);
        assertEquals("kim@mail.example", PreferencesFactory.getUserPreferences().getUsername());
    }

    /**
     * Sets an EditText's text directly by view id. The cast fails if the id belongs to another
     * kind of view.
     */
    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static String message() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // String.valueOf turns a null message into the text "null", so a missing message fails the
        // assertEquals with a readable value rather than an exception.
        return String.valueOf(shadowOf(d).getMessage());
    }
}
