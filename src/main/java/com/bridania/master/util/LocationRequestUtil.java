/*
 * Connects a Google Play services client with the location API and reports the outcome through a
 * LocationRequestCallback. Each call builds a new client, stores it as the shared mGoogleApiClient
 * and connects it. By default the client is disconnected right after onConnected or
 * onConnectionFailed returns.
 */
package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationRequestUtil {

	/**
	 * One shared client. Each request replaces it; each request's callbacks use the client that
	 * request built.
	 */
	private static GoogleApiClient mGoogleApiClient;
	
	public static void requestLocationClient(final LocationRequestCallback callback) {
		requestLocationClient(callback, true);
	}
	
	public static void requestLocationClient(final LocationRequestCallback callback, final boolean autoDisconnect) {
		// The callbacks are created before build() returns, so they read their client from this
		// one-slot array, which is filled in before connect; a later request that replaces
		// mGoogleApiClient therefore cannot redirect them.
		final GoogleApiClient[] client = new GoogleApiClient[1];
		mGoogleApiClient = new GoogleApiClient.Builder(ContextHelper.getApplicationContext())
	        .addApi(LocationServices.API)
	        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				
				@Override
				public void onConnected(Bundle bundle) {
					callback.onConnected(bundle, client[0]);
					
					if(autoDisconnect)
						disconnectClient(client[0]);
				}
				
				@Override
				public void onConnectionSuspended(int cause) {
					// No automatic disconnect here, since the client tries to restore a suspended
					// connection by itself.
					callback.onDisconnected();
				}
			})
	        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					callback.onConnectionFailed(connectionResult);
					
					if(autoDisconnect)
						disconnectClient(client[0]);
				}
			})
	        .build();
		
		client[0] = mGoogleApiClient;
		mGoogleApiClient.connect();
	}
	
	/**
	 * Disconnects only the most recently requested client.
	 */
	public static void disconnectClient() {
		disconnectClient(mGoogleApiClient);
	}
	
	private static void disconnectClient(GoogleApiClient client) {
		if(client.isConnected())
			client.disconnect();
	}
	
	public interface LocationRequestCallback {
		public void onConnected(Bundle bundle, GoogleApiClient data);
		public void onConnectionFailed(ConnectionResult connectionResult);
		public void onDisconnected();
	}
	
}
