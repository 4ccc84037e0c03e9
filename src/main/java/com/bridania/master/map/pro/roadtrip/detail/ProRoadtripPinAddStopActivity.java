/*
 * Hosts the add-stop form. createIntent packs the given types into an array extra. onCreate places
 * a ProRoadtripPinAddStopFragment in the content frame and gives it the intent's extras as
 * arguments. The fragment's cancel callback closes the screen.
 */
package com.bridania.master.map.pro.roadtrip.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.pro.roadtrip.detail.ProRoadtripPinRequester.RoadtripType;
import com.bridania.master.util.BundleChecker;

import java.util.List;

public class ProRoadtripPinAddStopActivity extends BaseActivity implements ProRoadtripPinAddStopFragment.Callback
{
    /**
     * Key shared with ProRoadtripPinAddStopFragment, which reads the array back from its
     * arguments.
     */
    public static String INTENT_ROADTRIP_TYPES = "roadtrip_types";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getIntent().getExtras();

        BundleChecker.getExtraOrThrow(INTENT_ROADTRIP_TYPES, RoadtripType[].class, bundle);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace keeps a single form in content_frame even when onCreate runs again after the
        // activity is recreated.
        ft.replace(R.id.content_frame,
                Fragment.instantiate(this, ProRoadtripPinAddStopFragment.class.getName(), bundle)
        );
        ft.commit();
    }

    @Override
    public void onClickCancel() {
        finish();
    }

    public static Intent createIntent(Context context, List<RoadtripType> types) {
        Intent intent = new Intent(context, ProRoadtripPinAddStopActivity.class);
        intent.putExtra(
            INTENT_ROADTRIP_TYPES,
            types.toArray(new RoadtripType[types.size()])
        );
        return intent;
    }
}
