/*
 * Receives each LE scan result and a signal when a scan cycle ends.
 */
package org.altbeacon.beacon.service;

import android.bluetooth.BluetoothDevice;

public interface CycledLeScanCallback {
    void onCycleEnd();

    void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
