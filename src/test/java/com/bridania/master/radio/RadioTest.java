/*
 * Covers the radio screen end to end against the local server: playing it, the song shown, the
 * history list, a song request, and pausing. A second run presses back while the server moves to
 * its next song, then checks the left screen's fragment is detached and playback goes on. The
 * server's now-playing document is fed to both XML parsers, and they must agree on song and
 * artist. Radio launch is checked against a stored timestamp one minute ahead and one minute
 * behind. serverTitle() and get() read the server directly, so the displayed values can be
 * compared with the source.
 */
package com.bridania.master.radio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.PreferencesManager;
import com.bridania.master.radio.history.RadioHistoryActivity;
import com.bridania.master.util.ActivityLaunchHelper;
import com.bridania.master.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The festival radio plays the server's stream and song, keeps a history and sends requests. */
@RunWith(HostRunner.class)
public class RadioTest {

    /**
     * Base for the test's own HTTP reads; the history's image URL is also expected to start with
     * it.
     */
    private static final String BASE = "http://localhost:8765";

    @Test
    public void radioPlaysTheServersSongKeepsHistoryAndSendsARequest() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        // launchRadio is given the landing activity and starts RadioActivity, which is then waited
        // for.
        ActivityLaunchHelper.launchRadio(host.waitFor(LandingActivity.class, 20000));
        RadioActivity radio = host.waitFor(RadioActivity.class, 5000);

        // Read before pressing play: the server may change songs while the title loads, so 518
        // accepts either this title or the current one.
        String before = serverTitle();
        radio.findViewById(R.id.radio_playpause).performClick();
        TextView title = (TextView) radio.findViewById(R.id.radio_title);
        // Polls at most 100 times, 100 ms apart (about 10 s), while the title still shows one of
        // the two placeholder texts.
        for (int i = 0; i < 100 && Arrays.asList("Start Radio", "Refreshing...").contains(title.getText().toString()); i++) {
            host.settle(100);
        }
        String shown = title.getText().toString();
        assertTrue(shown, shown.equals(before) || shown.equals(serverTitle()));
        assertTrue(AudioPlayer.getInstance(radio).isRadioPlaying());

        radio.findViewById(R.id.radio_history).performClick();
        RadioHistoryActivity history = host.waitFor(RadioHistoryActivity.class, 5000);
        // A fixed 1.5 s for the history to load before its first row is read.
        host.settle(1500);
        ListView list = (ListView) history.findViewById(android.R.id.list);
        // The history's first row must be the same song the player just showed.
        assertEquals(shown, ((TextView) list.getChildAt(0).findViewById(R.id.radio_history_item_song)).getText().toString());
        AudioPlayer.RadioHistorySongItem row = (AudioPlayer.RadioHistorySongItem) list.getAdapter().getItem(0);
        // The title is passed as the message, so a failure shows the image URL that was actually
        // built.
        assertTrue(row.imageUrl, row.imageUrl.startsWith(BASE + "/images/itunes-"));
        history.finish();
        host.settle(200);

        host.start(RequestActivity.class, new Intent());
        ((EditText) host.top().findViewById(R.id.radio_request_song)).setText("Orbit Song");
        ((EditText) host.top().findViewById(R.id.radio_request_artist)).setText("Copper Satellites");
        host.top().findViewById(R.id.radio_request_submit_btn).performClick();
        // Starting at "[]" lets the loop run; it polls at most 50 times, 100 ms apart.
        String requests = "[]";
        for (int i = 0; i < 50 && !requests.contains("Orbit Song"); i++) {
            host.settle(100);
            requests = get(BASE + "/api/Radio.svc/requests");
        }
        assertTrue(requests, requests.contains("\"SongName\":\"Orbit Song\"") && requests.contains("\"ArtistName\":\"Copper Satellites\""));
        // No album was typed, so its key must be absent from the stored request, not sent as an
        // empty value.
        assertFalse("blank album is left out", requests.contains("AlbumName"));

        // A second click on the same button pauses playback.
        radio.findViewById(R.id.radio_playpause).performClick();
        assertFalse(AudioPlayer.getInstance(radio).isRadioPlaying());
    }

    @Test
    public void aLeftRadioScreenIsNotCalledWhenTheNextSongComes() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        ActivityLaunchHelper.launchRadio(host.waitFor(LandingActivity.class, 20000));
        RadioActivity radio = host.waitFor(RadioActivity.class, 5000);
        // Held here, as the player holds its receiver only weakly.
        Fragment screen = radio.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        radio.findViewById(R.id.radio_playpause).performClick();
        TextView title = (TextView) radio.findViewById(R.id.radio_title);
        // Both placeholder texts mean no song has loaded yet, so the wait goes on until the title
        // shows something else.
        host.until("a song shown", () -> !Arrays.asList("Start Radio", "Refreshing...").contains(title.getText().toString()), 10000);

        // The server moves on to its next song while the main thread waits; the user leaves before the app checks again.
        while (title.getText().toString().equals(serverTitle())) {
            // Blocks the test thread until the server's title differs from the one shown; if
            // serverTitle() finds no title, it returns null and the loop ends at once.
            Thread.sleep(500);
        }
        // Back leaves the radio screen while the player keeps running.
        radio.onBackPressed();
        // Seven seconds gives the player time to check again after the screen has gone.
        host.settle(7000);
        // A null activity shows the held fragment was detached when the screen was left.
        assertNull(screen.getActivity());
        assertTrue(AudioPlayer.getInstance(host.top()).isRadioPlaying());
        // Stops the playback this test started.
        AudioPlayer.getInstance(host.top()).stopRadio();
    }

    @Test
    public void bothParseModesReadTheServersNowPlaying() throws Exception {
        AppHost.server(true);
        // The document is read once; each parser gets its own stream over the same bytes, because
        // parsing uses up a stream.
        byte[] doc = get(PreferencesFactory.getActiveAppPreferences().getRadioInfoUrl()).getBytes(StandardCharsets.UTF_8);
        AudioPlayer.RadioHistorySongItem def = new DefaultRadioXmlParser().parse(new ByteArrayInputStream(doc));
        AudioPlayer.RadioHistorySongItem osl = new OSLRadioXmlParser().parse(new ByteArrayInputStream(doc));
        String text = new String(doc, StandardCharsets.UTF_8);
        // The default parser's song must be non-empty and appear exactly inside title tags; the
        // second parser is then compared only on song and artist.
        assertTrue(def.song + " in " + text, !def.song.isEmpty() && text.contains("<title>" + def.song + "</title>"));
        assertTrue(def.album, text.contains("<album>" + def.album + "</album>"));
        assertEquals(def.song, osl.song);
        assertEquals(def.artist, osl.artist);
    }

    @Test
    public void radioOpensOnlyUntilItsExpiry() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // putLong is not public, so reflection is used to store a raw timestamp under the key that
        // launchRadio checks.
        Method putLong = PreferencesManager.class.getDeclaredMethod("putLong", String.class, long.class);
        putLong.setAccessible(true);
        // One minute ahead: launching is expected to start RadioActivity.
        putLong.invoke(PreferencesFactory.getActiveAppPreferences(), "AP_PREF_011", TimeUtils.getCurrentTime() + 60000L);

        ActivityLaunchHelper.launchRadio(activity);
        assertEquals(RadioActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // One minute behind: nothing may start, and a dialog with the radio_unavailable message is
        // expected instead.
        putLong.invoke(PreferencesFactory.getActiveAppPreferences(), "AP_PREF_011", TimeUtils.getCurrentTime() - 60000L);
        ActivityLaunchHelper.launchRadio(activity);
        // The earlier getNextStartedActivity call already took the first started intent, so null
        // here means no new start.
        assertNull(shadowOf(activity).getNextStartedActivity());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.radio_unavailable), shadowOf(dialog).getMessage().toString());
    }

    /**
     * The non-greedy group takes the text of the first title element; null if there is none.
     */
    private static String serverTitle() throws Exception {
        Matcher m = Pattern.compile("<title>(.*?)</title>").matcher(get(BASE + "/radio/nowplaying.xml"));
        return m.find() ? m.group(1) : null;
    }

    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // Unlike the subscriptions reader, an empty body yields "" here instead of an
            // exception.
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
