package com.bridania.master.map.pro.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * J13: the parking list shows the festival's parking lots, a lot opens its detail, and the parking
 * map (in the map screen's pro map place) leads to the list from its legend.
 */
@RunWith(HostRunner.class)
public class ParkingTest {

    @Test
    public void listOpensLotAndParkingMapLeadsToList() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(ParkingListActivity.class, new Intent());
        host.settle(1500);
        ListView list = (ListView) host.top().findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        int position = -1;
        for (int i = 0; rows != null && i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Parking && "Parking Lot A".equals(((Parking) rows.getItem(i)).getName())) position = i;
        }
        assertTrue("rows: " + (rows == null ? null : rows.getCount()), position >= 0);
        View row = rows.getView(position, null, list);
        assertEquals("Parking Lot A", ((TextView) row.findViewById(R.id.parking_list_item_name)).getText().toString());
        list.performItemClick(row, position, rows.getItemId(position));
        ParkingDetailActivity detail = host.waitFor(ParkingDetailActivity.class, 5000);
        host.settle(1500);
        assertTrue(texts(detail.getWindow().getDecorView(), new ArrayList<String>()).contains("Parking Lot A"));

        // As the menu opens the map: with no initial tab, the pro map is shown.
        host.start(MapTabActivity.class, new Intent().putExtra("StartingActivityTag-RandomGibberish-764572", "ParkingDetailActivity"));
        MapTabActivity map = (MapTabActivity) host.top();
        for (int i = 0; i < 50 && map.getSupportFragmentManager().findFragmentById(R.id.content_frame) == null; i++) host.settle(200);

        // The parking map, in the pro map's place, offers the list from its legend.
        Bundle args = new Bundle(map.getIntent().getExtras());
        args.putLong("map_configuration", 1L);
        args.putBoolean("single_map", true);
        ProParkingMapFragment fragment = new ProParkingMapFragment();
        fragment.setArguments(args);
        map.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment).commit();
        host.settle(2000);
        map.getDrawerRight().findViewById(R.id.parking_list_btn).performClick();
        host.waitFor(ParkingListActivity.class, 5000);
    }

    private static List<String> texts(View v, List<String> out) {
        if (v instanceof TextView) out.add(String.valueOf(((TextView) v).getText()).trim());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }
}
