package com.bridania.master.map;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.ScreenText;
import com.bridania.master.map.pro.fest.ProFestMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.MapAssets;
import com.garravik.data.model.Pin;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The festival map opened from a stage shows the pins by category, focuses the stage, loads its offline tiles and its pins can be searched; a tap on a category's row hides or shows its pins, also once an update has reloaded them. */
@RunWith(HostRunner.class)
public class MapTabActivityTest {

    @Test
    public void stageOpensFestMapWithPinsTilesAndSearch() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);
        // The first start unpacks the tiles bundled with the app for offline use.
        host.until("bundled tiles", () -> !new MapDao().getAssets(1).isEmpty() && new MapDao().getAssets(1).get(0).isDownloaded() && quiet(), 20000);
        // Tiles that are not on the device yet (here: marked so) are offered when the map opens.
        MapAssets stored = new MapDao().getAssets(1).get(0);
        stored.setDownloaded(false);
        stored.save();

        // What the stage screen's map item sends (StageActivity.displayMap).
        host.start(MapTabActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:37.771,-122.4862?q=37.771,-122.4862(Main Stage)"))
                .putExtra("ModelType", "Stage").putExtra("ModelId", 101L).putExtra("initial_tab", "profest"));
        MapTabActivity map = (MapTabActivity) host.top();
        host.until("the map's tile offer", () -> ShadowDialog.getLatestDialog() != null, 20000);

        ProFestMapFragment fragment = (ProFestMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        host.until("the pin rows", () -> texts(map.getDrawerRight(), new ArrayList<String>()).contains("STAGES"), 20000);
        List<String> rows = texts(map.getDrawerRight(), new ArrayList<String>());
        // One row a category, in the group's order, though the map's load started again when the map was laid out.
        int legend = rows.indexOf("STAGES");
        assertEquals(Arrays.asList("STAGES", "FOOD & DRINK", "MERCH", "PARKING", "SAVED PIN"), rows.subList(legend, legend + 5));
        CameraPosition camera = fragment.getMap().getCameraPosition();
        assertEquals(37.7710, camera.target.latitude, 1e-4);      // Main Stage
        assertEquals(18f, camera.zoom, 0f);

        // Accepting downloads and unpacks them for offline use.
        AlertDialog update = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.map_update_title), shadowOf(update).getTitle().toString());
        update.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The map reloads its pins once the download is done.
        host.until("tiles downloaded", () -> new MapDao().getAssets(1).get(0).isDownloaded() && quiet(), 20000);
        MapAssets assets = new MapDao().getAssets(1).get(0);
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

        // The pins drawer: a tap on the STAGES row hides the stage markers and greys the row; a second tap shows them again.
        shadowOf(map).clickMenuItem(R.id.menu_pins);
        host.settle(1000);
        ScreenText.frame(map.getWindow().getDecorView());   // a frame of the screen moves the drawer in
        TextView stages = (TextView) map.getDrawerRight().findViewWithTag("Stages").findViewById(R.id.pin_category_name);
        System.gc();   // the pins of the load before the download are collected
        int[] shown = drawn(fragment, camera.target);
        tap(host, map, stages);
        assertEquals(0xffCCCCCC, stages.getCurrentTextColor());
        assertFalse(Arrays.equals(shown, drawn(fragment, camera.target)));
        tap(host, map, stages);
        assertEquals(0xffffffff, stages.getCurrentTextColor());
        assertArrayEquals(shown, drawn(fragment, camera.target));

        // Three places are saved and the first is deleted: the other two stay saved for the next load.
        ProPinManager pins = fragment.getPinManager();
        for (int i = 0; i < 3; i++) pins.addSavedPin("Spot " + i, new LatLng(37.7 + i, -122.4), fragment.getMap());
        Pin first = new Pin();
        first.setPinId((long) Math.abs(37.7 - 122.4));   // pins are equal by id; a saved one's comes from its place
        pins.removeSavedPin(fragment.getMap().addMarker(new MarkerOptions().position(new LatLng(37.7, -122.4))), first);
        String saved = fragment.getFestMap().getName();
        Pin kept0 = PreferencesFactory.getActiveMapPreferences().loadPinV3(saved, 0, "#000000");
        Pin kept1 = PreferencesFactory.getActiveMapPreferences().loadPinV3(saved, 1, "#000000");
        assertEquals("Spot 1", kept0 == null ? null : kept0.getLabel());
        assertEquals("Spot 2", kept1 == null ? null : kept1.getLabel());
    }

    /** No background task runs or waits, and the main looper has nothing due. */
    private static boolean quiet() {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(android.os.Looper.getMainLooper()).isIdle();
    }

    /** A finger's tap on the screen where the view is. */
    private static void tap(AppHost host, MapTabActivity map, View v) throws InterruptedException {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            map.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, t, action, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        }
        host.settle(500);
    }

    /** The pixels of the map drawn just above a place, where its marker stands. */
    private static int[] drawn(ProFestMapFragment fragment, LatLng place) {
        Point p = fragment.getMap().getProjection().toScreenLocation(place);
        int[] pixels = new int[20 * 20];
        drawn(fragment.getView().findViewById(R.id.map_fragment_holder)).getPixels(pixels, 0, 20, p.x - 10, p.y - 20, 20, 20);
        return pixels;
    }

    private static Bitmap drawn(View v) {
        Bitmap screen = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(screen));
        return screen;
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()));
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
