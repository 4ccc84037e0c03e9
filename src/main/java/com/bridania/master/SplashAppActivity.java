/*
 * Shows the splash screen while it makes sure the local database holds content, then opens the
 * screen picked by getLaunchIntent. onCreate builds the launch intent and starts a minimum display
 * timer. Depending on whether an API token exists and onboarding is complete, it then creates an
 * anonymous user, takes a quick sync path, or runs loadRest. loadRest chains network loads from
 * exposition through push topics, events, performers, lineup and maps, and falls back to bundled
 * seed JSON in assets when offline or on error. The timer and the load chain share two flags, so
 * whichever finishes second calls startLaunchIntent. Background tasks parse seed JSON into DAOs
 * and unzip bundled map tiles into app storage.
 */
package com.bridania.master;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.manager.beacon.BeaconManager;
import com.bridania.master.push.api.PushApiUtils;
import com.bridania.master.push.gcm.GCMUtils;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.ClassFinder;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.bridania.master.view.AnimationHelper;
import com.bridania.master.wristband.WristbandSplashActivity;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.Groups;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.model.PushDevice;
import com.garravik.data.wrapper.AdvocateDao;
import com.garravik.data.wrapper.ArticleDao;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.ExpositionDao;
import com.garravik.data.wrapper.FaqDao;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.MapAssetsDao;
import com.garravik.data.wrapper.MapDao;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.PlaceDao;
import com.garravik.data.wrapper.PushDeviceDao;
import com.garravik.data.wrapper.PushTopicDao;
import com.garravik.data.wrapper.WeatherForecastDao;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.orm.SugarConfig;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class SplashAppActivity extends AnalyticActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private static final String TAG = SplashAppActivity.class.getSimpleName();

	/**
	 * Location-only client, built in onCreate, connected in onStart and disconnected in onStop;
	 * its callbacks are this activity's onConnected and onConnectionFailed.
	 */
	private GoogleApiClient mGoogleApiClient;

	private CountDownTimer mCountdownTimer;

	private TextView txtView_splashText;
	/**
	 * Intent for the next screen, built once in onCreate; startLaunchIntent only uses it once it
	 * carries the launch_intent_ready extra.
	 */
	private Intent mLaunchIntent;

	/**
	 * Set by the timer's onFinish; load completions read it to decide whether they may launch at
	 * once.
	 */
	private boolean mHasPassedMinimumDisplayTime = false;
	/**
	 * Set once the data the first screen needs is in place; the timer's onFinish reads it, so the
	 * launch happens at whichever of the two events comes later.
	 */
	private boolean mReadyToStart = false;

	/**
	 * Facebook SDK lifecycle helper; each lifecycle method of this activity forwards to it so the
	 * session callback below can fire.
	 */
	private UiLifecycleHelper uiHelper;

	/**
	 * Holds the onStart timestamp in milliseconds until onConnected replaces it with the elapsed
	 * time, e.g. started at 1000 and connected at 1350 leaves 350.
	 */
	private long timeToConnectToGPS;

	/**
	 * Routes every Facebook session state change to onSessionStateChange.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	protected void onSessionStateChange(Session session, SessionState state, Exception exception) {
		if (session != null && session.isOpened()) {
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);

		// remember our context
		ContextHelper.setActivityContext(this);

		// grab the extra data off the intent (if it's there)
		String notificationMsg = getIntent().getStringExtra("NOTIFICATION_MSG");

		// The helper must exist and receive the saved state before onResume, onPause and the other
		// lifecycle methods forward to it.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		// Connection is deferred to onStart; building the client here only registers this activity
		// for its callbacks.
		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addApi(LocationServices.API)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.build();

		txtView_splashText = (TextView) findViewById(R.id.txtView_splashText);
		txtView_splashText.startAnimation(AnimationHelper.createFadeInAnimation(400));

		// create our launch intent
		mLaunchIntent = new Intent();
		// Copies all incoming extras so the next screen receives the same payload as the splash.
		// An empty notification message is treated like a missing one and is not put again.
		mLaunchIntent.putExtras(getIntent());
		if (notificationMsg != null && !"".equalsIgnoreCase(notificationMsg)) {
			mLaunchIntent.putExtra("NOTIFICATION_MSG", notificationMsg);
		}

		// Shows an on-screen warning only when the presence URL contains the test host marker and
		// both the proximity framework and the beacon manager are enabled.
		if (PreferencesFactory.getActiveAppPreferences().getPresenceUrl().contains("herokuapp")
				&& ProximityManager.hasProximityFrameworkEnabled()
				&& BeaconManager.hasManagerEnabled()) {
			Toast.makeText(this, "Application is using the beacon test environment!", Toast.LENGTH_LONG).show();
		}

		// getLaunchIntent sets the target class on this intent and returns it. The flags and the
		// ready marker are added afterwards, so they apply whichever class was chosen.
		mLaunchIntent = getLaunchIntent(this, mLaunchIntent);
		mLaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
		mLaunchIntent.putExtra("launch_intent_ready", true);

		// The timer starts before any load, so the minimum display time is counted from creation
		// and not from the end of loading.
		startMinimumDisplayTimer();

		// With a token, the exposition, weather and sponsor refreshes are fired here whatever
		// branch follows; their listeners do nothing, so they never affect when the launch
		// happens.
		if (PreferencesFactory.getUserPreferences().getApiToken() != null) {
			DataLoader.loadDetails(getApplicationContext(), DataLoader.EXPOSITION_URL, new ExpositionDao(), new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
				}

				@Override
				public void onError() {
				}
			});
		}

		if (PreferencesFactory.getUserPreferences().getApiToken() != null) {
			DataLoader.loadDetails(getApplicationContext(), DataLoader.WEATHER_URL, new WeatherForecastDao(), true, new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
				}

				@Override
				public void onError() {

				}
			});
		}

		if (PreferencesFactory.getUserPreferences().getApiToken() != null) {
			DataLoader.loadDetails(getApplicationContext(), DataLoader.SPONSORS_URL, new GroupsDao(), new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
				}

				@Override
				public void onError() {

				}
			});
		}

		// Without a token, an anonymous user is created first. Success posts device info and
		// continues to checkDataAndStart. On failure, pending onboarding still loads all data,
		// otherwise the app launches at once without waiting for the minimum display timer.
		if (PreferencesFactory.getUserPreferences().getApiToken() == null) {
			UserDataLoader.loadAnonymousUser(this, UserDataLoader.AUTH_CREATE_ANON_USER, false, new DataLoader.OnPostDataLoaderListener() {
				@Override
				public void onFinished() {
					new UserDataLoader.PostDeviceInfoTask().execute();
					checkDataAndStart();
				}

				@Override
				public void onError() {
					Log.d(TAG, "anon auth error");
					if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
						// Going through onboarding, load data
						loadRest();
					} else {
						startLaunchIntent();
					}
				}
			});
		} else if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
			// Going through onboarding, load data
			loadRest();
		} else {
			// Token present and onboarding done: checkDataAndStart decides whether the cached data
			// can be used as is.
			checkDataAndStart();
		}
	}

	/**
	 * Chooses between a fast start and a full reload. Cached data counts as current only when
	 * onboarding is complete and the Sugar database version has not grown past the version saved
	 * after the last seed load. For example, db 5 with saved 5 takes the fast path, while db 6
	 * with saved 5 reloads everything.
	 */
	private void checkDataAndStart() {

		Log.d("SyncAPIToken", "API token present: " + (PreferencesFactory.getUserPreferences().getApiToken() != null));

		// Runs on the thread pool, so GCM registration does not queue behind the seed-data tasks
		// that loadSeedData starts on the default serial executor.
		new RegisterGCMTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		int dbNum = SugarConfig.getDatabaseVersion(getApplicationContext());
		int previousDb = PreferencesFactory.getGlobalPreferences().getSugarDbVersion();

		// Previously completed onboarding
		if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()
				&& dbNum <= previousDb) {

			// The fast path only resyncs performer likes and push topic subscriptions before
			// launching.
			DataLoader.syncPerformerLikes();
			DataLoader.syncPushTopicSubscriptions();

			// If the timer has already expired, the app launches now. Otherwise mReadyToStart lets
			// the timer's onFinish do it.
			if (mHasPassedMinimumDisplayTime) {
				startLaunchIntent();
			}
			mReadyToStart = true;
		} else {
			// Load data
			loadRest();
		}
	}

	/**
	 * Entry point of the full load: the exposition chain, which ends by setting mReadyToStart in
	 * loadPerformers, plus map seed loading that runs beside it.
	 */
	private void loadRest() {
		loadExposition();

		// Map seed data loads independently of the chained data loads
		loadMapSeedData();
	}

	/**
	 * Second link of the chain. Fetches push topics, then moves on to discover and events. Offline
	 * or on error, it first queues the push topic seed (case 7). That seed runs in the background,
	 * so loadDiscover and loadEvents start without waiting for it.
	 */
	private void loadPushTopics() {
		if (Utils.hasNetwork(getApplicationContext())) {
			PushApiUtils.retrieveAllPushTopics(new PushApiUtils.PushTopicsCallback() {
				@Override
				public void onPushTopicsLoaded() {
					loadDiscover();
					loadEvents();
				}

				@Override
				public void onError() {
					loadSeedData(7);
					loadDiscover();
					loadEvents();
				}
			});
		} else {
			loadSeedData(7);
			loadDiscover();
			loadEvents();
		}
	}

	/**
	 * First link of the chain. Every outcome continues to loadPushTopics and seeds groups (4). The
	 * exposition seed (0) is added only on error or offline, and it is queued before 4, so on the
	 * serial executor exposition is loaded before groups.
	 */
	private void loadExposition() {
		if (Utils.hasNetwork(getApplicationContext())) {
			DataLoader.loadDetails(getApplicationContext(), DataLoader.EXPOSITION_URL, new ExpositionDao(), true, new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
					loadPushTopics();
					loadSeedData(4);
				}

				@Override
				public void onError() {
					loadPushTopics();
					loadSeedData(0);
					loadSeedData(4);
				}
			});
		} else {
			loadPushTopics();
			loadSeedData(0);
			loadSeedData(4);
		}
	}

	/**
	 * Loads the discover groups, then reads the stored discover categories and fetches each
	 * category's link into GroupsDao. A failure at either level does not stop the rest of the
	 * chain.
	 */
	private void loadDiscover() {
		DataLoader.loadDetails(getApplicationContext(), DataLoader.DISCOVER_URL, new GroupsDao(), true, new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {
				List<Groups> discoverCategoriesList = new GroupsDao().getDiscoverCategories();
				for (Groups category : discoverCategoriesList) {
					DataLoader.loadDetails(getApplicationContext(), category.getLink(), new GroupsDao(), true, new DataLoader.OnDataLoaderListener() {
						@Override
						public void onFinished() {

						}

						@Override
						public void onError() {

						}
					});
				}
			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Weather refresh reached from loadLineup; the outcome does not affect the launch.
	 */
	private void loadWeather() {
		DataLoader.loadDetails(getApplicationContext(), DataLoader.WEATHER_URL, new WeatherForecastDao(), true, new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * POI groups refresh reached from loadEvents; the outcome does not affect the launch.
	 */
	private void loadPois() {
		DataLoader.loadDetails(getApplicationContext(), DataLoader.POIS_URL, new GroupsDao(), true, new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {
			}

			@Override
			public void onError() {
			}
		});
	}

	/**
	 * Places come from the server when online. The places seed (3) is used only when offline or
	 * when the request fails.
	 */
	private void loadPlaces() {
		if (Utils.hasNetwork(getApplicationContext())) {
			DataLoader.loadList(getApplicationContext(), DataLoader.PLACES_URL, new PlaceDao(), true, new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
				}

				@Override
				public void onError() {
					loadSeedData(3);
				}
			});
		} else {
			loadSeedData(3);
		}
	}

	/**
	 * Advocates (6) and FAQ (5) are always seeded from assets first. Events are then fetched, and
	 * both outcomes continue to performers, where, POIs and places. The event seed (1) is queued
	 * only on failure or offline, after those loads have been started.
	 */
	private void loadEvents() {
		loadSeedData(6);
		loadSeedData(5);
		if (Utils.hasNetwork(getApplicationContext())) {
			DataLoader.loadList(getApplicationContext(), DataLoader.EVENTS_URL, new EventDao(), true, new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
					loadPerformers();
					loadWhere();
					loadPois();
					loadPlaces();
				}

				@Override
				public void onError() {
					loadPerformers();
					loadWhere();
					loadPois();
					loadPlaces();
					loadSeedData(1);
				}
			});
		} else {
			loadPerformers();
			loadWhere();
			loadPois();
			loadPlaces();
			loadSeedData(1);
		}
	}

	/**
	 * The step that marks the app ready. In every branch it launches if the timer has expired,
	 * starts the lineup chain and then sets mReadyToStart. finish() inside startLaunchIntent does
	 * not end this method, so the lineup chain still starts after the launch.
	 */
	private void loadPerformers() {
		if (Utils.hasNetwork(getApplicationContext())) {
			DataLoader.loadList(getApplicationContext(), DataLoader.PERFORMERS_URL, new PerformerDao(), true, new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
					if (mHasPassedMinimumDisplayTime) {
						startLaunchIntent();
					}
					loadLineup();
					mReadyToStart = true;
				}

				@Override
				public void onError() {
					// The performer seed is queued before the launch, but it runs in the
					// background and may complete after the next screen has opened.
					loadSeedData(2);
					if (mHasPassedMinimumDisplayTime) {
						startLaunchIntent();
					}
					loadLineup();
					mReadyToStart = true;
				}
			});
		} else {
			loadSeedData(2);
			if (mHasPassedMinimumDisplayTime) {
				startLaunchIntent();
			}
			loadLineup();
			mReadyToStart = true;
		}
	}

	/**
	 * Lineup groups, then maps and weather whatever the outcome. News is loaded as well only when
	 * the global preference asks for it during the splash.
	 */
	private void loadLineup() {
		DataLoader.loadDetails(getApplicationContext(), DataLoader.LINEUP_URL, new GroupsDao(), true, new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {
				loadMaps();
				loadWeather();
				if (PreferencesFactory.getGlobalPreferences().shouldLoadNewsInSplash()) {
					loadNews();
				}
			}

			@Override
			public void onError() {
				loadMaps();
				loadWeather();
				if (PreferencesFactory.getGlobalPreferences().shouldLoadNewsInSplash()) {
					loadNews();
				}
			}
		});
	}

	/**
	 * Refreshes the where groups; the outcome does not affect the launch.
	 */
	private void loadWhere() {
		DataLoader.loadDetails(getApplicationContext(), DataLoader.WHERE_URL, new GroupsDao(), true, new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {

			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Runs only when online and has no seed fallback, because bundled maps come from
	 * loadMapSeedData. After the map list is saved, it loads the category group link of each map
	 * into GroupsDao, skipping maps without a category group.
	 */
	private void loadMaps() {
		if (Utils.hasNetwork(getApplicationContext())) {
			DataLoader.loadList(getApplicationContext(), DataLoader.MAPS_URL, new MapDao(), true, new DataLoader.OnDataLoaderListener() {
				@Override
				public void onFinished() {
					List<Map> maps = new MapDao().getAll();
					for (Map map : maps) {
						Groups categoryGroup = map.getCategoryGroup();
						if (categoryGroup != null) {
							String link = categoryGroup.getLink();
							DataLoader.loadDetails(getApplicationContext(), link, new GroupsDao(), true, new DataLoader.OnDataLoaderListener() {
								@Override
								public void onFinished() {

								}

								@Override
								public void onError() {

								}
							});
						}
					}
				}

				@Override
				public void onError() {

				}
			});
		}
	}

	/**
	 * Loads the news article list into ArticleDao; the outcome is ignored.
	 */
	private void loadNews() {
		DataLoader.loadList(getApplicationContext(), DataLoader.NEWS_ARTICLES_URL, new ArticleDao(), true, new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {

			}

			@Override
			public void onError() {

			}
		});
	}

	/**
	 * Queues one seed task on AsyncTask's default serial executor, so seed loads run one after
	 * another in the order they were requested. loadWhat selects a dataset from the switch in
	 * LoadSeedDataTask (0 exposition through 7 push topics). Any other value only rewrites the
	 * saved database version.
	 */
	public void loadSeedData(int loadWhat) {
		new LoadSeedDataTask(new LoadSeedDataTask.Callback() {
			@Override
			public void onComplete(boolean updated) {

			}
		}, loadWhat).execute();
	}

	/**
	 * Uses the thread pool, so map seeding and tile extraction can overlap the serial seed tasks.
	 */
	public void loadMapSeedData() {
		new LoadMapSeedDataTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Starting the activity and then calling finish() removes the splash, so going back from the
	 * next screen does not return here.
	 */
	private void startLaunchIntent() {
		// only start the intent if the intent previously existed and was properly constructed
		if (mLaunchIntent != null && mLaunchIntent.getBooleanExtra("launch_intent_ready", false)) {
			startActivity(mLaunchIntent);
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		uiHelper.onResume();
		// With the spinner preference on, the splash text is hidden on every resume.
		if (PreferencesFactory.getGlobalPreferences().hasSplashSpinnerEnabled()) {
			txtView_splashText.setVisibility(View.GONE);
		}

		// For users logged in to Facebook, each resume of the splash attempts to schedule a share
		// update.
		if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
			FacebookShareUtil.attemptSchduleUpdate();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
		super.onSaveInstanceState(bundle);
		uiHelper.onSaveInstanceState(bundle);

	}

	@Override
	protected void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Proximity is started only once onboarding is complete, and only when the splash is
		// destroyed, for example after finish() in startLaunchIntent.
		if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
			ProximityManager.init(getApplicationContext());
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Connecting is asynchronous. The timestamp is taken here so onConnected can compute how
		// long the connection took.
		mGoogleApiClient.connect();
		timeToConnectToGPS = System.currentTimeMillis();
	}

	@Override
	protected void onStop() {
		mGoogleApiClient.disconnect();
		super.onStop();
	}

	/**
	 * Back presses are ignored while the splash is shown.
	 */
	@Override
	public void onBackPressed() {
		// Go nowhere
	}

	@Override
	public void onConnected(Bundle dataBundle) {

		// Turns the stored start time into the elapsed connection time in milliseconds.
		timeToConnectToGPS = System.currentTimeMillis() - timeToConnectToGPS;
		Log.d("SplashGPSConnection", "Time to connect to gps = "+timeToConnectToGPS);
		//If they are already logged in
		if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && mGoogleApiClient.isConnected()){
			if(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null) {
				LocationShareManager.triggerLocationSharePush(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
			}
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// If Play services offers a resolution, its activity is started with request code 9000.
		// Otherwise the readable error text for the code is logged.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Could not connect to :\n" + GooglePlayServicesUtil.getErrorString(
					connectionResult.getErrorCode()));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only request code 100 is passed to the Facebook helper; results for any other code go
		// only to super.
		if (requestCode == 100) {
			uiHelper.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * One-shot timer whose interval equals its total duration, so onTick does nothing. With a
	 * preference value of 2000 ms, onFinish runs once after about two seconds, sets the flag and
	 * launches if mReadyToStart is already true.
	 */
	private void startMinimumDisplayTimer() {
		long time = PreferencesFactory.getActiveAppPreferences().getSplashDisplayTime();
		mCountdownTimer = new CountDownTimer(time, time) { // Wait
			public void onTick(long millisUntilFinished) {
			}

			public void onFinish() {
				mHasPassedMinimumDisplayTime = true;
				if (mReadyToStart) {
					startLaunchIntent();
				}
			}
		}.start();
	}

	/**
	 * Sets the target class on the given intent and returns the same intent. When onboarding is
	 * enabled but not complete, onboarding wins over the launch mode; otherwise the launch mode
	 * chooses. HOME and STARTUP_HANDLER look up their classes from string resources and throw
	 * IllegalStateException when the lookup returns null. Any mode not listed also throws.
	 */
	public static Intent getLaunchIntent(Context context, Intent launchIntent) {
		if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()
				&& PreferencesFactory.getGlobalPreferences().isOnboardingEnabled()) {
			launchIntent.setClass(context, LaunchManager.getOnboardingClass(context));
		} else {
			switch (PreferencesFactory.getGlobalPreferences().getLaunchMode()) {
				case HOME:
					Class<?> landingClass = ClassFinder.findClass(context, context.getString(R.string.launch_landing_activity));
					if (landingClass == null) {
						throw new IllegalStateException(
								"STARTUP_HANDLER launch mode MUST have R.string.launch_landing properly defined");
					}
					launchIntent.setClass(context, landingClass);
					break;
				// DISCOVER shows WristbandSplashActivity when that screen is enabled and has not
				// been shown yet, and the discover class otherwise.
				case DISCOVER:
					if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()
							&& PreferencesFactory.getGlobalPreferences().isOnboardingEnabled()) {
						launchIntent.setClass(context, LaunchManager.getOnboardingClass(context));
					} else if(!PreferencesFactory.getGlobalPreferences().hasSplashShown()
							&& PreferencesFactory.getGlobalPreferences().hasSplashShowEnabled()) {
						launchIntent.setClass(context, WristbandSplashActivity.class);
					}
					else{
						launchIntent.setClass(context, LaunchManager.getDiscoverClass(context));
					}
					break;
				case TIMELINE:
					if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()
							&& PreferencesFactory.getGlobalPreferences().isOnboardingEnabled()) {
						launchIntent.setClass(context, LaunchManager.getOnboardingClass(context));
					} else {
						// The timeline class is looked up through ClassFinder by its fully
						// qualified name.
						launchIntent.setClass(context,
								ClassFinder.findClass(context,
										"com.goldenvoice.coachellafest.timeline.TimelineTabActivity"));
					}
					break;
				case WRISTBAND_WEBVIEW:
					// WRISTBAND_WEBVIEW picks between the landing screen and the wristband splash
					// using only the splash-shown flag.
					if (PreferencesFactory.getGlobalPreferences().hasSplashShown()) {
						launchIntent.setClass(context, LandingActivity.class);
					} else {
						launchIntent.setClass(context, WristbandSplashActivity.class);
					}
					break;
				case LINEUP:
					launchIntent.setClass(context, LaunchManager.getLineupTabActivity(context));
					// The lineup screen opens with the slide menu extra set to true.
					launchIntent.putExtra("show_slide_menu", true);
					break;
				case STARTUP_HANDLER:
					Class startClazz = ClassFinder
							.findClass(context, context.getString(R.string.launch_startup_handler));
					if (startClazz == null) {
						throw new IllegalStateException(
								"STARTUP_HANDLER launch mode MUST have R.string.launch_startup_handler properly defined");
					}
					launchIntent.setClass(context, startClazz);
					break;
				default:
					throw new IllegalStateException("LAUNCH_MODE must have a valid MODE");
			}
		}
		return launchIntent;
	}

	/**
	 * Loads one bundled dataset from assets/seed_data. Each case clears its DAO, then reads each
	 * file in the dataset's folder into one string and passes it as a JSONObject to the DAO. An
	 * exception is printed and ends that dataset early, leaving whatever was loaded before it. The
	 * task still records the database version and returns true.
	 */
	static private class LoadSeedDataTask extends AsyncTask<Void, Void, Boolean> {
		private Callback mCallback;
		private int mLoadWhat;

		public LoadSeedDataTask(Callback callback, int loadWhat) {
			mCallback = callback;
			mLoadWhat = loadWhat;

			Log.d("SEED DATA", "loading " + mLoadWhat);
		}

		@Override
		protected Boolean doInBackground(Void... voids) {
			// Uses the activity context that onCreate stored in ContextHelper.
			Context context = ContextHelper.getActivityContext();
			switch (mLoadWhat) {
				case 0: // Exposition
					// Here clearData runs outside the try, before the single exposition file is
					// read.
					new ExpositionDao().clearData();
					try {
						InputStream is = context.getAssets().open("seed_data/exposition.json");
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line;
						// readLine drops line breaks and the lines are joined without them;
						// outside string literals they are only whitespace in JSON.
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						new ExpositionDao().fromJSONObject(new JSONObject(sb.toString()));

						br.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 1: // Events
					try {
						// The folder is listed before clearData, so a listing failure leaves the
						// existing events in place.
						String[] fileList = context.getAssets().list("seed_data/events");
						new EventDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/events/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new EventDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 2: // Performers
					try {
						String[] fileList = context.getAssets().list("seed_data/performers");
						new PerformerDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/performers/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new PerformerDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 3: // Places
					try {
						String[] fileList = context.getAssets().list("seed_data/places");
						new PlaceDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/places/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new PlaceDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 4: // Groups
					try {
						String[] fileList = context.getAssets().list("seed_data/groups");
						new GroupsDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/groups/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new GroupsDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 5: // FAQ
					try {
						String[] fileList = context.getAssets().list("seed_data/faqs");
						new FaqDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/faqs/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new FaqDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 6: // Advocates
					try {
						String[] fileList = context.getAssets().list("seed_data/advocates");
						new AdvocateDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/advocates/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new AdvocateDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
				case 7: // Push Topics
					try {
						String[] fileList = context.getAssets().list("seed_data/push_topics");
						new PushTopicDao().clearData();
						for (String file : fileList) {
							InputStream is = context.getAssets().open("seed_data/push_topics/" + file);
							BufferedReader br = new BufferedReader(new InputStreamReader(is));
							StringBuilder sb = new StringBuilder();
							String line;
							while ((line = br.readLine()) != null) {
								sb.append(line);
							}
							new PushTopicDao().fromJSONArray(new JSONObject(sb.toString()));
							br.close();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
			}
			// This saved version is what checkDataAndStart compares against. It is written after
			// every seed task, including one that failed.
			PreferencesFactory.getGlobalPreferences().putSugarDbVersion(SugarConfig.getDatabaseVersion(context));
			return true;
		}

		@Override
		protected void onPostExecute(Boolean updated) {
			if (mCallback != null) {
				mCallback.onComplete(updated);
			}
		}

		public interface Callback {
			void onComplete(boolean updated);
		}
	}

	/**
	 * Clears the maps and parses each .json file in seed_data/maps, skipping other files such as
	 * the tile archives. Then, on the main thread, it starts tile extraction for each stored map.
	 */
	static private class LoadMapSeedDataTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				String[] fileList = ContextHelper.getApplicationContext().getAssets().list("seed_data/maps");
				new MapDao().clearData();
				for (String file : fileList) {
					if (file.endsWith(".json")) {
						InputStream is = ContextHelper.getApplicationContext().getAssets().open("seed_data/maps/" + file);
						BufferedReader br = new BufferedReader(new InputStreamReader(is));
						StringBuilder sb = new StringBuilder();
						String line;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						new MapDao().fromJSONArray(new JSONObject(sb.toString()));
						br.close();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean updated) {
			List<Map> maps = new MapDao().getAll();
			for (Map map : maps) {
				List<MapAssets> mapAssetsList = new MapDao().getAssets(map.getMapId());
				if (mapAssetsList != null && mapAssetsList.size() > 0) {
					// Only the last entry of each map's asset list is extracted.
					MapAssets mapAssets = mapAssetsList.get(mapAssetsList.size() - 1);
					new UnzipSeededTilesTask(new UnzipSeededTilesTask.Callback() {
						@Override
						public void onComplete(boolean updated) {

						}
					}, mapAssets).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
	}

	/**
	 * Starts GCM registration only when no PushDevice record is stored.
	 */
	private static class RegisterGCMTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected Boolean doInBackground(Void... params) {
			PushDevice pushDevice = new PushDeviceDao().getItem();
			if (pushDevice == null) {
				GCMUtils.registerGCMInBackground(ContextHelper.getActivityContext());
			}
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {

		}
	}

	/**
	 * Copies the bundled zoom-level tile archives of one MapAssets into app storage. It then
	 * records the folder, marks the asset downloaded and caches it. It returns false when the
	 * target folder already exists, when both zoom bounds are 0, or on any exception.
	 */
	public static class UnzipSeededTilesTask extends AsyncTask<Void, Void, Boolean> {
		private Callback mCallback;
		private MapAssets mMapAssets;

		public UnzipSeededTilesTask(Callback callback, MapAssets mapAssets) {
			mCallback = callback;
			mMapAssets = mapAssets;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// The target path is the files directory, then the data directory path, then
			// expositionId + "_v" + assetsId, then the asset type. For exposition 12 and assets 3
			// this gives files/data/12_v3/<type> when the data directory is /data.
			String folderPrefix = Environment.getDataDirectory().getAbsolutePath() + File.separator
					+ PreferencesFactory.getActiveAppPreferences().getExpositionId() + "_v";
			String folder = ContextHelper.getApplicationContext().getFilesDir().getAbsolutePath() + folderPrefix + mMapAssets.getMapAssetsId() + "/" + mMapAssets.getAssetType();
			// Matching source path inside assets, e.g. seed_data/maps/12/3/<type>/ for the same
			// values.
			String mapsFolder = "seed_data/maps" + File.separator + PreferencesFactory.getActiveAppPreferences().getExpositionId() + File.separator + mMapAssets.getMapAssetsId() + File.separator + mMapAssets.getAssetType() + File.separator;

			File tilesDir = new File(folder);
			// An existing folder counts as already extracted, so nothing is redone and the task
			// returns false.
			if (!tilesDir.exists()) {

				try {
					int minZoom = mMapAssets.getMinZoom();
					int maxZoom = mMapAssets.getMaxZoom();

					// Both bounds at 0 means no tiles are bundled for this asset.
					if (minZoom == 0 && maxZoom == 0) return false;

					ArrayList<String> keys = new ArrayList<>();
					// One archive per zoom level, bounds included: minZoom 14 and maxZoom 16 give
					// 14.zip, 15.zip and 16.zip.
					for (int i = minZoom; i <= maxZoom; i++) {
						keys.add(i + ".zip");
					}

					for (int i = 0; i < keys.size(); i++) {
						final int BUFFER = 2048;
						String key = keys.get(i);
						// A missing archive throws, which skips the remaining zoom levels and
						// leaves the asset unmarked.
						InputStream is = ContextHelper.getActivityContext().getAssets().open(mapsFolder + key);
						ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));
						try {
						ZipEntry zipEntry;

						zipEntry = zis.getNextEntry();
						while (zipEntry != null) {
							String innerFileName = zipEntry.getName();
							Log.d(TAG, "Extracting: " + zipEntry.getName() + "...");
							File innerFile = new File(tilesDir, innerFileName);
							// A file left by an earlier run is deleted before the entry is written
							// again.
							if (innerFile.exists()) {
								Log.d(TAG, "The Entry already exits!, so deleting..");
								innerFile.delete();
							}

							if (!zipEntry.isDirectory()) {
								Log.d(TAG, "The Entry is a file..");
								// The folder is created on the first file entry, so an archive
								// that holds only directories creates just those directories.
								File folderFile = new File(folder);
								folderFile.mkdirs();

								File mapFile = new File(folderFile, innerFileName);
								FileOutputStream outputStream = new FileOutputStream(mapFile);
								BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, BUFFER);
								try {

								byte[] outBuffer = new byte[BUFFER];

								int count;
								// Copies the current entry in 2048-byte chunks until read returns
								// -1 at the end of the entry.
								while ((count = zis.read(outBuffer, 0, BUFFER)) != -1) {
									bufferedOutputStream.write(outBuffer, 0, count);
								}
								bufferedOutputStream.flush();
								} finally {
								bufferedOutputStream.close();
								}
							} else {
								Log.d(TAG, "The Entry is a directory..");
								innerFile.mkdirs();
							}
							zis.closeEntry();
							// Closing the entry before getNextEntry positions the stream at the
							// next entry's data.
							zipEntry = zis.getNextEntry();
						}
						} finally {
						zis.close();
						}
						Log.d(TAG, "--------------------------------");
						Log.d(TAG, "Unzipping completed..");
					}
					// This runs after the last zoom archive, so the asset is cached as downloaded
					// only once every archive is extracted.
					mMapAssets.setFolder(folder);
					mMapAssets.setDownloaded(true);
					new MapAssetsDao().cacheObject(mMapAssets);
					ModelQueueManager.getInstance().saveModels(true);
				} catch (Exception e) {
					e.printStackTrace();
					return false;
				}
				return true;
			}
			// Reached only when the tiles folder already existed.
			return false;
		}

		@Override
		protected void onPostExecute(Boolean updated) {
			if (mCallback != null) {
				mCallback.onComplete(updated);
			}
		}

		public interface Callback {
			void onComplete(boolean updated);
		}
	}
}
