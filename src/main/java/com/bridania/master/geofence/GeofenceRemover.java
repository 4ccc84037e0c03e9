/*
 * Holds the intent to remove until a lazily built GoogleApiClient is connected, then hands it to
 * the GeofencingApi. removeGeofencesByIntent sends at once when connected and otherwise starts
 * connect, leaving onConnected to send. mPendingIntent is shared between these paths and is only
 * touched in synchronized methods.
 */
package com.bridania.master.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

/**
 * Unregisters every geofence registered with a given PendingIntent (see
 * GeofenceRequester.createRequestPendingIntent).
 */
public class GeofenceRemover implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GeofenceRemover.class.getSimpleName();

    private final Context mContext;
    private GoogleApiClient mClient;
    private PendingIntent mPendingIntent;

    public GeofenceRemover(Context context) {
        // The application context is kept because the client outlives the caller.
        mContext = context.getApplicationContext();
    }

    public synchronized void removeGeofencesByIntent(PendingIntent requestIntent) {
        // Replaces any intent still waiting, so two calls before connecting remove only the second
        // intent's geofences.
        mPendingIntent = requestIntent;

        if (mClient == null) {
            mClient = new GoogleApiClient.Builder(mContext)
                    .addApi(LocationServices.API)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .build();
        }

        if (mClient.isConnected()) {
            sendPending();
        } else {
            mClient.connect();
        }
    }

    private synchronized void sendPending() {
        if (mPendingIntent != null) {
            LocationServices.GeofencingApi.removeGeofences(mClient, mPendingIntent);
            // Cleared after sending, so a later onConnected after a reconnect sends nothing again.
            mPendingIntent = null;
        }
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        sendPending();
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d(TAG, "Connection suspended: " + cause);
    }

    @Override
    public synchronized void onConnectionFailed(ConnectionResult result) {
        Log.e(TAG, "Geofences not removed, connection failed: " + result);
        // The request is dropped rather than retried; a later removeGeofencesByIntent calls
        // connect again because the client is still not connected.
        mPendingIntent = null;
    }
}
