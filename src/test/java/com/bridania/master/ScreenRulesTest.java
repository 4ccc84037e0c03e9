/*
 * Before each test the bundled seed festival (exposition and events assets) is loaded through the
 * DAOs, so ids such as 301 and 304 refer to seed records. The tests then drive app pieces
 * directly: the NotificationReceiver for a due reminder, a ScheduleAdapter row with its
 * time-picker dialog, DaysAdapter's choice of opening day, and SyncSignUpActivity's validation.
 * Outcomes are read back from shadow notifications, alarms and dialogs.
 */
package com.bridania.master;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.lineup.performer.ScheduleAdapter;
import com.bridania.master.lineup.whenwhere.DaysAdapter;
import com.bridania.master.model.EventAlert;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.signup.SyncSignUpActivity;
import com.bridania.master.util.NotificationReceiver;
import com.bridania.master.util.TimeUtils;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.ExpositionDao;
import com.garravik.data.wrapper.ScheduleDayDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Rules of the screens: reminder text and offsets, the day to open on, the sign-up form. */
@RunWith(HostRunner.class)
public class ScreenRulesTest {

    /**
     * The runner's application, used for system services and for reading seed assets.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadSeedFestival() throws Exception {
        // Runs before every test, so each test starts from the same seed festival.
        new ExpositionDao().fromJSONObject(seed("seed_data/exposition.json"));
        new EventDao().fromJSONArray(seed("seed_data/events/events.json"));
    }

    @Test
    public void reminderSaysHoursAndMinutesInTheSingularAndIsThenCleared() {
        // The intent below carries no times, so the "1 hour and 1 minute" text must come from this
        // stored alert, in the singular for both units.
        PreferencesFactory.getEventPreferences().setEventAlert(new EventAlert(304, 1, 1, true));
        // Delivers the alarm's intent by hand; the receiver must post notification 1001 and then
        // clear the stored alert.
        new NotificationReceiver().onReceive(app, new Intent().putExtra("alert_event_id", 304L)
                .putExtra("alert_artist_name", "Neon Harbor").putExtra("alert_stage_name", "Main Stage"));
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertEquals("Neon Harbor will be playing at Main Stage in 1 hour and 1 minute", shadowOf(n).getContentText().toString());
        assertFalse(PreferencesFactory.getEventPreferences().isEventAlertScheduled(304));
    }

    @Test
    public void aReminderOfNoTimeLeavesNoAlertAndAPlayedShowOffersNone() {
        // A set-up activity serves as the adapter's context and as its last argument.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        Event played = new EventDao().getItem(301);
        // Moving event 301's start an hour into the past makes it a show that has already been
        // played.
        played.setStartsAtInMillis(TimeUtils.getCurrentTime() - 3600000L);
        ScheduleAdapter adapter = new ScheduleAdapter(activity, Arrays.asList(new EventDao().getItem(304), played), 203, activity);
        FrameLayout parent = new FrameLayout(activity);

        // Passing no recycled view makes the adapter inflate a fresh row for event 304.
        View row = adapter.getView(0, null, parent);
        row.findViewById(R.id.artist_detail_schedule_alert_container).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(0);
        // With the picker's minute set to zero, confirming must schedule nothing and leave the row
        // labelled "Set alert".
        picker.findViewById(R.id.ok).performClick();
        assertFalse(PreferencesFactory.getEventPreferences().isEventAlertScheduled(304));
        assertEquals("Set alert", ((TextView) row.findViewById(R.id.artist_detail_schedule_alert_text)).getText().toString());
        // Any alarm that was registered on the way must already be cancelled.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            assertTrue("an alarm left at the start", shadowOf(alarm.operation).isCanceled());
        }

        // The played row's alert tap opens an alert dialog naming the artist instead of the
        // picker.
        adapter.getView(1, null, parent).findViewById(R.id.artist_detail_schedule_alert_container).performClick();
        assertEquals("Marigold Road has already played.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void timesOpenOnTheFirstFestivalDayFromTodayElseTheFirst() {
        // The positions are those of the unique scheduled days of all seed events.
        DaysAdapter days = new DaysAdapter(app, new ScheduleDayDao().getUniqueScheduledDaysForEvents(new EventDao().getAll()));
        // For a date during the festival (June 19) the adapter picks position 1. Dates before
        // (June 12) or after (June 25) fall back to position 0.
        assertEquals(1, days.getPositionOnDate(null, utc(2027, Calendar.JUNE, 19)));
        assertEquals(0, days.getPositionOnDate(null, utc(2027, Calendar.JUNE, 12)));
        assertEquals(0, days.getPositionOnDate(null, utc(2027, Calendar.JUNE, 25)));
    }

    @Test
    public void signUpRefusesAnEmailWithoutAtAndAPasswordUnderEightCharacters() throws Exception {
        AppHost host = new AppHost().start(SyncSignUpActivity.class, new Intent());
        // "festival1" is a valid password, so the only error left is the email without "@". In the
        // next call the email is valid and "festiv7" has seven characters.
        assertEquals("Please enter a valid email address.", signUp(host, "lee.mail.example", "festival1"));
        assertEquals("The password is too short.", signUp(host, "lee@mail.example", "festiv7"));
    }

    /**
     * Fills email, password and the matching confirmation, taps sign-up and returns the dialog's
     * message. The dialog is dismissed so the form can be used again.
     */
    private static String signUp(AppHost host, String email, String password) {
        host.top().<TextView>findViewById(R.id.sync_signup_email).setText(email);
        host.top().<TextView>findViewById(R.id.sync_signup_password).setText(password);
        host.top().<TextView>findViewById(R.id.sync_signup_confirm_password).setText(password);
        host.top().findViewById(R.id.sync_signup_btn).performClick();
        // String.valueOf gives "null" rather than throwing if the dialog has no message.
        String message = String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        return message;
    }

    /**
     * clear() removes the current time's fields first, and noon UTC keeps the same calendar date
     * in any zone within 12 hours of UTC.
     */
    private static Calendar utc(int year, int month, int day) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        c.set(year, month, day, 12, 0);
        return c;
    }

    /**
     * Reads an asset as UTF-8 text and parses it; try-with-resources closes the stream.
     */
    private JSONObject seed(String path) throws Exception {
        try (InputStream in = app.getAssets().open(path)) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }
}
