/*
 * Activity that hosts the app's maps as navigation items, with a right-side drawer for pins.
 * onCreate sets up the drawer and a location API client, then starts loading the map list; whether
 * loading finishes or fails, loadMaps builds the items from the stored maps. A map with nonzero
 * coordinates gets a pro map item plus a parking item, and any other map gets a basic map item.
 * With several maps a spinner switches between them; otherwise the first map's fragment is added
 * directly. While location sharing is on, the client connects in onStart and pushes the last known
 * location once connected, and it disconnects in onStop.
 */
package com.bridania.master.map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.adapter.NavigationAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.base.BaseTabActivity;
import com.bridania.master.data.DataLoader;
import com.bridania.master.map.basic.BasicMapFragment;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.location.ProLocationMapFragment;
import com.bridania.master.map.pro.parking.ProParkingMapFragment;
import com.bridania.master.map.pro.parking.detail.ParkingListActivity;
import com.bridania.master.map.pro.path.ProPathMapFragment;
import com.bridania.master.navigation.SimpleNavigationListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;
import com.garravik.data.model.Address;
import com.garravik.data.model.Groups;
import com.garravik.data.model.Map;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;

import java.util.ArrayList;
import java.util.List;

import org.codechimp.apprater.AppRater;

public class MapTabActivity extends BaseTabActivity implements ProRootMapFragment.Callback,
	ProParkingMapFragment.Callback, ProPathMapFragment.Callback, GoogleApiClient.ConnectionCallbacks,
	GoogleApiClient.OnConnectionFailedListener{
    private static final String TAG = MapTabActivity.class.getSimpleName();

    /**
     * True only when the directly added fragment is a BasicMapFragment, and any map with
     * coordinates resets it to false; it hides the pin menu in onCreateOptionsMenu.
     */
    private boolean mOnlySimpleMap;

	/**
	 * Returned by getDrawerRight; the tab listeners clear its pin-type holder on each selection.
	 */
	private View mDrawerRightView;

	private GoogleApiClient mGoogleApiClient;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The right drawer is created here, half the screen wide through getDrawerParams.
		mDrawerRightView = setDrawerRight(R.layout.map_pin_caddy_slide_over, getDrawerParams(this));
		setDrawerEnabled(false, true, BaseActivity.Direction.RIGHT);

		// The activity must be started with extras, because getExtras() is read here without a
		// null check, as it is again in loadMaps and onCreateOptionsMenu.
		if(getIntent().getExtras().getBoolean("disable_main_menu")) {
			setDrawerEnabled(false, false, BaseActivity.Direction.LEFT);
		}

		mGoogleApiClient = new GoogleApiClient.Builder(this).addApi(LocationServices.API).addConnectionCallbacks(this).addOnConnectionFailedListener(this).build();

		// Both outcomes call loadMaps, so the screen is built from the stored maps even if the
		// download fails.
		DataLoader.loadList(this, DataLoader.MAPS_URL, new MapDao(), new DataLoader.OnDataLoaderListener() {
			@Override
			public void onFinished() {
				loadMaps();
			}

			@Override
			public void onError() {
				loadMaps();
			}
		});
	}

	public void loadMaps() {

		List<Map> maps = new MapDao().getAll();

        boolean hideSpinner = BundleChecker.getExtra("hide_spinner", false, getIntent().getExtras()).booleanValue();

		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        List<NavigationAdapter.NavigationItem> navItems = new ArrayList<>();

		for (Map map : maps) {

			Groups g = map.getCategoryGroup();
			if (g != null) {
				String link = g.getLink();
				// Category group details are requested for each map with empty callbacks, so
				// nothing in this method waits on them.
				DataLoader.loadDetails(this, link, new GroupsDao(), new DataLoader.OnDataLoaderListener() {
					@Override
					public void onFinished() {

					}

					@Override
					public void onError() {

					}
				});
			}

			// Each map gets its own bundle copied from the launch extras, and map_configuration is
			// then added with the map id.
			Bundle args = new Bundle();
			args.putAll(getIntent().getExtras());
			Address mapAddress = map.getAddress();

			// A coordinate of exactly 0 on either axis counts as missing, e.g. latitude 52.1 with
			// longitude 0 gives a simple map.
			if (mapAddress != null && mapAddress.getLatitude() != 0 && mapAddress.getLongitude() != 0) {
				// Handle the Pro map
				navItems.add(new NavigationAdapter.NavigationItem(map.getName(), 0, new MapTabListener<>(this,
						"profest",
						LaunchManager.getProFestMapFragment(getApplicationContext()),
						args), "profest"));

				// Set the configuration ID
				args.putLong("map_configuration", map.getMapId());
				// Any map with coordinates clears the flag, so the pin menu can show.
				mOnlySimpleMap = false;

				// The parking map shows the same configuration, whose categories hold the parking pins
				navItems.add(new NavigationAdapter.NavigationItem(getString(R.string.map_parking_tag), 0, new MapTabListener<>(this,
						"propark",
						ProParkingMapFragment.class,
						args), "propark"));
			} else {
				//is a simple map
				navItems.add(new NavigationAdapter.NavigationItem(map.getName(), 0, new MapTabListener<>(this,
						"simple_fest",
						BasicMapFragment.class,
						BasicMapFragment.newInstance(),
						args), "simple_fest"));

				// Set the map ID
				args.putLong("map_configuration", map.getMapId());
			}

            // With more than one map and no hide_spinner extra, the spinner adapter is set from
            // the items added so far and the initial_tab extra is selected, defaulting to propark;
            // this runs on each pass of the loop.
            if (maps.size() > 1 && !hideSpinner) {
                setListNavigationAdapter(new NavigationAdapter(navItems));
                String initialTab = BundleChecker.getExtra("initial_tab", "propark", getIntent().getExtras());
                setSelectedNavigationItem(initialTab);
            }
            else if (maps.size() > 0 && maps.get(0) == map && !LocationShareManager.isSharingLocationAvailable()) {
                // On this first pass, index 0 is the first map's first item, e.g. its profest item
                // when the map has coordinates.
                NavigationAdapter.NavigationItem item = navItems.get(0);
                setTitle(map.getName());

                /**
                 * With a single map the fragment is added directly, using the arguments
                 * held by the listener of the first navigation item.
                 */
                MapTabListener<?> listener = (MapTabListener) item.navigationListener;
                Bundle mapArgs = listener.getArguments();
                // single_map is put on the map's bundle before the fragment's arguments are set.
                args.putBoolean("single_map", true);
                Fragment fragment = listener.getFragment();
                fragment.setArguments(mapArgs);
                ft.add(R.id.content_frame, fragment);


                // loadMaps runs from a load callback, possibly after the state is saved, so the
                // commit allows state loss. An IllegalStateException is caught so the activity keeps running.
                try {
                    ft.commitAllowingStateLoss();
                } catch(IllegalStateException e) {e.printStackTrace();}


                // The flag depends on the fragment type, so a pro map fragment leaves it false.
                if (fragment instanceof BasicMapFragment) {
                    mOnlySimpleMap = true;
                }
            }
		}
		// With location sharing available, a Friend Finder item is added after all map items with
		// map_configuration fixed at 1, and the spinner is set up here regardless of the map
		// count.
		if (LocationShareManager.isSharingLocationAvailable()){
			Bundle args = new Bundle();
			args.putAll(getIntent().getExtras());
			args.putLong("map_configuration", 1L);
			navItems.add(new NavigationAdapter.NavigationItem("Friend Finder", 0, new MapTabListener<>(this,
				"prolocation",
				ProLocationMapFragment.class,
				args), "profest"));
			setListNavigationAdapter(new NavigationAdapter(navItems));
			String initialTab = BundleChecker.getExtra("initial_tab", "propark", getIntent().getExtras());
			setSelectedNavigationItem(initialTab);
		}
		// Rebuilds the options menu now that mOnlySimpleMap and the selected item are known.
		supportInvalidateOptionsMenu();
	}

	@Override
	protected void onResume() {
		super.onResume();

		Log.d(AppRater.TAG, "Significant Event occured from class: " + this.getClass().getSimpleName());
		// Each resume counts toward the rating prompt, using the weight from the global
		// preferences.
		AppRater.incrementSignificantEventCount(MapTabActivity.this, PreferencesFactory.getGlobalPreferences().getAppRatingViewMapEventWeight());
	}

	@Override
	protected void onStart() {
		super.onStart();

		// The button may be missing from the layout, so its click handler is set only when it is
		// found.
		View rightButton = findViewById(R.id.base_navigation_right_button);
		if (rightButton != null) {
			rightButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					toggleDrawer(BaseActivity.Direction.RIGHT);
				}
			});
		}
		// Connects only while sharing is active; onConnected then pushes the location.
		if (LocationShareManager.isSharingLocation()){
			mGoogleApiClient.connect();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Disconnects on every stop, whether or not a connection was made.
		mGoogleApiClient.disconnect();
	}

	@Override
	public void onDrawerOpened(BaseActivity.Direction direction) {
		super.onDrawerOpened(direction);

		if (direction == BaseActivity.Direction.RIGHT) {
			AnalyticsManagerVersion4.trackScreenView(this, getResources().getString(R.string.analytics_screen_map_pin_sidebar));

		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// The pin menu shows unless only a simple map is shown or the main menu is disabled, and
		// it is also hidden when the selected item is simple_fest. With no item selected, e.g. a
		// single pro map added directly, it shows.
		if (mOnlySimpleMap != true && getIntent().getExtras().getBoolean("disable_main_menu") == false){
			if(getSelectedNavItem() != null){
				if(!getSelectedNavItem().tag.equals("simple_fest")) {
					getMenuInflater().inflate(R.menu.pin_menu, menu);
				}
			}else{
				getMenuInflater().inflate(R.menu.pin_menu, menu);
			}
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled;

		int id = item.getItemId();
		if (id == R.id.menu_pins) {
			// The left drawer is closed only when toggleDrawer returns true; the item counts as
			// handled either way.
			if (toggleDrawer(BaseActivity.Direction.RIGHT)) {
				closeDrawer(BaseActivity.Direction.LEFT);
			}
			handled = true;
		} else if ( id == android.R.id.home ) {
			// Home closes the right drawer only while the left one is closed, and the base class
			// then handles the click.
			if(!isDrawerOpen(BaseActivity.Direction.LEFT)) {
				closeDrawer(BaseActivity.Direction.RIGHT);
			}
			handled = super.onOptionsItemSelected(item);
		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public View getDrawerRight() {
		return mDrawerRightView;
	}

	/**
	 * Half the screen width by full height, e.g. 540 px wide on a 1080 px screen.
	 */
	public static DrawerLayout.LayoutParams getDrawerParams(Context context) {
		return new DrawerLayout.LayoutParams(Utils.getScreenWidth(context) / 2, DrawerLayout.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onClickParkingList() {
		Intent i = new Intent(this, ParkingListActivity.class);
		startActivity(i);
	}

	@Override
	public void onClickTrafficInfo() {
		Intent i = new Intent(this, WebActivity.class);
		i.putExtra("webview_url", "http://traffic.example/info");
		startActivity(i);
	}

	/**
	 * Navigation listener that empties the pin-type holder in the right drawer before each
	 * fragment switch, so the previous map's types do not remain.
	 */
	private class MapTabListener<T extends Fragment> extends SimpleNavigationListener<T> {

		public MapTabListener(Activity activity, String tag, Class<?> clz, Fragment fragment, Bundle args) {
			super(activity, tag, (Class<T>) clz, fragment, args);
		}

		public MapTabListener(Activity activity, String tag, Class<?> clz, Bundle args) {
			super(activity, tag, (Class<T>) clz, null, args);
		}

		@Override
		public void onSelected(FragmentTransaction ft) {
			LinearLayout pTypesContainer = (LinearLayout) getDrawerRight().findViewById(R.id.pin_types_holder);

			if ( pTypesContainer != null ) {
				pTypesContainer.removeAllViews();
			}

			super.onSelected(ft);
		}
	}

	@Override
	public void onConnected(Bundle bundle) {
		// getLastLocation returns null when no location is known, and then nothing is pushed.
		if ( LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient) != null){
			LocationShareManager.triggerLocationSharePush(LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient));
		}


	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		// When Play services offers a resolution its screen is started; otherwise the error text
		// is only logged.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this, 9000);
			} catch (IntentSender.SendIntentException e) {
				e.printStackTrace();
			}
		} else {
			Log.d(TAG, "Could not connect to :\n" + GooglePlayServicesUtil.getErrorString(connectionResult.getErrorCode()));
		}

	}
}
