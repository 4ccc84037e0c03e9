/*
 * Holds the geofence rules as GeoNotifications and hands them to GeofenceRequester;
 * GeofenceRemover removes them again through the requester's pending intent. addRule only stores a
 * rule. Registration happens on bind or registerGeofences, and mBound simply records the last bind
 * or unBind call.
 */
package com.bridania.master.proximity.manager.geofence;

import android.content.Context;
import android.location.LocationManager;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Rule;

import java.util.ArrayList;
import java.util.List;

/**
 * Manager for geofence type technology
 * 
 */
public class GeofenceManager {

	private static final String TAG = GeofenceManager.class.getSimpleName();

	private List<GeoNotification> mGeoNotifications;
	private Context mCtx;
	private boolean mBound;
	private GeofenceRemover geofenceRemover;
	private GeofenceRequester geofenceRequester;

	public GeofenceManager(Context applicationCtx) {
		mCtx = applicationCtx;
		mGeoNotifications = new ArrayList<GeoNotification>();
		geofenceRemover = new GeofenceRemover(mCtx);
		geofenceRequester = new GeofenceRequester(mCtx);
		mBound = false;
	}

	public boolean checkAvailability() {
		// Reports availability when either the GPS or the network provider is enabled; a provider
		// whose check throws counts as off.
		LocationManager lm = null;
		boolean gps_enabled = false;
		boolean network_enabled = false;
		if (lm == null) {
			lm = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE);
		}

		try {
			gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
		}
		try {
			network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
		}

		return gps_enabled || network_enabled;
	}

	public static boolean hasManagerEnabled() {
		return PreferencesFactory.getActiveAppPreferences().hasGeofenceFrameworkEnabled();
	}

	public void removeAllRules() {
		Log.d(TAG, "removeAllRules");
		// Removes every geofence tied to the requester's pending intent, then empties the list so
		// a later bind registers nothing until rules are added again.
		geofenceRemover.removeGeofencesByIntent(geofenceRequester.createRequestPendingIntent());
		mGeoNotifications = new ArrayList<GeoNotification>();
	}

	public void addRule(Rule rule) {
		// Non-location fields get fixed values: empty message, zero dates, an Integer.MAX_VALUE
		// display limit, and display on entry, which makes toGeofence use the enter transition.
		GeoNotification geoNotification = new GeoNotification(rule.id, (long)rule.radius, "", 0L, 0L, 0, 1L, Integer.MAX_VALUE, 0, true, rule.latitude, rule.longitude);

		// Duplicates are detected by GeoNotification.equals, so a second rule with the same id is
		// ignored.
		if (!mGeoNotifications.contains(geoNotification)) {
			mGeoNotifications.add(geoNotification);
		}
	}

	public void bind() {
		mBound = true;
		// Submits every rule held right now; rules added later stay unregistered until
		// registerGeofences or another bind.
		geofenceRequester.addGeofences(mGeoNotifications);
	}

	public void registerGeofences() {
		geofenceRequester.addGeofences(mGeoNotifications);
	}

	public void unBind() {
		mBound = false;
		// Clearing the rules here means a later bind has nothing to register until rules are added
		// again.
		removeAllRules();
	}

	public boolean isBound() {
		return mBound;
	}

}
