/*
 * Shows the logged-in screen with a logout control and, while the screen is in the foreground,
 * asks the shared AppetizeBeaconManager to advertise as a beacon when it reports support.
 * Advertising is started in onViewCreated, started again in onResume only if the manager is not
 * already acting as a beacon, and stopped in onPause and on logout. Logout signs out the current
 * user, stops the beacon and then passes control to the host activity through Callback, which
 * onAttach obtains with castActivity.
 */
package com.bridania.master.appetize.login;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.appetize.utils.AppetizeBeaconManager;
import com.bridania.master.appetize.utils.User;

public class AppetizeLoggedInFragment extends BaseAppetizeFragment {

    private final static String TAG = AppetizeLoggedInFragment.class.getSimpleName();
    private TextView logout;
    private Callback mCallback;
    /**
     * Built once in onViewCreated; the same instance is passed to every support check, start and
     * stop call below.
     */
    private AppetizeBeaconManager.BeaconHandler handler;

    public interface Callback {
        void onClickLogout();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement Callback, since onClickLogout calls it without a null
        // check.
        mCallback = castActivity(Callback.class);
    }

    public static AppetizeLoggedInFragment newInstance() {
        return new AppetizeLoggedInFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appetize_logged_in, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        logout = (TextView) view.findViewById(R.id.appetize_logged_in_logout);
        logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickLogout();
            }
        });

        // Only onStartAdvertising does anything, and it only logs; stop, failure and Bluetooth-off
        // notifications are ignored.
        handler = new AppetizeBeaconManager.BeaconHandler() {

            @Override
            public void onStartAdvertising() {
                Log.d(TAG, "onStartAdvertising Called");
            }

            @Override
            public void onStopAdvertising() {
            }

            @Override
            public void onFailure(String message) {
            }

            @Override
            public void onDisabledBluetooth() {

            }

        };

        if(AppetizeBeaconManager.getInstance(getActivity()).isBeaconSupported(handler)) {
            Log.d(TAG, "Beacons are supported");
            AppetizeBeaconManager.getInstance(getActivity()).startBeacon(handler);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Advertising starts again only when the manager reports it is not already acting as a
        // beacon, which covers coming back after onPause stopped it without starting twice.
        if(handler != null && !AppetizeBeaconManager.getInstance(getActivity()).isActingLikeABeacon()
                && AppetizeBeaconManager.getInstance(getActivity()).isBeaconSupported(handler)) {
            AppetizeBeaconManager.getInstance(getActivity()).startBeacon(handler);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops advertising whenever the fragment leaves the foreground; onResume starts it again.
        AppetizeBeaconManager.getInstance(getActivity()).stopBeacon(handler);
    }

    public void onClickLogout() {
        // Sign-out is requested and the beacon stopped before the host is notified, so the host's
        // handling runs last.
        User.signoutCurrentUser(getActivity());
        AppetizeBeaconManager.getInstance(getActivity()).stopBeacon(handler);
        mCallback.onClickLogout();
    }
}
