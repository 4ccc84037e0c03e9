/*
 * Runs the friend-finder map end to end. It logs in to Facebook through the settings screen and
 * plants a GPS fix. It then opens the map screen, picks its last map and waits for two friends'
 * rows. Next it toggles location sharing on and off with one button. After each toggle it polls
 * the server's Location records for Facebook id 100001, first until one record holds the planted
 * coordinates and then until none are left. mineShared feeds those polls with a record count, and
 * text finds a label anywhere in the view tree.
 */
package com.bridania.master.map.pro.location;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.LocationShareManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static com.bridania.master.lineup.schedule.v2.ScheduleSharingTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Share my location; see friends on the map. */
@RunWith(HostRunner.class)
public class LocationSharingTest {

    @Test
    public void friendsShowOnTheFriendFinderAndMyLocationIsSharedAndUnshared() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // Settings is started with the intent built for automatic Facebook login. Success is
        // judged from the social preferences, not from the screen, and the test backs out of
        // settings once that flag turns true.
        host.start(SettingsActivity.class, SettingsActivity.createIntentForAutoLoginFacebook(host.top()));
        host.until("Facebook login", () -> PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn(), 20000);
        host.top().onBackPressed();

        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // A last known GPS fix is planted before the map opens, so that sharing has coordinates to
        // send. The same 37.7701 and -122.4861 are checked on the server record below.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.7701);
        here.setLongitude(-122.4861);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        host.start(MapTabActivity.class, new Intent().putExtra("initial_tab", "profest"));
        // The action bar's navigation list grows as maps arrive, so a count above 1 is the sign
        // that more than the first map is in.
        host.until("maps loaded", () -> ((AppCompatActivity) host.top()).getSupportActionBar().getNavigationItemCount() > 1, 20000);
        AppCompatActivity map = (AppCompatActivity) host.top();
        // Selects the last navigation item, at index count - 1. With three items, for example, it
        // picks index 2, which is the map that should list the friends.
        map.getSupportActionBar().setSelectedNavigationItem(map.getSupportActionBar().getNavigationItemCount() - 1);
        View root = map.getWindow().getDecorView();
        // Ana's row is polled for because the friends arrive after the map is shown. Ben's row is
        // then checked only once, since both are expected together.
        host.until("Ana's pin row", () -> text(root, "Ana Costa") != null, 20000);
        assertNotNull("Ben's pin row", text(root, "Ben Okafor"));

        // The same button toggles sharing: this first click turns it on and the second click below
        // turns it off. The local flag changes at once, while the server record has to be polled
        // for.
        map.findViewById(R.id.my_schedule_friends_options_btn).performClick();     // share my location
        assertTrue(LocationShareManager.isSharingLocation());
        host.until("my location on Parse", () -> mineShared() == 1, 20000);
        // Reads the first Location record for this Facebook id and its nested location object. The
        // 1e-6 tolerance allows for rounding in the stored doubles.
        JSONArray mine = find("Location", "{\"facebook_id\":\"100001\"}");
        JSONObject at = mine.getJSONObject(0).getJSONObject("location");
        assertEquals(37.7701, at.getDouble("latitude"), 1e-6);
        assertEquals(-122.4861, at.getDouble("longitude"), 1e-6);

        map.findViewById(R.id.my_schedule_friends_options_btn).performClick();     // stop sharing
        assertFalse(LocationShareManager.isSharingLocation());
        host.until("my location off Parse", () -> mineShared() == 0, 20000);
    }

    /**
     * Counts this user's Location records. Checked exceptions from the query are rethrown as
     * AssertionError, so the count can serve as a plain boolean condition inside until.
     */
    private static int mineShared() {
        try {
            return find("Location", "{\"facebook_id\":\"100001\"}").length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Searches the tree depth-first and returns the first TextView whose whole text equals text,
     * or null if there is none. contentEquals compares characters, so styled text still matches.
     */
    static TextView text(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView f = text(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
