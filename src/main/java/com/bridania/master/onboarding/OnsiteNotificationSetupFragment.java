/*
 * An onboarding step for on-site proximity notifications. Creating the fragment turns the user
 * proximity flag on, and toggle taps flip that flag in ProximityManager. On Next, if the flag is
 * on and Bluetooth is off, a dialog offers to enable Bluetooth. Choosing Enable registers a
 * receiver that initialises ProximityManager once the adapter reports on, and advances the host
 * straight away without waiting. Otherwise ProximityManager is initialised at once when the toggle
 * is checked. Every path of onClickNext ends with ProximityManager.refreshData.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.view.FestToggle;

public class OnsiteNotificationSetupFragment extends BaseFragment {

    public interface Callback {

        void onClickOnsiteNext();
    }

    public static OnsiteNotificationSetupFragment newInstance() {
        return new OnsiteNotificationSetupFragment();
    }

    private Callback mCallback;
    private FestToggle toggle;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // This runs on each creation of the fragment, so the flag is set to true again even if the
        // user had switched it off earlier.
        ProximityManager.setUserEnabledProximity(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.onboarding_onsite_notification_setup_fragment, container, false);

        // A NoSuchFieldError here is printed and swallowed. The layout's default message then
        // stays, and the root view is still returned.
        try {
            TextView messageTv = (TextView) root.findViewById(R.id.notification_message);
            // The festival name from global preferences fills the format argument of the message
            // string.
            messageTv.setText(getString(R.string.onboarding_onsite_notification_details, PreferencesFactory.getGlobalPreferences().getFestivalName()));
        } catch (NoSuchFieldError e) {
            e.printStackTrace();
        }

        return root;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        toggle = (FestToggle) view.findViewById(R.id.onboarding_onsite_notification_toggle);

        registerForClickListener(new int[]{R.id.onboarding_onsite_notification_next_btn, R.id.onboarding_onsite_notification_toggle});
    }

    @Override
    public void onResume() {
        super.onResume();

        refreshToggles();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == R.id.onboarding_onsite_notification_next_btn) {
            onClickNext();
        } else if (id == R.id.onboarding_onsite_notification_toggle) {
            // Flips the stored flag, then syncs the toggle widget to it.
            ProximityManager.setUserEnabledProximity(!ProximityManager.hasUserEnabledProximity());
            refreshToggles();
        } else {
            super.onClick(v);
        }

    }

    private void onClickNext() {

        try {
            // The prompt appears only when the user wants proximity and the adapter is off.
            // Otherwise the flow goes straight to the else branch.
            if (ProximityManager.hasUserEnabledProximity() && !hasBluetoothOn()) {
                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setMessage("To enable on-site messages bluetooth must be enabled.").setTitle("Enable bluetooth?");
                // Cancel only resyncs the toggle. The host is not advanced, so the user stays on
                // this step.
                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        refreshToggles();
                    }
                });
                alert.setPositiveButton("Enable", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        final Activity activity = getActivity();
                        // Registering and unregistering on the application context keeps the
                        // receiver independent of the activity, which the host may replace when it
                        // moves on.
                        final Context appContext = activity.getApplicationContext();

                        BroadcastReceiver waitForBluetooth = new BroadcastReceiver() {
                            @Override
                            public void onReceive(Context context, Intent intent) {
                                // ERROR is the fallback when the extra is missing. It matches
                                // neither branch below, so the receiver keeps waiting.
                                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);

                                // Waits until the adapter reports enabled, and stops waiting if
                                // it falls back to off because enabling failed.
                                if (state == BluetoothAdapter.STATE_ON) {
                                    appContext.unregisterReceiver(this);
                                    Toast.makeText(appContext, "Bluetooth enabled", Toast.LENGTH_SHORT).show();
                                    // Uses the activity captured when Enable was tapped.
                                    ProximityManager.init(activity);
                                } else if (state == BluetoothAdapter.STATE_OFF) {
                                    appContext.unregisterReceiver(this);
                                }
                            }
                        };

                        appContext.registerReceiver(waitForBluetooth, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
                        // enable() returns false when the request cannot start. The receiver is
                        // then removed at once so it is not left registered.
                        if (!BluetoothAdapter.getDefaultAdapter().enable()) {
                            appContext.unregisterReceiver(waitForBluetooth);
                        }

                        dialog.dismiss();

                        // The Handler is created during a dialog click on the UI thread, so the
                        // callback is posted to the same looper and runs after the dismiss.
                        Handler handler = new Handler();
                        // The host moves to the next step while the receiver waits for Bluetooth.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                mCallback.onClickOnsiteNext();
                            }
                        });
                    }
                });

                AlertDialog dialog = alert.create();
                // onClickNext returns while the dialog is still showing, so refreshData below runs
                // before the user chooses.
                dialog.show();
            } else {
                // Reads the widget, which refreshToggles keeps equal to the stored proximity flag.
                if (toggle.isChecked()) {
                    ProximityManager.init(getActivity());
                }
                mCallback.onClickOnsiteNext();
            }
        } catch(Exception e){
            mCallback.onClickOnsiteNext();
            e.printStackTrace();
        }

        // Runs after every branch above, including the dialog and exception paths.
        ProximityManager.refreshData();
    }

    /**
     * If the device has no Bluetooth, getDefaultAdapter returns null. The resulting exception is
     * caught in onClickNext, which still advances the host.
     */
    private boolean hasBluetoothOn() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

        if (adapter.isEnabled()) {
            return true;
        }

        return false;
    }

    private void refreshToggles() {
        toggle.setChecked(ProximityManager.hasUserEnabledProximity());
    }
}
