/*
 * Hosts the parking detail screen. It reads the ModelId extra, loads that parking model and hands
 * it to ParkingDetailFragment. It then answers the fragment's callbacks by opening the map tab
 * activity or a review dialog.
 */
package com.bridania.master.map.pro.parking.detail;

import android.content.Intent;

import com.bridania.master.map.MapTabActivity;
import com.bridania.master.model.Parking;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.profile.ProfileActivity;
import com.bridania.master.profile.ProfileFragment;
import com.bridania.master.retail.poi.ReviewPOIDialogFragment;
import com.bridania.master.util.BundleChecker;
import com.crashlytics.android.Crashlytics;

public class ParkingDetailActivity extends ProfileActivity implements ParkingDetailFragment.Callback {
    @Override
    public ProfileFragment createProfileFragment() {
        // The same ModelId extra is read again in onClickMapLayout, so the intent must carry it
        // for both uses.
        long openParkingId = BundleChecker.getExtraOrThrow("ModelId", Long.class, getIntent().getExtras());
        Crashlytics.log("ParkingId: "+openParkingId);

        Parking parking;
        // If loading the model fails in any way, the stack trace is printed and null is returned
        // in place of a fragment.
        try {
            parking = (Parking) ModelCore.getCore().requestModel(Model.ModelType.PARKING, openParkingId);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return ParkingDetailFragment.newInstance(parking);
    }

    @Override
    public void onClickMap() {
        Intent intent = new Intent(this, MapTabActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickMapLayout(double lat, double lon) {
        Intent intent = new Intent(this, MapTabActivity.class);
        // The lot is identified to the map by forwarding this activity's own ModelId extra.
        // initial_tab is set to propark alongside it.
        intent.putExtra("ModelId", BundleChecker.getExtraOrThrow("ModelId", Long.class, getIntent().getExtras()));
        intent.putExtra("initial_tab", "propark");
        startActivity(intent);
    }

    @Override
    public void onClickWriteReview(long id) {
        // The dialog receives the id supplied by the fragment and an empty string as its second
        // argument.
        ReviewPOIDialogFragment fragment = ReviewPOIDialogFragment.newInstance(id, "");
        fragment.show(getSupportFragmentManager(), null);
    }
}
