package com.bridania.master.geofence;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers geofences with Play services location. Transitions are delivered as a broadcast with
 * ACTION_GEOFENCE_TRANSITION (or the action given) through createRequestPendingIntent().
 */
public class GeofenceRequester implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    private static final String TAG = GeofenceRequester.class.getSimpleName();

    public static final String ACTION_GEOFENCE_TRANSITION = "com.bridania.master.geofence.ACTION_GEOFENCE_TRANSITION";

    private final Context mContext;
    private final String mAction;
    private GoogleApiClient mClient;
    private List<Geofence> mPendingGeofences = new ArrayList<Geofence>();

    public GeofenceRequester(Context context) {
        this(context, ACTION_GEOFENCE_TRANSITION);
    }

    /**
     * transitionAction names the broadcast that transitions of these geofences are sent as.
     */
    public GeofenceRequester(Context context, String transitionAction) {
        mContext = context.getApplicationContext();
        mAction = transitionAction;
    }

    /**
     * The same intent is returned on every call, so it can also be used to remove what was
     * registered with it.
     */
    public PendingIntent createRequestPendingIntent() {
        Intent intent = new Intent(mAction).setPackage(mContext.getPackageName());
        return PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Registers the geofences once the client is connected. Geofences with a request id already
     * registered replace the old ones.
     */
    public synchronized void addGeofences(List<Geofence> geofences) {
        mPendingGeofences.addAll(geofences);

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
        if (!mPendingGeofences.isEmpty()) {
            LocationServices.GeofencingApi.addGeofences(mClient, new ArrayList<Geofence>(mPendingGeofences), createRequestPendingIntent());
            mPendingGeofences.clear();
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
        Log.e(TAG, "Geofences not registered, connection failed: " + result);
        mPendingGeofences.clear();
    }
}
