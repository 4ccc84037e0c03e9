/*
 * A process-wide singleton that turns the device into a Bluetooth LE beacon, with an id built from
 * the logged-in user's numeric id. The constructor registers two beacon layouts with the shared
 * AltBeacon BeaconManager and makes a transmitter, but only on supported devices. startBeacon and
 * stopBeacon first check that Bluetooth is on, that BLE is supported and that a user is logged in.
 * Only then do they advertise or stop. Results arrive through the optional BeaconHandler, and
 * mIsBeaconActive tracks the last known advertising state.
 */
package com.bridania.master.appetize.utils;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.BeaconParser;
import org.altbeacon.beacon.BeaconTransmitter;

public class AppetizeBeaconManager {

    public String BEACON_UUID = "05250916-5C3C-46B8-BC6E-7AB10BAB74B3";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AppetizeBeaconManager mManager = null;

    private boolean mIsBeaconActive = false;
    private BeaconParser mIBeaconParser;
    private BeaconParser mAltBeaconParser;
    private BeaconTransmitter mBeaconTransmitter;
    /**
     * Holds the application context rather than a caller's, so the singleton does not pin an
     * Activity.
     */
    private Context mContext = null;

    /**
     * This constructor leaves mContext null and runs no initialization. getInstance only uses the
     * Context constructor.
     */
    private AppetizeBeaconManager() {

    }

    /**
     * Callbacks for beacon results. A single check can fire onDisabledBluetooth or onFailure
     * before any advertising begins.
     */
    public interface BeaconHandler {

        public void onStartAdvertising();
        public void onStopAdvertising();
        public void onFailure(String errorDescription);
        public void onDisabledBluetooth();
    }

    /**
     * Synchronized so that concurrent first calls build only one instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized AppetizeBeaconManager getInstance(Context c) {

        if (mManager == null) {

            mManager = new AppetizeBeaconManager(c.getApplicationContext());
        }

        return mManager;
    }

    private AppetizeBeaconManager(Context c) {

        mContext = c.getApplicationContext();
        initBeacon();
    }

    /**
     * When the device is not supported, the parsers and transmitter stay null. The start and stop
     * paths reach the transmitter only after isBeaconSupported passes again.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void initBeacon() {

        // A null handler is passed so that no failure callback fires while the singleton is being
        // built.
        if (isBeaconSupported(null)) {

            mIBeaconParser = new BeaconParser().setBeaconLayout("m:2-3=0215,i:4-19,i:20-21,i:22-23,p:24-24");
            mAltBeaconParser = new BeaconParser().setBeaconLayout("m:2-3=beac,i:4-19,i:20-21,i:22-23,p:24-24,d:25-25");
            // Both layouts are added to the shared BeaconManager parser list, but the transmitter
            // encodes beacons with the first layout only.
            BeaconManager.getInstanceForApplication(mContext).getBeaconParsers().add(mIBeaconParser);
            BeaconManager.getInstanceForApplication(mContext).getBeaconParsers().add(mAltBeaconParser);
            mBeaconTransmitter = new BeaconTransmitter(mContext, mIBeaconParser);
            mBeaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_POWER);
            mBeaconTransmitter.setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_BALANCED);
        }
    }

    /**
     * Support needs API level 21 or higher and the BLE system feature. On failure it reports
     * onFailure once to a non-null handler and returns false.
     */
    public boolean isBeaconSupported(final BeaconHandler beaconHandler) {

        boolean isBeaconSupported = true;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ||
                !mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {

            isBeaconSupported = false;
            if (beaconHandler != null) {

                beaconHandler.onFailure("Bluetooth LE not supported by this device's operating system");
            }
        }

        return isBeaconSupported;
    }

    /**
     * API 18 and above get the adapter from BluetoothManager, and older versions use the default
     * adapter. A missing adapter counts as disabled, which fires onDisabledBluetooth.
     */
    public boolean isBluetoothEnabled(final BeaconHandler beaconHandler) {

        boolean isActivated;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            BluetoothManager bluetoothManager
                    = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
            isActivated = bluetoothAdapter != null && bluetoothAdapter.isEnabled();
        } else {

            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            isActivated = mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
        }

        if (!isActivated) {

            if (beaconHandler != null) {

                beaconHandler.onDisabledBluetooth();
            }
        }

        return isActivated;
    }

    /**
     * Clears the active flag at once, without waiting for any callback, and then notifies the
     * handler.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void stopAdvertiseBeacon(final BeaconHandler beaconHandler) {

        mBeaconTransmitter.stopAdvertising();
        mIsBeaconActive = false;

        if (beaconHandler != null) {

            beaconHandler.onStopAdvertising();
        }
    }

    /**
     * Splits the user id into two decimal halves, each shown in hex and padded to four digits. For
     * id 123456, 123456 % 10000 is 3456, which becomes "d80" and then "0x0d80" for id3. 123456 /
     * 10000 is 12, which becomes "c" and then "0x000c" for id2. Hex longer than four digits is
     * kept whole.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startAdvertiseBeacon(final BeaconHandler beaconHandler) {

        User u = new User(mContext);
        // Integer.parseInt throws NumberFormatException if the stored id is not a decimal integer.
        int user_id = Integer.parseInt(u.getId());
        String short1Str = Integer.toHexString(user_id % 10000);
        String short2Str = Integer.toHexString(user_id / 10000);

        if (short1Str.length() < 4) {

            String zeros = "";
            for (int i = 0; i < 4 - short1Str.length(); i++) {

                zeros += "0";
            }

            short1Str = "0x" + zeros + short1Str;
        } else {

            short1Str = "0x" + short1Str;
        }

        if (short2Str.length() < 4) {

            String zeros = "";
            for (int i = 0; i < 4 - short2Str.length(); i++) {

                zeros += "0";
            }

            short2Str = "0x" + zeros + short2Str;
        } else {

            short2Str = "0x" + short2Str;
        }

        Beacon beacon = new Beacon.Builder()
                .setId1(BEACON_UUID)
                .setId2(short2Str)
                .setId3(short1Str)
                .setManufacturer(0x004C)
                .setTxPower(-59)
                .setDataFields(Arrays.asList(new Long[]{0l}))
                .build();

        // Advertising starts asynchronously, so mIsBeaconActive becomes true only when
        // onStartSuccess runs, not when this call returns.
        mBeaconTransmitter.startAdvertising(beacon, new AdvertiseCallback() {
            @Override
            public void onStartSuccess(AdvertiseSettings settingsInEffect) {

                mIsBeaconActive = true;

                if (beaconHandler != null) {

                    beaconHandler.onStartAdvertising();
                }
            }

            @Override
            public void onStartFailure(int errorCode) {

                String errorDescription;

                switch (errorCode) {

                    // An already-started advertisement still counts as active, so the flag is set
                    // true here while every other failure code sets it false.
                    case AdvertiseCallback.ADVERTISE_FAILED_ALREADY_STARTED:
                        errorDescription = "The BLE advertisement was already started.";
                        mIsBeaconActive = true;
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_DATA_TOO_LARGE:
                        errorDescription = "Advertisement data is longer than 31 bytes.";
                        mIsBeaconActive = false;
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_FEATURE_UNSUPPORTED:
                        errorDescription = "BLE feature is not supported on this platform.";
                        mIsBeaconActive = false;
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_INTERNAL_ERROR:
                        errorDescription = "There was internal error during operation.";
                        mIsBeaconActive = false;
                        break;
                    case AdvertiseCallback.ADVERTISE_FAILED_TOO_MANY_ADVERTISERS:
                        errorDescription = "There are too many BLE devices with advertise capability.";
                        mIsBeaconActive = false;
                        break;
                    default:
                        errorDescription = "Uncaught error. Please try again.";
                        mIsBeaconActive = false;
                        break;
                }

                if (beaconHandler != null) {

                    beaconHandler.onFailure(errorDescription);
                }
            }
        });
    }

    /**
     * The && chain short-circuits left to right. For example, with Bluetooth off only
     * onDisabledBluetooth fires, and the support and login checks never run.
     */
    public void stopBeacon(final BeaconHandler beaconHandler) {

        if (isBluetoothEnabled(beaconHandler) && isBeaconSupported(beaconHandler) && User.isUserLogged(mContext)) {

            stopAdvertiseBeacon(beaconHandler);
        }
    }

    /**
     * Applies the same three checks as stopBeacon. The handler learns the result later through the
     * advertise callback.
     */
    public void startBeacon(final BeaconHandler beaconHandler) {

        if (isBluetoothEnabled(beaconHandler) && isBeaconSupported(beaconHandler) && User.isUserLogged(mContext)) {

            startAdvertiseBeacon(beaconHandler);
        }
    }

    /**
     * Reflects the last start result or stop call, not a live query of the transmitter.
     */
    public boolean isActingLikeABeacon() {

        return mIsBeaconActive;
    }
}
