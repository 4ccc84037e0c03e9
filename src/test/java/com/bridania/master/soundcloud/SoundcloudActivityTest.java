/*
 * Checks the performer SoundCloud screen against a launched app. It opens the screen for a stored
 * performer that has a SoundCloud URL, waits for the track list, plays one track through the
 * shared AudioPlayer, and compares the playing id with the clicked row's id. An unknown account
 * URL must close the screen and show the connection-error toast.
 */
package com.bridania.master.soundcloud;

import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.AudioPlayer;
import com.garravik.data.model.Performer;
import com.orm.SugarRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/** A performer's SoundCloud tracks load from the SoundCloud API and play; an unknown account closes the screen. */
@RunWith(HostRunner.class)
public class SoundcloudActivityTest {

    @Test
    public void performersTracksLoadAndPlayAndAnUnknownAccountCloses() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // Precondition: at least one stored performer has a SoundCloud URL. The loop keeps the
        // last such performer it finds.
        Performer performer = null;
        for (Performer p : SugarRecord.listAll(Performer.class)) {
            if (p.getSoundcloudUrl() != null) performer = p;
        }

        host.start(SoundcloudActivity.class, SoundcloudActivity.createArtistIntent(host.top(), performer.getSoundcloudUrl()));
        SoundcloudActivity activity = (SoundcloudActivity) host.top();
        ListView list = (ListView) activity.findViewById(R.id.soundcloud_list_view);
        // Waits up to 20000 ms until the adapter is set and at least one row view has been laid
        // out.
        host.until("tracks listed", () -> list.getAdapter() != null && list.getChildCount() > 0, 20000);
        // The adapter count covers every track, while getChildCount covers only the rows laid out
        // on screen.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Live at Bridania Fest", ((TextView) list.getChildAt(0).findViewById(R.id.title_text)).getText().toString());

        // Clicks the second track (position 1) and passes the adapter's id for that position, as a
        // real tap would.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        AudioPlayer player = AudioPlayer.getInstance(activity);
        host.until("track playing", player::isMp3Playing, 20000);
        // The playing song id must be the id of the clicked row, so the tap is what started this
        // track.
        assertEquals(list.getItemIdAtPosition(1), player.getCurrentSongId());
        // Playback is stopped before the screen is opened for the unknown account.
        player.stopMp3(false);

        // This URL names no account the service knows, so loading fails and the activity should
        // finish.
        host.start(SoundcloudActivity.class, SoundcloudActivity.createArtistIntent(host.top(), "http://www.example.com/nobody"));
        SoundcloudActivity unknown = (SoundcloudActivity) host.top();
        host.until("unknown account closes", unknown::isFinishing, 20000);
        assertEquals(unknown.getString(R.string.soundcloud_connection_error), ShadowToast.getTextOfLatestToast());
    }
}
