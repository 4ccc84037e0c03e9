package com.bridania.master.geofence;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Geofence notifications for test mode (AP_GEOFENCE_TEST_MODE), around the festival grounds.
 * The GeoNotifications table keeps no position, so positions are looked up here by id.
 */
public class TestData {

    private static final double GROUNDS_LAT = 37.7694;
    private static final double GROUNDS_LON = -122.4862;
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Valid from a day ago until a week from now, with their display counts reset.
     */
    public static List<GeoNotification> getGeoNotifications() {
        long now = System.currentTimeMillis();
        long start = now - DAY_MILLIS;
        long end = now + 7 * DAY_MILLIS;

        List<GeoNotification> list = new ArrayList<GeoNotification>();
        list.add(new GeoNotification(9001L, 300L, "Welcome to the festival grounds!", start, end, 0, 0L, 1, 0, true,
                GROUNDS_LAT, GROUNDS_LON));
        list.add(new GeoNotification(9002L, 100L, "The main stage is just ahead.", start, end, 0, 0L, 3, 0, true,
                GROUNDS_LAT + 0.0016, GROUNDS_LON + 0.0010));
        list.add(new GeoNotification(9003L, 500L, "Thanks for coming, see you next year!", start, end, 0, 0L, 1, 0, false,
                GROUNDS_LAT, GROUNDS_LON));
        return list;
    }

    /**
     * The position of the test notification with the same id; otherwise the notification's own.
     */
    public static LatLng getLatLngForGeoNotification(GeoNotification geoNotification) {
        for (GeoNotification testNotification : getGeoNotifications()) {
            if (testNotification.mId == geoNotification.mId) {
                return new LatLng(testNotification.mLat, testNotification.mLon);
            }
        }
        return new LatLng(geoNotification.mLat, geoNotification.mLon);
    }
}
