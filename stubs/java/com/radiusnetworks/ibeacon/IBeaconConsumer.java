// Stand-in for com.radiusnetworks.ibeacon.IBeaconConsumer (Radius Networks iBeacon library, not
// served): the object that binds to IBeaconManager and hears when its service is connected.
package com.radiusnetworks.ibeacon;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;

public interface IBeaconConsumer {

    void onIBeaconServiceConnect();

    Context getApplicationContext();

    boolean bindService(Intent intent, ServiceConnection connection, int mode);

    void unbindService(ServiceConnection connection);
}
