/*
 * Onboarding step where the user opts in to proximity features. These count as on only when the
 * device's Bluetooth adapter is enabled and the proximity flag is set. The toggle shows that
 * combined state and is refreshed on resume and after each change. Turning it on while Bluetooth
 * is off opens a dialog that can send the user to the system Bluetooth settings. Next settles the
 * flag, refreshes the proximity managers, logs the result and notifies the host activity through
 * Callback.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.view.FestToggle;

public class BluetoothSetupFragment extends BaseFragment {

    private FestToggle mBluetoothToggle;
    private Callback mCallback;
    /**
     * Set when the dialog sends the user to Bluetooth settings; onResume reads it and clears it.
     */
    private boolean mOpenedBluetoothSettings;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Callback is obtained from the host activity at attach time.
        mCallback = castActivity(BluetoothSetupFragment.Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_bluetooth_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mBluetoothToggle  = (FestToggle) view.findViewById(R.id.bluetooth_status_btn);
        // Clicks on the toggle, Next and Skip all arrive in onClick below.
        registerForClickListener(new int[]{R.id.bluetooth_status_btn, R.id.bluetooth_next_btn, R.id.bluetooth_skip_btn});
    }

    @Override
    public void onResume() {
        super.onResume();
        // The opt-in is confirmed only if Bluetooth is on after returning from settings. Because
        // the flag is cleared on every resume, a later resume with no settings trip changes
        // nothing.
        if(mOpenedBluetoothSettings && hasBluetoothOn()) {
            ProximityManager.setUserEnabledProximity(true);
        }
        mOpenedBluetoothSettings = false;
        updateToggle();
    }

    private boolean hasBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A device with no Bluetooth has no default adapter, which counts as off.
        return adapter != null && adapter.isEnabled();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.bluetooth_status_btn) {

            // Tapping while opted in turns proximity off, whatever the Bluetooth state.
            if (ProximityManager.hasUserEnabledProximity()) {
                ProximityManager.setUserEnabledProximity(false);
                updateToggle();
            } else {

                boolean isBluetoothOn = hasBluetoothOn();

                if (isBluetoothOn) {
                    ProximityManager.setUserEnabledProximity(true);
                    updateToggle();
                } else if (isBluetoothOn) {
                    ProximityManager.setUserEnabledProximity(true);
                    updateToggle();
                } else {

                    // Bluetooth is off: ask the user to turn it on in the system settings
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("To enable on-site messages bluetooth must be enabled.").setTitle("Enable bluetooth?");

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Cancel keeps the user opted out and redraws the toggle to the
                            // combined state.
                            ProximityManager.setUserEnabledProximity(false);
                            updateToggle();
                        }
                    });

                    builder.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The flag is set before leaving. If Bluetooth is still off on return,
                            // the toggle shows off, and Next then clears the flag.
                            ProximityManager.setUserEnabledProximity(true);
                            mOpenedBluetoothSettings = true;
                            Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                            startActivity(intent);
                        }
                    });

                    AlertDialog dialog = builder.create();
                    dialog.show();

                }
            }

        } else if (id == R.id.bluetooth_next_btn) {
            // The managers are refreshed either way. The else branch first clears the flag, so an
            // opt-in made while Bluetooth stayed off does not persist.
            if (hasBluetoothOn() && ProximityManager.hasUserEnabledProximity()) {
                ProximityManager.updateManagers();
            } else {
                ProximityManager.setUserEnabledProximity(false);
                ProximityManager.updateManagers();
            }
            // Logged after the flag is settled, so the label matches the final combined state.
            logToggle();
            mCallback.onClickBluetoothNext();
        } else if (id == R.id.bluetooth_skip_btn) {
            // Skip leaves the flag and the managers untouched.
            mCallback.onClickBluetoothSkip();
        }else {
            super.onClick(v);
        }
    }

    private void logToggle() {
        if (hasBluetoothOn() && ProximityManager.hasUserEnabledProximity()) {
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_onboarding),
                    getString(R.string.analytics_action_onboarding_bluetooth),
                    getString(R.string.analytics_label_onboarding_one));
        } else {
            AnalyticsManagerVersion4.trackEvent(getActivity(),
                    getString(R.string.analytics_category_onboarding),
                    getString(R.string.analytics_action_onboarding_bluetooth),
                    getString(R.string.analytics_label_onboarding_zero));
        }
    }

    public void updateToggle() {
        // Checked only when Bluetooth is on and the user has opted in.
        mBluetoothToggle.setChecked(hasBluetoothOn() && ProximityManager.hasUserEnabledProximity());
    }

    public interface Callback {
        void onClickBluetoothNext();
        void onClickBluetoothSkip();
    }
}
