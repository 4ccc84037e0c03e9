package com.bridania.master.util;

import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

public class LocationRequestUtil {

	/**
	 * One shared client. Each request replaces it, and onConnected passes whatever the field holds
	 * at callback time.
	 */
	private static GoogleApiClient mGoogleApiClient;
	
	public static void requestLocationClient(final LocationRequestCallback callback) {
		requestLocationClient(callback, true);
	}
	
	/**
	 * With autoDisconnect, the client disconnects as soon as the callback returns, so the callback
	 * must finish its location work inside onConnected.
	 */
	public static void requestLocationClient(final LocationRequestCallback callback, final boolean autoDisconnect) {
		mGoogleApiClient = new GoogleApiClient.Builder(ContextHelper.getApplicationContext())
	        .addApi(LocationServices.API)
	        .addConnectionCallbacks(new GoogleApiClient.ConnectionCallbacks() {
				
				@Override
				public void onConnected(Bundle bundle) {
					callback.onConnected(bundle, mGoogleApiClient);
					
					if(autoDisconnect)
						disconnectClient();
				}
				
				@Override
				public void onConnectionSuspended(int cause) {
					// A suspension is reported as onDisconnected and never auto-disconnects.
					callback.onDisconnected();
				}
			})
	        .addOnConnectionFailedListener(new GoogleApiClient.OnConnectionFailedListener() {
				
				@Override
				public void onConnectionFailed(ConnectionResult connectionResult) {
					callback.onConnectionFailed(connectionResult);
					
					if(autoDisconnect)
						disconnectClient();
				}
			})
	        .build();
		
		mGoogleApiClient.connect();
	}
	
	/**
	 * Throws NullPointerException unless requestLocationClient has run at least once.
	 */
	public static void disconnectClient() {
		if(mGoogleApiClient.isConnected())
			mGoogleApiClient.disconnect();
	}
	
	public interface LocationRequestCallback {
		public void onConnected(Bundle bundle, GoogleApiClient data);
		public void onConnectionFailed(ConnectionResult connectionResult);
		public void onDisconnected();
	}
	
}
