package com.bridania.master.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.MapAssets;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.maps.model.CameraPosition;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** J12: the festival map opened from a stage shows the pins by category, focuses the stage, loads its offline tiles and its pins can be searched. */
@RunWith(HostRunner.class)
public class MapTabActivityTest {

    @Test
    public void stageOpensFestMapWithPinsTilesAndSearch() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        // What the stage screen's map item sends (StageActivity.displayMap).
        host.start(MapTabActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:37.771,-122.4862?q=37.771,-122.4862(Main Stage)"))
                .putExtra("ModelType", "Stage").putExtra("ModelId", 101L).putExtra("initial_tab", "profest"));
        MapTabActivity map = (MapTabActivity) host.top();
        host.settle(2000);

        ProFestMapFragment fragment = (ProFestMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        List<String> rows = texts(map.getDrawerRight(), new ArrayList<String>());
        assertTrue(rows.toString(), rows.containsAll(java.util.Arrays.asList("STAGES", "FOOD & DRINK", "MERCH", "PARKING")));
        CameraPosition camera = fragment.getMap().getCameraPosition();
        assertEquals(37.7710, camera.target.latitude, 1e-4);      // Main Stage
        assertEquals(18f, camera.zoom, 0f);

        // The map offers its tiles; accepting downloads and unpacks them for offline use.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.settle(3000);
        MapAssets assets = new MapDao().getAssets(1).get(0);
        assertTrue(assets.isDownloaded());
        assertTrue(new File(assets.getFolder(), "16").isDirectory());

        Cursor found = RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.mibevo.fightweek.MapPinSearchSuggestionProvider/search_suggest_query/taco"),
                null, null, null, null);
        assertTrue(found.moveToFirst());
        assertEquals("Taco Stand", found.getString(1));
        assertEquals(1, found.getCount());
        // A quote in the search text stays text.
        assertEquals(0, RuntimeEnvironment.getApplication().getContentResolver().query(
                Uri.parse("content://com.mibevo.fightweek.MapPinSearchSuggestionProvider/search_suggest_query/o'"),
                null, null, null, null).getCount());
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
