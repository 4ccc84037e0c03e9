/*
 * Process-wide singleton that registers GeoNotifications as Play services geofences. init must run
 * before getGeofenceManager, and later init calls keep the first Context. updateGeoFences works on
 * a background AsyncTask: it can remove existing geofences, seeds test rows in test mode, reloads
 * every stored notification and registers those that pass shouldRegicterGeofence.
 * mGeoNotifications caches what has been registered; that task fills it and removeGeoNotifications
 * prunes it.
 */
package com.bridania.master.geofence;

import android.content.Context;
import android.location.LocationManager;
import android.os.AsyncTask;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.google.android.gms.location.Geofence;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GeofenceManager {

    private static GeofenceManager geofenceManager;

    /**
     * Read once from preferences at construction; changing the setting later does not affect this
     * instance.
     */
    private boolean mLoadTestData;
    private List<GeoNotification> mGeoNotifications;
    private Context mCtx;
    private GeofenceRemover geofenceRemover;
    private GeofenceRequester geofenceRequester;

    public static GeofenceManager getGeofenceManager() {
        if(geofenceManager == null) {
            throw new IllegalStateException("You must call GeofenceManager.init() before accessing getGeofenceManager()");
        }
        return geofenceManager;
    }

    public static void init(Context ctx) {
        if (geofenceManager == null) {
            geofenceManager = new GeofenceManager(ctx);
        }
    }

    private GeofenceManager(Context ctx) {
        mCtx = ctx;
        mLoadTestData = PreferencesFactory.getActiveAppPreferences().inGeofenceTestMode();
        mGeoNotifications = new ArrayList<>();
        geofenceRemover = new GeofenceRemover(mCtx);
        geofenceRequester = new GeofenceRequester(mCtx);
    }

    public boolean hasTestDataLoaded() {
        return mLoadTestData;
    }
    
    /**
     * launchingId, if given, is a notification id left out of this pass; removeExisting first
     * clears both the registered geofences and the cache, so every valid row is registered again.
     */
    public void updateGeoFences(final String launchingId, final boolean removeExisting) {
        Utils.executeSafely(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {

                if (removeExisting) {
                    // The requester's PendingIntent identifies the geofences to remove.
                    geofenceRemover.removeGeofencesByIntent(geofenceRequester.createRequestPendingIntent());
                    mGeoNotifications = new ArrayList<GeoNotification>();	
                }

                if (mLoadTestData) {
                    // Test rows are upserted before the read below so that it includes them.
                    loadTestData();
                }

                final List<GeoNotification> geoNotifications = GeoNotification.LOADER.getAllGeoNotification();

                final List<Geofence> googleGeofences = new ArrayList<Geofence>(geoNotifications != null ? geoNotifications.size() : 0);
                for (GeoNotification geoNotification : geoNotifications) {
                    if(shouldRegicterGeofence(launchingId, geoNotification)) {
                        // valid rule
                        mGeoNotifications.add(geoNotification);
                        googleGeofences.add(geoNotification.toGeofence());
                    }
                }

                // Skips the request when nothing new qualifies.
                if (googleGeofences != null && googleGeofences.size() > 0) {
                    geofenceRequester.addGeofences(googleGeofences);
                }

                return null;
            }
        });
    }

    /**
     * Drops cached notifications whose ids appear in the list, so a later updateGeoFences can
     * register them again.
     */
    public void removeGeoNotifications(List<String> ids) {
        // ids are geofence request ids, i.e. the notification id as a string
        for (Iterator<GeoNotification> it = this.mGeoNotifications.iterator(); it.hasNext(); ) {
            if (ids.contains(String.valueOf(it.next().mId))) {
                it.remove();
            }
        }
    }

    private void loadTestData() {
        List<GeoNotification> geoNotifications = TestData.getGeoNotifications();
        for (GeoNotification geoNotification : geoNotifications) {
            geoNotification.pushToDB();
        }
    }

    /**
     * A notification qualifies only if no equal id is cached, its id differs from launchingId, and
     * isValid holds; for example launchingId "42" excludes notification 42 even when it is valid.
     */
    private boolean shouldRegicterGeofence(String launchingId, GeoNotification geoNotification) {
        if(!mGeoNotifications.contains(geoNotification)
                && (launchingId == null ||
                    !String.valueOf(geoNotification.mId).equals(launchingId))) {
            return geoNotification.isValid();
        }
        return false;
    }

	/**
	 * True if either the GPS or the network provider is enabled; an exception from either check
	 * counts as that provider being disabled.
	 */
	public boolean locationAvailable() {
        LocationManager lm = null;
        boolean gps_enabled = false;
        boolean network_enabled = false;
        if (lm == null) {
        	lm = (LocationManager) mCtx.getSystemService(Context.LOCATION_SERVICE);
        }
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {}
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {}

        if (gps_enabled || network_enabled) {
        	return true;
        } else {
        	return false;
        }
        

	}
}
