/*
 * Turns proximity rules into iBeacon regions and monitors them through the shared IBeaconManager,
 * reporting region entry and exit to a ProximityCallback. The regions list is the state the
 * methods share. addRule appends to it, and the list is pushed to the service either right away
 * when already bound or in onIBeaconServiceConnect once the service connects. unBind stops
 * monitoring every listed region before releasing the service. Enter and exit events carry the
 * region's unique id, which is the rule id as text, back to triggerRule. The static checks decide
 * from BLE hardware, API level and a preference whether beacon features are offered at all.
 */
package com.bridania.master.proximity.manager.beacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.RemoteException;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityCallback;
import com.bridania.master.proximity.models.Rule;
import com.radiusnetworks.ibeacon.IBeaconConsumer;
import com.radiusnetworks.ibeacon.IBeaconManager;
import com.radiusnetworks.ibeacon.MonitorNotifier;
import com.radiusnetworks.ibeacon.Region;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for beacon type technology
 *
 */
public class BeaconManager implements IBeaconConsumer {

    private static final String TAG = BeaconManager.class.getSimpleName();

    private IBeaconManager iBeaconManager;
    /**
     * Rules to monitor; kept across bind and unBind so they can be registered again whenever the
     * service connects.
     */
    private List<Region> regions;
    private Context appCtx;
    private ProximityCallback proximityCallback;

    public BeaconManager(Context applicationCtx, ProximityCallback callback) {
        // Only the application context is kept; it is also what getApplicationContext, bindService
        // and unbindService hand to the library.
        this.appCtx = applicationCtx.getApplicationContext();
        this.proximityCallback = callback;

        regions = new ArrayList<Region>();
        iBeaconManager = IBeaconManager.getInstanceForApplication(appCtx);
    }

    public void bind() {
        iBeaconManager.bind(this);
        // Registers nothing unless isBound is already true; otherwise the regions are registered
        // by onIBeaconServiceConnect.
        registerAllRegions();
    }

    public void unBind() {
        // Monitoring is stopped first because unregisterAllRegions acts only while isBound is
        // still true.
        unregisterAllRegions();
        iBeaconManager.unBind(this);
    }

    public boolean isBound() {
        return iBeaconManager.isBound(this);
    }

    public void addRule(Rule rule) {
        // The rule id becomes the region's unique id, e.g. rule 42 gives "42", which the notifier
        // later passes to triggerRule.
        Region region = new Region(String.valueOf(rule.id), rule.uuid, rule.major, rule.minor);
        // A region equal to one already listed is neither added nor registered a second time.
        if (!regions.contains(region)) {
            regions.add(region);

            // While unbound the region is only stored and gets registered when the service
            // connects.
            if (isBound()) {
                try {
                    registerRegion(region);
                } catch (RemoteException e) {
                    Log.e(TAG, "Error registering region");
                    e.printStackTrace();
                }
            }
        }
    }

    public void removeAllRules() {
        // The old regions are unregistered before the list is replaced, since only that list knows
        // what is being monitored.
        unregisterAllRegions();
        regions = new ArrayList<Region>();
    }

    public void registerAllRegions() {
        if (isBound()) {
            try {
                // The try wraps the whole loop, so one RemoteException leaves the remaining
                // regions unregistered.
                for (Region region : regions) {
                    registerRegion(region);
                }
            } catch (RemoteException e) {
                Log.e(TAG, "Error unregistering all regions");
                e.printStackTrace();
            }
        }
    }

    private void unregisterAllRegions() {
        if (isBound()) {
            try {
                for (Region region : regions) {
                    unregisterRegion(region);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                Log.e(TAG, "Error unregistering all regions");
            }
        }
    }

    private void unregisterRegion(Region region) throws RemoteException {
        iBeaconManager.stopMonitoringBeaconsInRegion(region);
    }

    private void registerRegion(Region region) throws RemoteException {
        Log.d(TAG, "registered region: "+outputRegion(region));
        iBeaconManager.startMonitoringBeaconsInRegion(region);
    }

    private String outputRegion(Region region) {
        return "UUID:"+region.getProximityUuid()+" Major:"+region.getMajor()+" Minor:"+region.getMinor();
    }

    /**
     * Returns false when the library call throws.
     */
    public boolean checkAvailability() {
        boolean checkAvailability = false;

        try {
            checkAvailability = iBeaconManager.checkAvailability();
        } catch (Exception ex) { }

        return checkAvailability;
    }


    public static boolean shouldShowUi(Context ctx) {
        // True only with BLE hardware on API 18 or later and the beacon framework enabled in the
        // active preferences.
        return hasBLE(ctx) && hasManagerEnabled();
    }

    private static boolean hasBLE(Context ctx) {
        boolean isAbove17 = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
        boolean hasBleHardware = ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);

        return isAbove17 && hasBleHardware;
    }

    public static boolean hasManagerEnabled() {
        return PreferencesFactory.getActiveAppPreferences().hasBeaconFrameworkEnabled();
    }

    @Override
    public Context getApplicationContext() {
        return appCtx;
    }

    @Override
    public void onIBeaconServiceConnect() {
        // The notifier is installed before any region is registered, so early events already reach
        // the callback.
        iBeaconManager.setMonitorNotifier(new ProximityManagerMonitorNotifier(proximityCallback));

        try {
            for(Region region : regions) {
                Log.d(TAG, "Region:"+region.toString());

                registerRegion(region);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            Log.e(TAG, "Error in onIBeaconServiceConnect");
        }
    }

    @Override
    public boolean bindService(Intent intent, ServiceConnection serviceConnection, int arg) {
        Log.d(TAG, "BeaconManager - bindService");
        return getApplicationContext().bindService(intent, serviceConnection, arg);
    }

    @Override
    public void unbindService(ServiceConnection serviceConnection) {
        Log.d(TAG, "BeaconManager - unbindService");
        getApplicationContext().unbindService(serviceConnection);
    }

    /**
     * Static, so it holds the callback but not the enclosing manager.
     */
    private final static class ProximityManagerMonitorNotifier implements MonitorNotifier {

        private ProximityCallback proximityCallback;

        ProximityManagerMonitorNotifier(ProximityCallback callback) {
            proximityCallback = callback;
        }

        @Override
        public void didEnterRegion(Region region) {
            // Entering reports true and leaving reports false for the same rule id.
            proximityCallback.triggerRule(region.getUniqueId(), true);
        }

        @Override
        public void didExitRegion(Region region) {
            proximityCallback.triggerRule(region.getUniqueId(), false);
        }

        @Override
        public void didDetermineStateForRegion(int state, Region region) {
        }
    }
}
