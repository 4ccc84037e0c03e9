package com.bridania.master;

import android.content.Intent;
import android.net.Uri;

import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.stage.StageActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A deep link opens the screen it names once the app has started. */
@RunWith(HostRunner.class)
public class DeepLinkTest {

    @Test
    public void artistStageAndMapPinLinksOpenTheirScreensAfterTheStart() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?ArtistId=201")));

        // waitFor settles in 100 ms steps, following the activities the app starts. It throws an
        // AssertionError if the top is still another class after 20 s.
        PerformerDetailActivity performer = host.waitFor(PerformerDetailActivity.class, 20000);
        assertEquals(201L, performer.getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1));
        assertTrue(performer.getIntent().getStringExtra("PERFORMER_URL").endsWith("/performers/201"));

        // Each launch pushes a new SplashPromoterActivity over the current stack, so the earlier
        // screens stay below it.
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?StageId=102")));
        assertEquals(102L, host.waitFor(StageActivity.class, 20000).getIntent().getLongExtra("StageId", -1));
        host.until("Grove Stage's schedule", () -> host.texts().contains("Grove Stage"), 10000);

        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?MapPinId=111")));
        host.waitFor(POIDetailActivity.class, 20000);
        host.until("Taco Stand's screen", () -> host.texts().contains("Taco Stand"), 10000);

        // an AppId that is empty, or that isn't this app's, neither stops the link nor restarts onboarding
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?AppId=&ArtistId=202")));
        // This uses until rather than waitFor because a PerformerDetailActivity from an earlier
        // link may already be on top. artistOnTop tells the new screen apart by its artist id.
        host.until("artist 202's screen", () -> artistOnTop(host) == 202L, 20000);
        host.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?AppId=999&ArtistId=203")));
        host.until("artist 203's screen", () -> artistOnTop(host) == 203L, 20000);
        assertTrue(PreferencesFactory.getGlobalPreferences().isOnboardingComplete());
    }

    /**
     * Gives -1 when the top is not a performer screen or its intent lacks the extra, so these
     * conditions never hold for those cases.
     */
    private static long artistOnTop(AppHost host) {
        return host.top() instanceof PerformerDetailActivity ? host.top().getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1) : -1;
    }
}
