/*
 * Runs a full push flow against the local server. After launch it waits for a PushDevice to be
 * stored, then toggles topic rows and saves them. It reads the device's subscriptions back over
 * HTTP until the chosen topic id shows up, and does this twice: "Weather alerts" turns into
 * push_topic_id 3, and the change to "Line-up announcements" turns into 1. Next it broadcasts
 * receive intents to the app, checks that one message is posted and a deleted-messages notice is
 * not, opens the posted message, finds it in the history list, and checks where back leads from a
 * detail screen started from createIntent.
 */
package com.bridania.master.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.social.news.NotificationsActivity;
import com.garravik.data.model.PushDevice;
import com.garravik.data.wrapper.PushDeviceDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push topics chosen are subscribed on the server; a push is notified, opens its screen and stays in the history. */
@RunWith(HostRunner.class)
public class PushTest {

    @Test
    public void chosenTopicIsSubscribedAndAPushIsNotifiedOpenedAndKept() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // The start registers with GCM and posts this device to the push configuration.
        host.until("push device", () -> new PushDeviceDao().getItem() != null, 20000);
        // The device's id is what subscriptions() puts into the server path it reads.
        PushDevice device = new PushDeviceDao().getItem();

        // The Push Topics screen (menu; Settings > Notifications): pick "Weather alerts" and save.
        host.start(PushTagSelectionActivity.class, new Intent());
        ListView topics = (ListView) host.top().findViewById(R.id.push_tag_list_view);
        // The list's adapter is only set once the topics are loaded, so row() called before this
        // could find no rows.
        host.until("topics listed", () -> topics.getAdapter() != null, 20000);
        // A click toggles a topic: here the first click turns "Weather alerts" on, and later a
        // second click on it turns it off again.
        row(topics, "Weather alerts").performClick();
        host.top().findViewById(R.id.push_tag_save_btn).performClick();
        host.waitFor(LandingActivity.class, 20000);   // saving closes the screen
        // Saving reaches the server asynchronously, so the raw JSON body is polled for the topic
        // id as plain text.
        host.until("subscribed", () -> subscriptions(device).contains("\"push_topic_id\":3"), 20000);
        String subscriptions = subscriptions(device);
        // The whole response is the assertion message, so a failure shows what the server actually
        // holds.
        assertTrue(subscriptions, subscriptions.contains("\"push_topic_id\":3"));
        assertFalse(subscriptions, subscriptions.contains("\"push_topic_id\":1"));

        // Changing the choice later unsubscribes on the server too.
        host.start(PushTagSelectionActivity.class, new Intent());
        ListView again = (ListView) host.top().findViewById(R.id.push_tag_list_view);
        host.until("topics listed", () -> again.getAdapter() != null, 20000);
        row(again, "Weather alerts").performClick();
        row(again, "Line-up announcements").performClick();
        host.top().findViewById(R.id.push_tag_save_btn).performClick();
        host.until("resubscribed", () -> subscriptions(device).contains("\"push_topic_id\":1"), 20000);
        subscriptions = subscriptions(device);
        assertTrue(subscriptions, subscriptions.contains("\"push_topic_id\":1"));
        assertFalse(subscriptions, subscriptions.contains("\"push_topic_id\":3"));

        // GCM hands a message to the app's receiver.
        Application app = RuntimeEnvironment.getApplication();
        // The package is set so the broadcast goes only to this app's receivers; the "default"
        // extra carries the text that is expected as the notification's content.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("default", "Storm warning: the Grove Stage closes at 6pm."));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        host.until("notified", () -> !shadowOf(notifications).getAllNotifications().isEmpty(), 20000);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Storm warning: the Grove Stage closes at 6pm.", shadowOf(posted.get(0)).getContentText().toString());

        // GCM's notices of deleted messages are not shown.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("message_type", "deleted_messages").putExtra("default", "5"));
        // With message_type "deleted_messages" nothing new is expected, so a fixed settle stands
        // in for polling and the count must still be 1.
        host.settle(500);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Tapping it opens the message.
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        // The saved intent of the notification's PendingIntent is replayed, as a tap would send
        // it.
        host.start(NewsDetailActivity.class, open);
        WebView page = (WebView) host.top().findViewById(R.id.news_detail_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Storm warning: the Grove Stage closes at 6pm."));

        // The notification history lists it.
        host.start(NotificationsActivity.class, new Intent());
        ListView history = (ListView) host.top().findViewById(android.R.id.list);
        // Waits for rows as well as the adapter, since row() only searches child views that exist.
        host.until("history listed", () -> history.getAdapter() != null && history.getAdapter().getCount() > 0, 20000);
        assertNotNull(row(history, "Storm warning: the Grove Stage closes at 6pm."));

        // Opened from a push while the app was not running, back leads into the app, not out of it.
        host.start(NewsDetailActivity.class, NewsDetailActivity.createIntent(app, 7, "2027-06-18T19:00:00.000Z", "Gates open.", "", false));
        // This detail screen was started from createIntent and not from the landing screen, and
        // back is expected to start LandingActivity.
        host.top().onBackPressed();
        assertEquals(LandingActivity.class.getName(), shadowOf(host.top()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Robolectric does not lay a ListView out by itself, so an empty list is measured and laid out
     * at 480x2000 to create its rows; only rows inside that area are searched. If no row shows the
     * text, an AssertionError is thrown.
     */
    private static View row(ListView list, String text) {
        if (list.getChildCount() == 0) {
            list.measure(0, 0);
            list.layout(0, 0, 480, 2000);
        }
        for (int i = 0; i < list.getChildCount(); i++) {
            if (contains(list.getChildAt(i), text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row showing " + text);
    }

    /**
     * Searches depth-first for a TextView whose whole text equals the given text; a partial match
     * does not count.
     */
    private static boolean contains(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) if (contains(g.getChildAt(i), text)) return true;
        }
        return false;
    }

    /**
     * The \A delimiter makes next() return the whole body. Any failure, including an empty body
     * where next() has nothing to return, is rethrown as an AssertionError.
     */
    private static String subscriptions(PushDevice device) {
        try (InputStream in = new URL("http://localhost:8765/push_devices/" + device.getDeviceId() + "/push_topic_subscriptions").openStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            return s.useDelimiter("\\A").next();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
