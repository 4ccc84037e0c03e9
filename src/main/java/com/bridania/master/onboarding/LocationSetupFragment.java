/*
 * An onboarding step for device location. The toggle's checked state mirrors
 * GeofenceManager.locationAvailable and is refreshed on each resume. A tap on the toggle only asks
 * the host to act through onClickUseMyLocation and changes nothing here. Continue first logs
 * whether location was available at that moment, then hands control to the host.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.geofence.GeofenceManager;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.view.FestToggle;

public class LocationSetupFragment extends BaseFragment {

    public interface Callback{
        void onClickUseMyLocation();
        void onClickLocationContinue();
    }

    /**
     * Takes no arguments, so the fragment carries no state of its own beyond its views.
     */
    public static LocationSetupFragment newInstance(){
        return new LocationSetupFragment();
    }

    private Callback mCallback;
    private FestToggle mLocationToggle;
    private TextView mInfoText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_location_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLocationToggle = (FestToggle)view.findViewById(R.id.location_toggle);
        mInfoText = (TextView) view.findViewById(R.id.onboarding_location_info);

        // If the proximity framework is not enabled, the layout's own info text stays.
        if (ProximityManager.hasProximityFrameworkEnabled()) {
            mInfoText.setText(R.string.onboarding_location_details_text_presence);
        }

        // Registers the continue button and the location toggle for onClick.
        registerForClickListener(new int[]{R.id.location_continue_btn, R.id.location_continue_btn, R.id.location_toggle});
    }

    @Override
    public void onResume() {
        super.onResume();

        // onResume always follows onViewCreated, so mLocationToggle is assigned by the time
        // updateToggle runs. It also picks up changes made while the host handled a toggle tap.
        updateToggle();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if(id == R.id.location_toggle){
            // The toggle's state is not flipped here. updateToggle shows the outcome on a later
            // resume or when called from outside.
            mCallback.onClickUseMyLocation();
        } else if(id == R.id.location_continue_btn){
            // Logging comes before the callback, so the event records location availability as it
            // was when the user left this step.
            logToggle();
            mCallback.onClickLocationContinue();
        } else{
            super.onClick(v);
        }
    }

    /**
     * Sends one event with a fixed category and action. Its label is the "one" string when
     * location is available and the "zero" string otherwise.
     */
    private void logToggle(){
        if(GeofenceManager.getGeofenceManager().locationAvailable()){
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_onboarding),
                    getString(R.string.analytics_action_onboarding_location),
                    getString(R.string.analytics_label_onboarding_one));
        } else{
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_onboarding),
                    getString(R.string.analytics_action_onboarding_location),
                    getString(R.string.analytics_label_onboarding_zero));
        }
    }

    /**
     * Public, so code outside the fragment can resync the toggle. It must not run before
     * onViewCreated assigns mLocationToggle.
     */
    public void updateToggle(){
        mLocationToggle.setChecked(GeofenceManager.getGeofenceManager().locationAvailable());
    }
}
