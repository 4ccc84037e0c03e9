/*
 * Drives the My Schedule flow against the server through the app's screens. It toggles one event
 * on, off and on again, checking both AttendingDao and the server's attendings each time. It then
 * sets a reminder and fires its alarm by hand to inspect the notification. After clearing the
 * local schedule it checks that My Schedule fetches the schedule from the server. Last, it checks
 * that an add made offline, or with the server unreachable, is kept as failed, and that a failed
 * add is sent after the lineup screen is left.
 */
package com.bridania.master.lineup.schedule;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.stub.StandInServer;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add an event to My Schedule from a performer, get its reminder, see it in My Schedule; unsent ones are retried. */
@RunWith(HostRunner.class)
public class MyScheduleTest {

    @Test
    public void scheduleEventRemindsAndComesBackFromServer() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        Application app = RuntimeEnvironment.getApplication();
        // The server's base URL is used to build each performer's detail URL for the intent.
        String base = StandInServer.shared().baseUrl();

        // Neon Harbor plays once: event 304 on the Main Stage
        host.start(PerformerDetailActivity.class, PerformerDetailActivity.createPerformerIntent(app, 203, base + "/performers/203"));
        // The detail screen loads the performer, so the add button only works after this settle.
        host.settle(2000);
        View add = host.top().findViewById(R.id.artist_detail_schedule_add_btn);
        // The same button toggles the event. This first click adds event 304.
        add.performClick();
        host.settle(1500);
        assertTrue(new AttendingDao().isScheduled(304));
        assertTrue(AppHost.get("/me/attendings").contains("\"event_id\":304"));

        // taking it out again reaches the server and the local schedule
        add.performClick();
        host.settle(1500);
        assertFalse(new AttendingDao().isScheduled(304));
        assertFalse(AppHost.get("/me/attendings").contains("\"event_id\":304"));

        // A third click adds the event back so a reminder can be set on it.
        add.performClick();
        host.settle(1500);

        // a reminder 30 minutes before the start
        host.top().findViewById(R.id.artist_detail_schedule_alert_container).performClick();
        // The alert container opens the time picker, which is the latest dialog shown.
        Dialog picker = ShadowDialog.getLatestDialog();
        ((TimePicker) picker.findViewById(R.id.timePicker)).setCurrentMinute(30);
        picker.findViewById(R.id.ok).performClick();
        host.settle(300);
        assertEquals("Alert set", text(host.top().findViewById(R.id.artist_detail_schedule_alert_text)));

        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The trigger time is the event's start minus 30 × 60000 ms. For example, a start at 20:00
        // gives 19:30.
        assertEquals(new EventDao().getItem(304).getStartsAtInMillis() - 30 * 60000L, alarm.getTriggerAtMs());
        // Sending the alarm's PendingIntent directly delivers it now instead of waiting for the
        // trigger time.
        alarm.operation.send();
        host.settle(300);
        Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1001);
        assertTrue(shadowOf(n).getContentText().toString(), shadowOf(n).getContentText().toString().contains("Neon Harbor"));
        assertTrue(shadowOf(n).getContentText().toString().contains("30 minutes"));
        // Tapping the notification opens the promoter splash screen.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(SplashPromoterActivity.class.getName(), open.getComponent().getClassName());

        // with the local schedule gone, My Schedule gets it back from the server
        new AttendingDao().removeAll();
        host.start(MyScheduleActivity.class, new Intent());
        host.settle(2500);
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        assertTrue(new AttendingDao().isScheduled(304));
        assertTrue(listTexts(list).contains("Neon Harbor"));

        // offline, an added show is kept as failed and sent when the lineup is next left
        ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so it can be restored after the offline step.
        NetworkInfo online = net.getActiveNetworkInfo();
        // A null active network makes the device look offline.
        shadowOf(net).setActiveNetworkInfo(null);
        host.start(PerformerDetailActivity.class, PerformerDetailActivity.createPerformerIntent(app, 205, base + "/performers/205"));
        host.settle(1500);
        host.top().findViewById(R.id.artist_detail_schedule_add_btn).performClick();
        host.settle(500);
        // Performer 205's show is event 306. With no network it is stored but marked failed.
        assertTrue(new AttendingDao().getItem(306).isFailed());
        shadowOf(net).setActiveNetworkInfo(online);
        // Starting the lineup tab and then finishing it is what makes the failed add get sent.
        host.start(LineupTabActivity.class, new Intent());
        host.settle(500);
        host.top().finish();
        host.settle(1500);
        assertFalse(new AttendingDao().getItem(306).isFailed());
        assertTrue(AppHost.get("/me/attendings").contains("\"event_id\":306"));

        // online but the server can't be reached: the show is kept as failed, to be sent later
        host.start(PerformerDetailActivity.class, PerformerDetailActivity.createPerformerIntent(app, 202, base + "/performers/202"));
        host.settle(1500);
        // The server is switched off only inside try, and finally switches it back on whatever the
        // asserts do.
        AppHost.server(false);
        try {
            host.top().findViewById(R.id.artist_detail_schedule_add_btn).performClick();
            host.settle(1500);
            assertTrue(new AttendingDao().isScheduled(302));
            // The event counts as scheduled locally even though sending it failed.
            assertTrue(new AttendingDao().getItem(302).isFailed());
        } finally {
            AppHost.server(true);
        }
    }

    /**
     * Throws ClassCastException if the view is not a TextView.
     */
    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /**
     * Walks the view tree depth first and appends each TextView's text on its own line, so a
     * contains check can search every row at once.
     */
    private static String listTexts(View v) {
        StringBuilder out = new StringBuilder();
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) out.append(listTexts(((android.view.ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }
}
