/*
 * Drives the settings screen with the shared app host, which is started against the local test
 * server with onboarding already done, and checks that each control changes what the preferences
 * and sharing managers then report. One test works through the sharing toggles, the parking-map
 * code dialog, the feedback and push intents and the hidden test-settings screen, in that order,
 * on a single settings activity. The helpers enterCode and find answer the latest alert dialog:
 * they fill the first EditText met in a depth-first walk of its window and press its positive
 * button.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.view.FestToggle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen (logins, sharing toggles, parking, feedback, push) and the test settings. */
@RunWith(HostRunner.class)
public class SettingsTest {

    @Test
    public void settingsChangeWhatTheAppReads() throws Exception {
        // The server must be up before the app launches, since the landing screen is awaited
        // against it for up to 20 s.
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // start() returns the host, and top() gives the activity now in front, which is the
        // settings screen just started.
        Activity settings = host.start(SettingsActivity.class, new Intent()).top();
        host.settle(300);
        // With this setup, the sync row is expected to be shown and the other holder to be removed
        // from layout entirely (GONE, not just INVISIBLE).
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_sync_holder).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.settings_dostuff_holder).getVisibility());

        // sharing needs Facebook: the first tap logs in, the next one shares
        FestToggle schedule = (FestToggle) settings.findViewById(R.id.settings_new_schedule_share_toggle);
        // The first tap only logs in: neither the manager nor the toggle may report sharing
        // afterwards.
        schedule.performClick();
        host.settle(500);
        assertTrue(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());
        assertFalse(ScheduleShareManager.isSharingSchedule() || schedule.isChecked());
        // Both toggles are tapped before one shared settle, so both sharing requests run during
        // the same 500 ms.
        schedule.performClick();
        settings.findViewById(R.id.settings_new_location_share_toggle).performClick();
        host.settle(500);
        assertTrue(ScheduleShareManager.isSharingSchedule() && schedule.isChecked());
        assertTrue(LocationShareManager.isSharingLocation());
        // Logging out must also switch both kinds of sharing off and uncheck the toggle, not just
        // end the session.
        settings.findViewById(R.id.settings_new_facebook_custom_login).performClick();   // log out
        host.settle(500);
        assertFalse(ScheduleShareManager.isSharingSchedule() || LocationShareManager.isSharingLocation() || schedule.isChecked());

        // the staff (parking) map asks for the code until it has been given once
        MapPreferences map = PreferencesFactory.getActiveMapPreferences();
        // The same toggle is tapped three times: a wrong code leaves the map off, the accepted
        // code turns it on, and a tap with the map on turns it off with no dialog.
        View parking = settings.findViewById(R.id.settings_new_parking_map_toggle);
        parking.performClick();
        // Each tap is expected to open a fresh code dialog, which enterCode answers through the
        // latest alert dialog.
        enterCode(host, "1234");
        assertFalse(map.isEmployeeMapOn());
        parking.performClick();
        enterCode(host, "12345678");
        assertTrue(map.isEmployeeMapOn());
        parking.performClick();
        assertFalse(map.isEmployeeMapOn());

        settings.findViewById(R.id.settings_new_send_feedback).performClick();
        // Robolectric records started intents instead of launching them, and
        // getNextStartedActivity takes them off in order, so the push check below sees the next
        // one.
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@bridaniafest.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("About the Bridania Fest Android app", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        settings.findViewById(R.id.settings_push_button).performClick();
        assertEquals("com.bridania.master.push.PushTagSelectionActivity",
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());

        // seven taps on the logo open the test settings
        for (int i = 0; i < 7; i++) settings.findViewById(R.id.settings_new_bridania_logo).performClick();
        // Waits up to 2 s for the seventh tap to bring the test settings screen to the front.
        Activity test = host.waitFor(ApplicationTestSettingsActivity.class, 2000);
        GlobalPreferences global = PreferencesFactory.getGlobalPreferences();
        assertEquals("1", ((EditText) test.findViewById(R.id.test_settings_app_id_text)).getText().toString());
        ((EditText) test.findViewById(R.id.test_settings_app_id_text)).setText("two");
        ((CheckBox) test.findViewById(R.id.test_settings_use_test_checkbox)).setChecked(true);
        ((EditText) test.findViewById(R.id.test_settings_test_url_text)).setText("http://localhost:8766");
        // A non-numeric app id ("two") is expected to leave the server mode unchanged.
        test.findViewById(R.id.test_settings_update_button).performClick();
        assertEquals(GlobalPreferences.ServerMode.PROD_SERVICES, global.getServerMode());
        ((EditText) test.findViewById(R.id.test_settings_app_id_text)).setText("2");
        // Once the id is numeric, the same button stores the id and the test URL typed above.
        test.findViewById(R.id.test_settings_update_button).performClick();
        assertEquals(2, global.getActiveAppId());
        assertEquals("http://localhost:8766", global.getServerHost());
    }

    /**
     * Types the code into the latest alert dialog and confirms it; the 100 ms settle lets the
     * dialog's handler update the preferences before the caller checks them.
     */
    static void enterCode(AppHost host, String code) throws InterruptedException {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        EditText input = find(d.getWindow().getDecorView());
        input.setText(code);
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(100);
    }

    /**
     * Returns the first EditText in a depth-first walk, the given view included, or null when
     * there is none; visibility is not checked.
     */
    static EditText find(View v) {
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                EditText e = find(((android.view.ViewGroup) v).getChildAt(i));
                if (e != null) return e;
            }
        }
        return null;
    }
}
