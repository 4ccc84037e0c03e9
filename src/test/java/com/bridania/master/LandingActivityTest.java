/*
 * Launches the app with onboarding marked complete and waits for the home screen. It raises the
 * unread count twice and pushes a second home screen, whose modules the test then reads. It checks
 * each module's text or image, that returning from the notifications screen hides the badge, and
 * that the drawer's Home entry keeps this screen on top. Last, it checks the forecast screen's
 * text and row count. Every click's effect is awaited through AppHost, which follows the
 * activities the app starts and finishes.
 */
package com.bridania.master;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NotificationsActivity;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.weather.WeatherActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home screen's modules show the festival's countdown, weather, logo, sponsor and unread notifications; the notifications and weather modules open their screens. */
@RunWith(HostRunner.class)
public class LandingActivityTest {

    @Test
    public void homeShowsItsModulesAndTheWeatherModuleOpensTheForecast() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // two pushes arrived; the weather forecast loads after the home screen opens; the next home screen shows both
        PreferencesFactory.getNotificationPrefs().incrementUnreadCount();
        PreferencesFactory.getNotificationPrefs().incrementUnreadCount();
        // The new LandingActivity is pushed over the first one, which is paused and stopped.
        // landing below refers to the new one.
        host.settle(2000).start(LandingActivity.class, new Intent()).settle(1500);
        LandingActivity landing = (LandingActivity) host.top();

        long start = TimeUtils.getTimeInMillis("2027-06-18T19:00:00.000Z"); // the exposition's countdown
        // Integer division truncates to whole days, so 3.9 days left gives 3. The value is
        // computed from the current time when the test runs, so it follows the clock.
        long days = (start - TimeUtils.getCurrentTime()) / 86400000L;
        assertEquals(String.valueOf(days), text(landing, R.id.countdown_days_text_view));
        assertEquals("68o", text(landing, R.id.weather_fragment_text));
        assertTrue("logo from advocate 701", ((ImageView) landing.findViewById(R.id.fest_logo_sponsor_image)).getDrawable() instanceof BitmapDrawable);
        assertTrue("sponsor image from the assets server", ((ImageView) landing.findViewById(R.id.sponsor_fragment_image)).getDrawable() instanceof BitmapDrawable);

        assertEquals("2", text(landing, R.id.notification_count_txt));

        // seeing the notifications clears the badge
        landing.findViewById(R.id.landing_notifications_container).performClick();
        // finish only marks the activity as finishing. The settling inside the next waitFor lets
        // AppHost pop it, then restart and resume the home screen below.
        host.waitFor(NotificationsActivity.class, 3000).finish();
        host.waitFor(LandingActivity.class, 3000);
        // Extra settling gives the resumed home screen time to update the badge before its
        // visibility is read.
        host.settle(1000);
        assertEquals(View.GONE, landing.findViewById(R.id.notification_count_txt).getVisibility());

        // the drawer's Home entry on the home screen closes the drawer, leaving the home screen up
        landing.openDrawer(BaseActivity.Direction.LEFT);
        // The condition is rechecked after each 100 ms settle until it holds, or it fails after 3
        // s.
        host.until("drawer open", () -> ScreenText.frame(landing.getWindow().getDecorView()) && landing.isDrawerOpen(BaseActivity.Direction.LEFT), 3000);
        ScreenText.click(host, "Home");
        host.until("drawer closed", () -> ScreenText.frame(landing.getWindow().getDecorView()) && !landing.isDrawerOpen(BaseActivity.Direction.LEFT), 3000);
        // This is an identity check, so a fresh home screen pushed by the Home entry, or the old
        // one finishing, fails it.
        assertTrue(host.top() == landing && !landing.isFinishing());

        landing.findViewById(R.id.landing_weather_container).performClick();
        host.waitFor(WeatherActivity.class, 3000);
        ScreenText.waitFor(host, "San Francisco, CA");
        String shown = ScreenText.of(host);
        // The full screen text is passed as the message, so a failure prints what was actually
        // shown.
        assertTrue(shown, shown.contains("WEDNESDAY\n6/16/27\n68\nF\nPartly Cloudy\n10% Chance of rain\n72oF\n55oF\n"));
        assertTrue(shown, shown.contains("WEDNESDAY\n6/16/27\n72o\n55o\n10%\n"));
        assertEquals("the banner and five days", 6, ((ListView) host.top().findViewById(R.id.weather_list)).getAdapter().getCount());
    }

    /**
     * findViewById gives null when the id is absent, which ends in a NullPointerException here. A
     * view that is not a TextView throws ClassCastException.
     */
    private static String text(LandingActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
