/*
 * Checks three modules. A FestCountdown is driven by hand through onTick and onFinish against an
 * inflated countdown layout. A WeatherModFragment is added to a bare FragmentActivity before and
 * after current conditions are stored through WeatherForecastDao. DefaultRadioXmlParser reads
 * now-playing XML held in memory. The countdown and radio checks build all their own views and
 * input. The weather check needs the forecast store to start the test with no forecast days, and
 * it builds a fresh fragment after storing so the module reads the stored record.
 */
package com.bridania.master;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.countdown.FestCountdown;
import com.bridania.master.radio.AudioPlayer;
import com.bridania.master.fragmentmods.WeatherModFragment;
import com.bridania.master.radio.DefaultRadioXmlParser;
import com.garravik.data.wrapper.WeatherForecastDao;

import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The countdown's days, hours, minutes and seconds and what it shows once due; the weather module without a forecast; the radio's now-playing song. */
@RunWith(HostRunner.class)
public class ModuleRulesTest {

    /**
     * Inflating count_down_layout with the flipper as attached root puts the four countdown text
     * views under it, so findViewById on the flipper reaches them.
     */
    private static ViewFlipper flipper() {
        ViewFlipper flipper = new ViewFlipper(RuntimeEnvironment.getApplication());
        LayoutInflater.from(RuntimeEnvironment.getApplication()).inflate(R.layout.count_down_layout, flipper, true);
        return flipper;
    }

    /**
     * Joining the four fields with colons, as in "01:02:03:04", lets one assertion cover days,
     * hours, minutes and seconds together.
     */
    private static String shown(ViewFlipper f) {
        return text(f, R.id.countdown_days_text_view) + ":" + text(f, R.id.countdown_hours_text_view) + ":"
                + text(f, R.id.countdown_min_text_view) + ":" + text(f, R.id.countdown_sec_text_view);
    }

    private static String text(ViewFlipper f, int id) {
        return ((TextView) f.findViewById(id)).getText().toString();
    }

    @Test
    public void countdownSplitsTheTimeLeftAndHidesOnceTheFestivalIsDue() {
        ViewFlipper flipper = flipper();
        boolean[] finished = {false};
        // The first argument is the time left in milliseconds, and the lambda records that the
        // finish callback ran; with 1000 ms left the flipper must still be visible.
        FestCountdown countdown = new FestCountdown(1000L, flipper, () -> finished[0] = true);
        assertEquals(View.VISIBLE, flipper.getVisibility());

        // (26 * 60 + 3) * 60 + 4 = 93784 s is 1 day, 2 hours, 3 minutes and 4 seconds. The extra
        // 999 ms must be dropped, not rounded up, and each field is padded to two digits.
        countdown.onTick(((26 * 60 + 3) * 60 + 4) * 1000L + 999);
        assertEquals("01:02:03:04", shown(flipper));
        // 10 days is 864,000,000 ms, which leaves zero hours, minutes and seconds.
        countdown.onTick(10 * 86400 * 1000L);
        assertEquals("10:00:00:00", shown(flipper));

        // Calling onFinish directly takes the place of the timer running out; it must both hide
        // the flipper and run the callback.
        countdown.onFinish();
        assertEquals(View.GONE, flipper.getVisibility());
        assertTrue(finished[0]);

        // Started when the festival is already due (no time left): hidden at once.
        ViewFlipper due = flipper();
        // With zero time left, the constructor alone must hide the view, with no tick at all.
        new FestCountdown(0L, due, () -> { });
        assertEquals(View.GONE, due.getVisibility());
    }

    /** The home screen's weather module, as a screen shows it. */
    private static View weatherModule() {
        // setup() takes the activity through create, start and resume, so the fragment's view
        // attaches to a live content view.
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        screen.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new WeatherModFragment()).commit();
        // Fragment commits run later, so executing pending transactions makes the module's views
        // exist before they are looked up.
        screen.getSupportFragmentManager().executePendingTransactions();
        return screen.findViewById(android.R.id.content);
    }

    @Test
    public void weatherModuleHidesWithoutAForecastAndAForecastWithoutDaysStillShowsToday() throws Exception {
        // This is a precondition: the module must start with no stored forecast days, and it then
        // hides both its text and its icon.
        assertTrue(new WeatherForecastDao().getForecastDays().isEmpty());
        View none = weatherModule();
        assertEquals(View.GONE, none.findViewById(R.id.weather_fragment_text).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.weather_fragment_icon).getVisibility());

        // One degrees object serves as current, high and low, so whatever the module reads, it
        // gets 68 F or 20 C.
        String degrees = "{\"F\":68,\"C\":20}";
        // The forecast10day part holds only an error, so current conditions are stored but no
        // forecast days; the next assertion confirms this.
        new WeatherForecastDao().fromJSONObject(new JSONObject("{\"id\":1,\"response\":{\"current_conditions\":{\"epoch\":1813172400,"
                + "\"location\":\"San Francisco, CA\",\"current\":" + degrees + ",\"high\":" + degrees + ",\"low\":" + degrees
                + ",\"pop\":10,\"conditions\":\"Clear\",\"icon\":\"clear\"},\"forecast10day\":{\"error\":\"unavailable\"}}}"));
        assertTrue(new WeatherForecastDao().getForecastDays().isEmpty());
        View today = weatherModule();
        // The module shows the Fahrenheit value followed by "o", even with no forecast days.
        assertEquals("68o", ((TextView) today.findViewById(R.id.weather_fragment_text)).getText().toString());
        assertEquals(View.VISIBLE, today.findViewById(R.id.weather_fragment_icon).getVisibility());
    }

    /**
     * Parses from UTF-8 bytes in memory, so no network or file is involved.
     */
    private static AudioPlayer.RadioHistorySongItem nowPlaying(String xml) throws Exception {
        return new DefaultRadioXmlParser().parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void nowPlayingTakesTheSongsLabelForAMissingAlbum() throws Exception {
        // Tag names differ in case (SONG, Title, ARTIST) and the album is empty, so the song's
        // label must become its album; the &amp; entity must come back as "&".
        AudioPlayer.RadioHistorySongItem song = nowPlaying("<nowplaying><SONG><Title>Orbit &amp; Back</Title><ARTIST>Copper Satellites</ARTIST>"
                + "<album></album><label>Bridania Records</label></SONG></nowplaying>");
        assertEquals("Orbit & Back", song.song);
        assertEquals("Copper Satellites", song.artist);
        assertEquals("Bridania Records", song.album);

        // A non-empty album wins over the label, and a bare song root with lowercase tags still
        // parses.
        assertEquals("Past", nowPlaying("<song><title>Old</title><artist>Gone</artist><album>Past</album><label>Other</label></song>").album);

        // A broken document gives no song rather than an error.
        assertNull(nowPlaying("<song><title>Cut off"));
    }
}
