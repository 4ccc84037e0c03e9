package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.promoter.AppListActivity;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/**
 * Entry activity. It records launch extras from the notification message and the data URI, then
 * routes by app mode to SplashAppActivity or, for the promoter, through the config check.
 */
public class SplashPromoterActivity extends AnalyticActivity {

	private static final String TAG = SplashPromoterActivity.class.getSimpleName(); 
	private ApplicationConfigurationTask mAppConfigTask;
	private TextView mSplashTextView;


	//
	// Main Life Cycle Methods.
	//

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ContextHelper.setActivityContext(this); 

		String notificationMsg = getIntent().getStringExtra("NOTIFICATION_MSG");

		if(notificationMsg != null && !"".equalsIgnoreCase(notificationMsg)){
			// Stored as the SPEACIAL_LAUNCH extras, which launchActivity forwards to the next
			// screen. A matching URI parameter handled afterwards replaces them.
			updateLaunchExtras("NOTIFICATION_MSG", notificationMsg);
		}

		// Read before the data URI can replace the active id.
		int launchPreviousId = PreferencesFactory.getGlobalPreferences().getActiveAppId();
		//check for data (pin, mapPin, etc)
		handleDataFromIntent();

		//
		// Determine which type of application was launched and init
		// the application state using the GlobalPreferences.
		//
		GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
		GlobalPreferences.AppMode appMode = prefs.getAppMode(); 

		switch (appMode) {
			case FEST_APP:
			case FEST_TOUR: {
				//
				// Just launch the activity.
				//
				int previousId = launchPreviousId;
				// Any AppId taken from the data URI is overwritten here with the master id. In
				// promoter mode it is kept and checked later.
				prefs.putActiveAppId(prefs.getMasterAppId());

				// A changed id means cached files may belong to another app, so onboarding
				// restarts and the cache directory is emptied.
				if(previousId != prefs.getActiveAppId()){
					PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(false);
					trimCache(getApplicationContext());
				}

				launchActivity(SplashAppActivity.class, false);
				break;
			}
			case FEST_PROMOTER: {
				//
				// Load the application configuration and launch
				// the next activity.
				//
				loadAppConfiguration();
				break;
			}
			default: {
				throw new RuntimeException("Unknown app mode: " + appMode.name());
			}
		}
	}

	/**
	 * Removes the cache directory itself along with its contents. Exceptions are swallowed.
	 */
	public static void trimCache(Context context) {
		try {
			File dir = context.getCacheDir();
			if (dir!= null && dir.isDirectory()) {
				deleteDir(dir);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Deletes depth-first. It stops at the first entry that cannot be deleted and returns false,
	 * leaving the remaining entries in place.
	 */
	public static boolean deleteDir(File dir) {
		if (dir!= null && dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				boolean success = deleteDir(new File(dir, children[i]));
				if (!success) {
					return false;
				}
			}
		}

		// The directory is now empty so delete it
		return dir.delete();
	}

	/**
	 * Updates the launch extras
     */
	private void updateLaunchExtras(String launchExtra, String launchDataExtra){
		//put launch data on intent as extras
		getIntent().putExtra("SPEACIAL_LAUNCH", launchExtra);
		// Each call replaces both extras, so when several pairs match, the last one wins.
		getIntent().putExtra("SPEACIAL_LAUNCH_DATA", launchDataExtra);
	}

	/**
	 * Extract data about launch from intent
	 */
	private void handleDataFromIntent(){
		Log.d( TAG, "handleDataFromIntent" );

		String data = getIntent().getDataString();
		if( !TextUtils.isEmpty( data ) ){
			Log.d( TAG, "data:\n" + data );
			try{
				// A query such as ?ArtistId=5 ends up as SPEACIAL_LAUNCH=SPECIAL_LAUNCH_ARTIST and
				// SPEACIAL_LAUNCH_DATA=5.
				List<NameValuePair> pairs = URLEncodedUtils.parse(new URI( data ), "UTF-8");
				for( NameValuePair pair : pairs ){
					String name = pair.getName();
					String value = pair.getValue();
					Log.d( TAG, "Pair - " + name + ":" + value );

					if( "MapPinId".equals( name ) ){
						updateLaunchExtras("SPECIAL_LAUNCH_MAP", value);
					}else if( "StageId".equals( name ) ){
						updateLaunchExtras("SPECIAL_LAUNCH_STAGE", value);
					}else if( "ArtistId".equals( name ) ){
						updateLaunchExtras("SPECIAL_LAUNCH_ARTIST", value);
					}else if( "AppId".equals( name ) ){
						try{
							PreferencesFactory.getGlobalPreferences().putActiveAppId(Integer.parseInt(value));
						}catch (NumberFormatException e) {
							Log.e( TAG, "Unable to parse AppId: " + value, e );
						}
					}else if( "pin".equals( name ) ){ //Looks at pin for Eventbrite launches
						updateLaunchExtras("SPEACIAL_LAUNCH_EVENTBRITE", value);
					}
				}
			}
			catch (URISyntaxException e) {
				Log.e( TAG, "Unable to parse data as a URI.", e );
			}
		}
	}

	//
	// Methods to handle the promoter application configuration
	// section of the splash activity.
	//
	private void loadAppConfiguration() {
		// Only promoter mode inflates this layout. Other modes leave mSplashTextView null, which
		// onResume checks for.
		setContentView(R.layout.splash_activity);
		mSplashTextView = (TextView) findViewById(R.id.txtView_splashText);

		mAppConfigTask = new ApplicationConfigurationTask();
		Utils.executeSafely(mAppConfigTask);
	}

	@Override
	protected void onResume() {
		super.onResume();

		//
		// Hide the splash text when the spinner is enabled.
		//
		if (PreferencesFactory.getGlobalPreferences().hasSplashSpinnerEnabled() && mSplashTextView != null) {
			mSplashTextView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy(){

    	// Cancelling keeps onPostExecute from launching the next screen after this activity is
    	// gone.
    	if(mAppConfigTask != null && mAppConfigTask.getStatus() != AsyncTask.Status.FINISHED){
    		mAppConfigTask.cancel(true);
    	}

    	super.onDestroy();
    }

	private void launchActivity(Class<?> clazz, boolean animate) {

		Intent intent = new Intent(this, clazz);

		//Need to forward the intent data in order to save the extras in case it was started by a push notification.
		intent.putExtras(getIntent());
		// CLEAR_TOP together with finish() keeps the splash out of the back stack. The extras are
		// copied first so push-notification data survives.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();

		//
		// Remove the default transition animation.
		//
		if (!animate) {
			// Must come after startActivity and finish to replace that transition.
			overridePendingTransition(0, 0);
		}
    }

    /**
     * -999 is the no-app marker. Any other id counts as valid only if loading its configuration
     * does not throw SQLiteException.
     */
    private boolean isActiveAppIdValid() {
		boolean result = false;
		GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();

		if (prefs.getActiveAppId() != -999) {
			try {
				ApplicationConfiguration.LOADER.loadForAppId(prefs.getActiveAppId()); 
				result = true;
			} 
			catch (SQLiteException exception) {
			}
		}

		return result;
	}

    
    //
    // Private inner classes
    //
    private class ApplicationConfigurationTask extends AsyncTask<Void, Void, Void> {
    	
    	@Override
    	protected Void doInBackground(Void... params) {
			// Does no work, so the validity check in onPostExecute runs on the main thread.
			return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		
    		//
    		// Make sure what ever active appId we have is still
    		// loadable and hasn't been corrupted somehow.  
    		//
    		GlobalPreferences prefs = PreferencesFactory.getGlobalPreferences();
    		
			// An id that fails to load is reset to -999, so the app list is shown instead.
			if (!isActiveAppIdValid()) {
				prefs.putActiveAppId(-999);
			}
    		
    		//
    		// Launch the app list activity or the app
    		// specific splash activity.
    		//
    		if (prefs.getActiveAppId() == -999) {
    			launchActivity(AppListActivity.class, true);
    		} else {
    			launchActivity(SplashAppActivity.class, false);
    		}
    	}
    }
}
