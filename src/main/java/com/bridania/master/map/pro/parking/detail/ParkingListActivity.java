/*
 * Hosts the parking list with all drawers disabled. When the list asks for traffic or weather, it
 * opens the matching web page in WebActivity.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.web.WebActivity;

public class ParkingListActivity extends BaseActivity implements ParkingListFragment.Callback {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        setTitle(R.string.map_parking_tag);


        // Adds the list fragment only on a fresh start. After recreation, the fragment manager
        // restores the fragment that was already added.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, ParkingListFragment.class.getName()));
            ft.commit();
        }
    }



    @Override
    public void onClickTraffic() {

        // WebActivity receives the page address in the webview_url extra.
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", "http://shortlink.example/rhtraff");
        startActivity(i);
    }

    @Override
    public void onClickWeather() {
        Intent i = new Intent(this, WebActivity.class);
        i.putExtra("webview_url", "http://shortlink.example/rhweath");
        startActivity(i);
    }
}
