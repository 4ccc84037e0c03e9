/*
 * Exercises the road-trip map inside the map screen. It swaps a ProRoadtripMapFragment into the
 * content frame, then checks the right drawer's category labels and the diner's marker. The
 * marker's info window opens the stop's detail and reviews. New stops are then added both through
 * the add-stop screen and directly through ProRoadtripPinRequester, and the server is queried for
 * their names each time. Finally a second add-stop screen is built and destroyed before its answer
 * is handled, and the toast count is compared. The location and texts helpers supply a GPS fix and
 * a flat list of trimmed view texts.
 */
package com.bridania.master.map.pro.roadtrip;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinAddStopActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinDetailActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripPin;
import com.bridania.master.preferences.PreferencesFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The road-trip map, hosted by the map screen as its pro map, shows the stops around it from
 * Roadtrip.svc; a stop opens its detail with the reviews from MapPin.svc, and a new stop is added.
 */
@RunWith(HostRunner.class)
public class ProRoadtripMapFragmentTest {

    @Test
    public void stopsShowOpenWithReviewsAndANewStopIsAdded() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(MapTabActivity.class, new Intent().putExtra("initial_tab", "profest"));
        MapTabActivity map = (MapTabActivity) host.top();
        // Once its maps are in, the road trip map takes the pro map's place.
        for (int i = 0; i < 50 && map.getSupportFragmentManager().findFragmentById(R.id.content_frame) == null; i++) host.settle(200);
        // The fragment's arguments start from a copy of the map screen's extras, which are
        // non-null here because initial_tab was put, plus map_configuration 1 and single_map true.
        // Copying leaves the activity's own intent unchanged.
        Bundle args = new Bundle(map.getIntent().getExtras());
        args.putLong("map_configuration", 1L);
        args.putBoolean("single_map", true);
        ProRoadtripMapFragment fragment = new ProRoadtripMapFragment();
        fragment.setArguments(args);
        // replace removes whatever the frame held. commit runs the transaction later, so the
        // settle gives it and the pin loading time to finish.
        map.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        host.settle(3000);

        // List.contains matches whole trimmed texts, so DINERS and SIGHTS must each be a label's
        // entire text.
        List<String> rows = texts(map.getDrawerRight(), new ArrayList<String>());
        assertTrue(rows.toString(), rows.contains("DINERS") && rows.contains("SIGHTS"));
        Marker diner = null;
        // Scans the cluster manager's marker collection. diner ends up as the last marker titled
        // Lincoln Way Diner, or null if there is none.
        for (Marker m : fragment.getPinManager().getClusterManager().getMarkerCollection().getMarkers()) {
            if ("Lincoln Way Diner".equals(m.getTitle())) diner = m;
        }
        assertNotNull("the diner's marker", diner);

        // Its info window opens the stop, whose reviews come from MapPin.svc.
        fragment.getPinManager().getClusterManager().onInfoWindowClick(diner);
        ProRoadtripPinDetailActivity detail = host.waitFor(ProRoadtripPinDetailActivity.class, 5000);
        host.settle(1500);
        List<String> shown = texts(detail.getWindow().getDecorView(), new ArrayList<String>());
        // Each expected string, such as "(2 reviews)", has to equal one TextView's full trimmed
        // text, not just a part of one.
        assertTrue(shown.toString(), shown.contains("Lincoln Way Diner") && shown.contains("(2 reviews)")
                && shown.contains("Busy on festival mornings, go early."));
        detail.onBackPressed();
        host.settle(500);

        // Add a stop at the current location; with no fix yet nothing is sent and the address is asked for.
        shadowOf(host.top()).clickMenuItem(R.id.map_menu_add_pin);
        ProRoadtripPinAddStopActivity add = host.waitFor(ProRoadtripPinAddStopActivity.class, 5000);
        ((EditText) add.findViewById(R.id.activity_map_addstop_name)).setText("Sunset Coffee");
        CheckBox here = (CheckBox) add.findViewById(R.id.activity_map_addstop_currentlocation);
        here.setChecked(true);
        add.findViewById(R.id.activity_map_addstop_save).performClick();
        // No settle is needed here: the missing-fix path shows its toast, unchecks the box and
        // enables the city field during the click itself.
        assertEquals("Sorry your location is not available", ShadowToast.getTextOfLatestToast());
        assertTrue(!here.isChecked() && add.findViewById(R.id.activity_map_addstop_city).isEnabled());

        // With a fix, the stop is sent and the server then has it around the festival.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(location(37.7690, -122.4870));
        // The box is ticked again because the failed save cleared it, and this time the simulated
        // fix at 37.7690, -122.4870 is available.
        here.setChecked(true);
        add.findViewById(R.id.activity_map_addstop_save).performClick();
        host.settle(1500);
        assertEquals("Pin Submitted Successfully", ShadowToast.getTextOfLatestToast());

        List<String> names = new ArrayList<String>();
        // Queries the server directly around 37.7694, -122.4862. The stop sent above lies 0.0004
        // degrees away in latitude and 0.0008 degrees in longitude from that centre.
        for (RoadtripPin p : ProRoadtripPinRequester.requestRoadtripPins(new LatLng(37.7694, -122.4862), 0.01, 999).getRoadtripPins()) {
            names.add(p.mMapPinName);
        }
        assertTrue(names.toString(), names.contains("Sunset Coffee"));

        // A stop whose name has letters outside Latin-1 keeps them, there and back.
        ProRoadtripPinRequester.RoadtripLocation stop = new ProRoadtripPinRequester.RoadtripLocation();
        // Code points 0141 and 017A lie above 00FF, the end of Latin-1, while 00F3 lies within it.
        // The name therefore mixes characters that one-byte Latin-1 can and cannot carry.
        stop.mRoadtripPinName = "\u0141\u00f3d\u017a Pierogi";
        stop.mLat = 37.7691;
        stop.mLong = -122.4868;
        stop.mRoadtripType = new ProRoadtripPinRequester.RoadtripType();
        stop.mRoadtripType.mMapPinTypeId = 11;
        // A one-element array lets the anonymous callback set a flag that the test can poll,
        // because a captured local must be effectively final.
        final boolean[] sent = new boolean[1];
        ProRoadtripPinRequester.postRoadtripLocation(new ProRoadtripPinRequester.RoadtripLocationCallback() {
            @Override public void onComplete(ProRoadtripPinRequester.RoadtripLocation saved) { sent[0] = true; }
            // onError does nothing, so a failed post shows up only as the 5-second timeout of the
            // until below.
            @Override public void onError() { }
        }, stop);
        host.until("the stop sent", () -> sent[0], 5000);
        names.clear();
        for (RoadtripPin p : ProRoadtripPinRequester.requestRoadtripPins(new LatLng(37.7694, -122.4862), 0.01, 999).getRoadtripPins()) {
            names.add(p.mMapPinName);
        }
        assertTrue(names.toString(), names.contains("\u0141\u00f3d\u017a Pierogi"));

        // A stop sent from a screen the user leaves before the answer is handled: no toast from the left screen.
        ActivityController<ProRoadtripPinAddStopActivity> left = Robolectric.buildActivity(ProRoadtripPinAddStopActivity.class, add.getIntent()).setup();
        ((EditText) left.get().findViewById(R.id.activity_map_addstop_name)).setText("Harbor Tacos");
        ((CheckBox) left.get().findViewById(R.id.activity_map_addstop_currentlocation)).setChecked(true);
        // The toast count is taken before the click, so the assertion below compares only toasts
        // shown after it.
        int toasts = ShadowToast.shownToastCount();
        left.get().findViewById(R.id.activity_map_addstop_save).performClick();
        // The screen is paused, stopped and destroyed straight after the click, so the answer
        // handled during the settle arrives at a destroyed screen.
        left.pause().stop().destroy();
        host.settle(1500);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    /**
     * Builds a GPS-provider fix at the given coordinates, stamped with the current time.
     */
    private static Location location(double lat, double lng) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    /**
     * Appends the trimmed text of each TextView, including buttons, check boxes and edit fields,
     * to out in depth-first order and returns out. String.valueOf turns a null text into "null"
     * instead of throwing.
     */
    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()).trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
