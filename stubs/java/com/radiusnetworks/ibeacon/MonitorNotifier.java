// Stand-in for com.radiusnetworks.ibeacon.MonitorNotifier (Radius Networks iBeacon library, not
// served): receives region entry and exit events.
package com.radiusnetworks.ibeacon;

public interface MonitorNotifier {

    int INSIDE = 1;
    int OUTSIDE = 0;

    void didEnterRegion(Region region);

    void didExitRegion(Region region);

    void didDetermineStateForRegion(int state, Region region);
}
