/*
 * Tests schedule sharing against the Parse-style and API endpoints at BASE. It seeds an attending
 * for the current user and a shared schedule for a friend through raw HTTP calls. It then logs in
 * with Facebook from the Friends view and shares the user's own schedule, checking the stored
 * Parse record. Next it opens the friend's row and adds all of that friend's events, which must
 * reach both the local store and the server. Finally it opens a friend schedule with no matching
 * account to check that its events still show.
 */
package com.bridania.master.lineup.schedule.v2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.lineup.schedule.MyScheduleActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.Schedule;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Share my schedule with friends; see a friend's schedule and add all of it to mine. */
@RunWith(HostRunner.class)
public class ScheduleSharingTest {

    /**
     * Fixed to the local server; both http and find send their requests here.
     */
    static final String BASE = "http://localhost:8765";

    @Test
    public void mySharedScheduleReachesParseAndAFriendsScheduleIsAddedToMine() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // The API token only exists after launch, so it is read here.
        String token = PreferencesFactory.getUserPreferences().getApiToken();
        // Event 303 is put on the user's server schedule directly, without going through the app.
        http("POST", "/me/attendings?access_token=" + token, "{\"attending\":{\"event_id\":303}}");

        // Ben (Facebook friend 100003) shares his schedule from his own phone
        http("POST", "/parse/classes/Schedule", "{\"facebook_id\":\"100003\",\"event_ids\":[302,305],\"device_id\":\"1\"}");

        host.start(MyScheduleActivity.class, new Intent());
        host.settle(500);
        // The first Spinner found in the window. It is null if the layout has none.
        Spinner spinner = find(host.top().getWindow().getDecorView(), Spinner.class);
        spinner.setSelection(1);                                   // "Friends"
        host.settle(500);
        click(host.top(), R.id.my_schedule_fb_button);             // log in with Facebook
        host.settle(1500);
        assertTrue(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn());
        host.top().onBackPressed();                                // back from the settings screen
        host.settle(500);

        click(host.top(), R.id.share_schedule_toggle);             // share my schedule
        // Sharing is pushed after a 15 s wait, so the settle must run past that.
        host.settle(17000);                                        // the push waits 15 s

        // Exactly one record must exist for the logged-in account, and it must hold only event
        // 303.
        JSONArray mine = find("Schedule", "{\"facebook_id\":\"100001\"}");
        assertEquals(1, mine.length());
        assertEquals("[303]", mine.getJSONObject(0).getJSONArray("event_ids").toString());

        ListView friends = (ListView) host.top().findViewById(android.R.id.list);
        // Two rows, with the friend in row 1.
        assertEquals(2, friends.getAdapter().getCount());
        // getView with a null convertView builds a fresh row, so this reads the adapter's data for
        // position 1.
        View benRow = friends.getAdapter().getView(1, null, friends);
        assertEquals("Ben Okafor", ((TextView) benRow.findViewById(R.id.my_schedule_friend_name)).getText().toString());
        assertEquals("2 events scheduled", ((TextView) benRow.findViewById(R.id.my_schedule_friend_events)).getText().toString());

        friends.performItemClick(benRow, 1, 0);
        MyScheduleSharingFriendActivity friend = host.waitFor(MyScheduleSharingFriendActivity.class, 5000);
        host.settle(1000);
        View addAll = friend.findViewById(R.id.schedule_share_add_all_btn);
        assertEquals(View.VISIBLE, addAll.getVisibility());
        addAll.performClick();
        host.settle(2000);

        assertTrue(new AttendingDao().isScheduled(302L) && new AttendingDao().isScheduled(305L));
        // After adding, the add-all button is hidden.
        assertEquals(View.GONE, addAll.getVisibility());
        String attendings = http("GET", "/me/attendings?access_token=" + token, null);
        assertTrue(attendings, attendings.contains("\"event_id\":302") && attendings.contains("\"event_id\":305"));

        // a schedule whose facebook id matches no loaded friend opens without an account
        Schedule stranger = new Schedule();
        stranger.facebook_id = "100099";
        stranger.event_ids = Arrays.asList(303);
        host.start(MyScheduleSharingFriendActivity.class, new Intent().putExtra("Schedule", stranger)
                .putExtra("FacebookAccount", (FacebookAccount) null));
        host.settle(1000);
        assertTrue(host.texts(), host.texts().contains(new EventDao().getItem(303).getName()));
    }

    /**
     * The where JSON is URL-encoded as UTF-8. The body's "results" array is returned, and a
     * missing key throws JSONException.
     */
    public static JSONArray find(String cls, String where) throws Exception {
        return new JSONObject(http("GET", "/parse/classes/" + cls + "?where=" + URLEncoder.encode(where, "UTF-8"), null))
                .getJSONArray("results");
    }

    /**
     * A body is written only when json is non-null, and it is sent as UTF-8 JSON.
     */
    public static String http(String method, String path, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod(method);
        if (json != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(json.getBytes("UTF-8"));
            }
        }
        // Responses with codes of 400 or more are read from the error stream, so failures return
        // their body instead of throwing.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8")) {
            // The "\A" delimiter makes the whole stream one token. An empty body returns "".
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }

    /**
     * Throws NullPointerException if the activity has no view with that id.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /**
     * Pre-order depth-first search. The root itself is returned if it matches, and null is
     * returned when nothing matches.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) return cls.cast(v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        }
        return null;
    }
}
