// Stand-in for com.radiusnetworks.ibeacon.IBeaconManager (Radius Networks iBeacon library, not
// served). It keeps the bound consumers, the monitor notifier and the monitored regions. There is
// no Bluetooth LE scanning here: the scan service is replaced by reportIBeacon, which the host
// (a test or a driver) calls when a beacon comes into or goes out of range.
package com.radiusnetworks.ibeacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IBeaconManager {

    private static IBeaconManager sInstance;

    private final Context mContext;
    private final Set<IBeaconConsumer> mConsumers = new HashSet<IBeaconConsumer>();
    private final List<Region> mMonitoredRegions = new ArrayList<Region>();
    private final Set<Region> mRegionsInside = new HashSet<Region>();
    private MonitorNotifier mMonitorNotifier;

    private IBeaconManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized IBeaconManager getInstanceForApplication(Context context) {
        if (sInstance == null) {
            sInstance = new IBeaconManager(context);
        }
        return sInstance;
    }

    /**
     * Like the real library, the consumer hears of the connection later (here: on the main
     * thread's next turn), since there is no scan service to bind to.
     */
    public void bind(final IBeaconConsumer consumer) {
        synchronized (mConsumers) {
            if (!mConsumers.add(consumer)) {
                return;
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isBound(consumer)) {
                    consumer.onIBeaconServiceConnect();
                }
            }
        });
    }

    public void unBind(IBeaconConsumer consumer) {
        synchronized (mConsumers) {
            mConsumers.remove(consumer);
        }
    }

    public boolean isBound(IBeaconConsumer consumer) {
        synchronized (mConsumers) {
            return mConsumers.contains(consumer);
        }
    }

    /** Throws when the device has no Bluetooth LE; otherwise tells if Bluetooth is switched on. */
    public boolean checkAvailability() {
        if (!mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            throw new RuntimeException("Bluetooth LE not supported by this device");
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public void setMonitorNotifier(MonitorNotifier notifier) {
        mMonitorNotifier = notifier;
    }

    public synchronized void startMonitoringBeaconsInRegion(Region region) throws RemoteException {
        if (!mMonitoredRegions.contains(region)) {
            mMonitoredRegions.add(region);
        }
    }

    public synchronized void stopMonitoringBeaconsInRegion(Region region) throws RemoteException {
        mMonitoredRegions.remove(region);
        mRegionsInside.remove(region);
    }

    public synchronized List<Region> getMonitoredRegions() {
        return new ArrayList<Region>(mMonitoredRegions);
    }

    /**
     * Stands in for the BLE scan service: the host reports that a beacon came into range
     * (inRange true) or went out of range. Every monitored region the beacon belongs to whose
     * state changes is reported to the MonitorNotifier, on the calling thread. Returns how many
     * regions changed state.
     */
    public int reportIBeacon(String proximityUuid, int major, int minor, boolean inRange) {
        List<Region> changed = new ArrayList<Region>();
        synchronized (this) {
            for (Region region : mMonitoredRegions) {
                if (region.matchesIBeacon(proximityUuid, major, minor)
                        && (inRange ? mRegionsInside.add(region) : mRegionsInside.remove(region))) {
                    changed.add(region);
                }
            }
        }
        MonitorNotifier notifier = mMonitorNotifier;
        if (notifier != null) {
            for (Region region : changed) {
                if (inRange) {
                    notifier.didEnterRegion(region);
                } else {
                    notifier.didExitRegion(region);
                }
                notifier.didDetermineStateForRegion(inRange ? MonitorNotifier.INSIDE : MonitorNotifier.OUTSIDE, region);
            }
        }
        return changed.size();
    }
}
