/*
 * Drives the whole app under Robolectric, from launch through simulated location fixes and beacon
 * reports, and checks what reaches the shadow NotificationManager. The preferences are written
 * first, then the app is launched. The test then waits until at least three rules are stored and a
 * location listener is registered, and only after that feeds positions and beacons. The shadow
 * keeps every notification posted during the run, so each later count is cumulative: one welcome,
 * then three once both beacon messages arrive. The welcome's content intent is replayed into
 * NewsDetailActivity to check the message page.
 */
package com.bridania.master.proximity;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.social.news.NewsDetailActivity;
import com.radiusnetworks.ibeacon.IBeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Entering a region of the presence configuration (geofence or beacon) posts its on-site notification. */
@RunWith(HostRunner.class)
public class ProximityTest {

    /**
     * One UUID shared by both reported beacons; they differ only in the minor value, 101 for the
     * first and 121 for the second.
     */
    private static final String BEACONS = "b9407f30-f5f8-466e-aff9-25556b57fe6d";

    @Test
    public void enteringConfiguredRegionsPostsTheirNotifications() throws Exception {
        // These flags are set before launch() so the starting app already sees onboarding done and
        // proximity switched on.
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        // The user turned on-site notifications on during onboarding.
        PreferencesFactory.getActiveAppPreferences().setUserEnabledProximity(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // The splash sets proximity up, which loads the presence configuration and watches its regions.
        host.until("presence rules", () -> Rule.retrieveAll().size() >= 3, 20000);
        // A fix sent by simulateLocation only reaches listeners that are already registered, so
        // positions are fed only after this wait succeeds.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        host.until("geofences watched", () -> !shadowOf(locations).getRequestLocationUpdateListeners().isEmpty(), 20000);

        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // walkTo posts the fix and then settles for 500 ms; the notification is still polled for,
        // because it may be posted later than that.
        walkTo(host, 37.7694, -122.4862);   // through the festival gates
        host.until("welcome", () -> !shadowOf(notifications).getAllNotifications().isEmpty(), 20000);
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        // Exactly one notification so far; later counts of 1 and 3 build on this one.
        assertEquals(1, posted.size());
        assertEquals("Welcome to Bridania Fest! Gates are open, the first set starts at noon.",
                shadowOf(posted.get(0)).getContentText().toString());

        // Tapping it opens the message.
        host.start(NewsDetailActivity.class, shadowOf(posted.get(0).contentIntent).getSavedIntent());
        // The message page is loaded as data with a base URL, not from a URL, so its text is read
        // back from getLastLoadDataWithBaseURL.
        WebView page = (WebView) host.top().findViewById(R.id.news_detail_webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Welcome to Bridania Fest!"));

        // Leaving and coming back: the welcome is shown once only.
        walkTo(host, 37.80, -122.40);
        // Walking away and back again gives a second entry; the count staying at 1 shows the
        // welcome is not posted again.
        walkTo(host, 37.7694, -122.4862);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // The Main Stage beacon comes into range; the Merch Tent one brings a live message.
        IBeaconManager beacons = IBeaconManager.getInstanceForApplication(app);
        // Each report is expected to return 1; both beacons are reported as in range.
        assertEquals(1, beacons.reportIBeacon(BEACONS, 1, 101, true));
        assertEquals(1, beacons.reportIBeacon(BEACONS, 1, 121, true));
        // Three is the welcome plus one message for each of the two beacons.
        host.until("beacon messages", () -> shadowOf(notifications).getAllNotifications().size() >= 3, 20000);
        posted = shadowOf(notifications).getAllNotifications();
        assertEquals(3, posted.size());
        // The content texts are joined into one string, so this finds a text in any of the posted
        // notifications, whatever their order.
        assertTrue(texts(posted).contains("You're at the Main Stage: water refills are behind the sound desk."));
        assertTrue(texts(posted).contains("Merch Tent: 20% off festival shirts for the next hour."));

        // Leaving the Main Stage is no entry: nothing more is shown.
        assertEquals(1, beacons.reportIBeacon(BEACONS, 1, 101, false));
        // Nothing is polled for here, so a fixed settle gives the exit report time to be handled
        // before the count is checked.
        host.settle(500);
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
    }

    /**
     * Builds a GPS fix with 10 m accuracy, stamped with the current time, and delivers it to the
     * registered listeners; the 500 ms settle lets the app act on it.
     */
    private static void walkTo(AppHost host, double lat, double lon) throws InterruptedException {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
        host.settle(500);
    }

    /**
     * One content text per line, in the order the shadow returns the notifications.
     */
    private static String texts(List<Notification> posted) {
        StringBuilder b = new StringBuilder();
        for (Notification n : posted) b.append(shadowOf(n).getContentText()).append('\n');
        return b.toString();
    }
}
