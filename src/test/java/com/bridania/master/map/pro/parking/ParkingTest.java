/*
 * Walks the parking screens round in a loop. It finds the list row whose Parking item is named
 * Parking Lot A and clicks it to open the detail screen. On the detail screen it checks the name
 * and the description text, then presses the map container. It waits until the map screen shows
 * ProParkingMapFragment centred on the lot's latitude, with the legend's list button in the right
 * drawer. Clicking that button must lead back to the parking list.
 */
package com.bridania.master.map.pro.parking;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.map.MapTabActivity;
import com.bridania.master.map.pro.parking.detail.ParkingDetailActivity;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The parking list shows the festival's parking lots, a lot opens its detail with its
 * description, the detail's map button opens the parking map on the lot's pin, and the parking
 * map's legend leads back to the list.
 */
@RunWith(HostRunner.class)
public class ParkingTest {

    @Test
    public void listOpensLotWhoseMapLeadsBackToTheList() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(ParkingListActivity.class, new Intent());
        host.settle(1500);
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // position stays -1 when the lot is missing or the list has no adapter. A later match
        // overwrites an earlier one, so if a name repeats, the last such row is used.
        int position = -1;
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Parking && "Parking Lot A".equals(((Parking) rows.getItem(i)).getName())) position = i;
        }
        // The failure message carries the row count, or null when there is no adapter, to show why
        // the lot was not found.
        assertTrue("rows: " + (rows == null ? null : rows.getCount()), position >= 0);
        // A fresh row view is built from the adapter, so it exists however much of the list has
        // been laid out. The same view is the one passed to performItemClick below.
        View row = rows.getView(position, null, list);
        assertEquals("Parking Lot A", ((TextView) row.findViewById(R.id.parking_list_item_name)).getText().toString());
        list.performItemClick(row, position, rows.getItemId(position));
        ParkingDetailActivity detail = host.waitFor(ParkingDetailActivity.class, 5000);
        host.settle(1500);
        String texts = host.texts();
        // The screen's collected text is used as the failure message, so a miss shows what was
        // actually displayed.
        assertTrue(texts, texts.contains("Parking Lot A") && texts.contains("[web] General parking, opens at 11:00."));

        detail.findViewById(R.id.artist_detail_about_map_container).performClick();
        MapTabActivity map = host.waitFor(MapTabActivity.class, 5000);
        // Polls for up to 20 seconds until three things hold together: the content frame holds the
        // parking map fragment, the right drawer has the list button, and the camera's target
        // latitude is within 1e-4 degrees (about 11 m) of 37.767.
        host.until("the parking map on the lot, with its legend", () -> {
            android.support.v4.app.Fragment shown = map.getSupportFragmentManager().findFragmentById(R.id.content_frame);
            return shown instanceof ProParkingMapFragment && map.getDrawerRight().findViewById(R.id.parking_list_btn) != null
                    && Math.abs(((ProParkingMapFragment) shown).getMap().getCameraPosition().target.latitude - 37.767) < 1e-4;   // Parking Lot A
        }, 20000);
        map.getDrawerRight().findViewById(R.id.parking_list_btn).performClick();
        host.waitFor(ParkingListActivity.class, 5000);
    }
}
