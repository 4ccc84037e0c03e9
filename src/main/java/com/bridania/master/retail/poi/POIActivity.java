/*
 * Hosts a POIFragment with the drawer disabled. The "poi_list_id" long array from the intent is
 * copied into a new bundle, which is handed to the fragment when it is first created.
 */
package com.bridania.master.retail.poi;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class POIActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        // The fragment is created only on first launch, because the fragment manager restores it
        // after recreation.
        if (savedInstanceState == null) {
            long[] poiIds = getIntent().getExtras().getLongArray("poi_list_id");

            final Bundle poiFragmentBundle = new Bundle();
            poiFragmentBundle.putLongArray("poi_list_id", poiIds);

            final FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, POIFragment.class.getName(), poiFragmentBundle));
            ft.commit();
        }
    }
}
