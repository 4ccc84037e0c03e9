/*
 * Follows a performer's like through the detail screen, the local LikedPerformerDao and the
 * server's /me/likes list. Liking performer 203 adds it on both sides, and reopening the page
 * shows the count rise from 95 to 96. Unliking removes it again and the page shows 95. The local
 * store is then edited by hand to hold an unsent unlike for 203 and an unsent like for 206.
 * Starting the splash screen must bring the server in line with both. open starts the detail
 * screen, and likes reads its count label.
 */
package com.bridania.master.profile;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.stub.StandInServer;
import com.garravik.data.wrapper.LikedPerformerDao;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Liking and unliking a performer reaches the server; likes left unsent are sent at the next splash. */
@RunWith(HostRunner.class)
public class ProfileLikeTest {

    @Test
    public void likeAndUnlikeReachServerAndUnsentOnesAreRetriedAtSplash() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        // 95 is the count shown for 203 before the test has liked it.
        Activity detail = open(host, 203);
        assertEquals("95 likes", likes(detail));
        shadowOf(detail).clickMenuItem(R.id.menu_like);
        host.settle(1500);
        // The server's list is read as raw text and searched for the entry's likable_id. A nonzero
        // likeable id on the local row shows that the like was stored locally as well.
        assertTrue(AppHost.get("/me/likes").contains("\"likable_id\":203"));
        assertNotEquals(0, new LikedPerformerDao().getItem(203).getLikeableId());

        // opened again, the page shows the server's count
        detail.finish();
        detail = open(host, 203);
        assertEquals("96 likes", likes(detail));
        assertTrue(new LikedPerformerDao().isLiked(203));

        shadowOf(detail).clickMenuItem(R.id.menu_like);
        host.settle(1500);
        assertFalse(AppHost.get("/me/likes").contains("\"likable_id\":203"));
        // After the unlike, the same page shows 95 without being reopened, and the local row is
        // gone, so getItem returns null.
        assertEquals("95 likes", likes(detail));
        assertNull(new LikedPerformerDao().getItem(203));

        // an unlike and a like that did not reach the server are sent when the splash runs again
        shadowOf(detail).clickMenuItem(R.id.menu_like);
        // This third click likes 203 again, and it is settled so the server has it. The edits that
        // follow change only the local DAO.
        host.settle(1500);
        // Marks 203 as unliked only locally, and toggleLikedPerformer(206) adds a local like with
        // no request. The splash screen thus finds one pending unlike and one pending like to
        // send.
        new LikedPerformerDao().setUnliked(203, true);
        new LikedPerformerDao().toggleLikedPerformer(206);
        host.start(SplashAppActivity.class, new Intent());
        host.settle(2000);
        String server = AppHost.get("/me/likes");
        assertFalse(server, server.contains("\"likable_id\":203"));
        assertTrue(server, server.contains("\"likable_id\":206"));
        assertNull(new LikedPerformerDao().getItem(203));
        assertNotEquals(0, new LikedPerformerDao().getItem(206).getLikeableId());
    }

    /**
     * Starts the detail screen with the performer id and the URL baseUrl/performers/id on the
     * shared server, waits 2 seconds, and returns whatever activity is then on top.
     */
    private static Activity open(AppHost host, long performerId) throws Exception {
        host.start(PerformerDetailActivity.class, PerformerDetailActivity.createPerformerIntent(
                RuntimeEnvironment.getApplication(), performerId, StandInServer.shared().baseUrl() + "/performers/" + performerId));
        host.settle(2000);
        return host.top();
    }

    private static String likes(Activity detail) {
        return ((TextView) detail.findViewById(R.id.prof_hdr_likes_txt)).getText().toString();
    }
}
