package com.bridania.master;

import android.content.Intent;
import android.net.Uri;

import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** J39: a deep link opens the screen it names once the app has started. */
@RunWith(HostRunner.class)
public class DeepLinkTest {

    @Test
    public void artistLinkOpensThePerformerAfterTheStartAndStageLinkOpensTheStage() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?ArtistId=201")));

        PerformerDetailActivity performer = host.waitFor(PerformerDetailActivity.class, 20000);
        assertEquals(201L, performer.getIntent().getLongExtra("OPEN_ARTIST_BY_ID", -1));

        // The special launch is used up: it opens its screen once.
        Intent stage = new Intent().putExtra("SPEACIAL_LAUNCH", "SPECIAL_LAUNCH_STAGE").putExtra("SPEACIAL_LAUNCH_DATA", "102");
        Utils.handleSpecialLaunch(stage, host.top());
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(102L, started.getLongExtra("StageId", -1));
        assertEquals(LaunchManager.getStageActivity(host.top()).getName(), started.getComponent().getClassName());
        assertNull(stage.getStringExtra("SPEACIAL_LAUNCH"));
    }
}
