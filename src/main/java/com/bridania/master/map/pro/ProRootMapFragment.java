/*
 * Shows a Google map in a child SupportMapFragment and fills it with pins through a ProPinManager
 * and an optional ProOverlayManager, both created by subclasses. When the child's activity is
 * created it calls setUpMapIfNeeded, which fetches the map, builds the managers once and registers
 * this fragment as map and cluster listener. After the map loads, refreshMapData clears the map
 * (now or after loading), runs a DataLoadTask to fill the pin manager off the UI thread, and then
 * draws the pins and updates the pin caddy on the UI thread. A tutorial overlay view is faded in
 * and out, and mOverlayShown records which of the two animations last finished.
 */
package com.bridania.master.map.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Pinnable;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;

import java.util.Collection;

public abstract class ProRootMapFragment extends BaseFragment
        implements GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapLoadedCallback,
        GoogleMap.OnMapLongClickListener,
        ClusterManager.OnClusterClickListener<Pin>,
        ClusterManager.OnClusterInfoWindowClickListener<Pin>,
        ClusterManager.OnClusterItemClickListener<Pin>,
        ClusterManager.OnClusterItemInfoWindowClickListener<Pin> {

    private static final String TAG = ProRootMapFragment.class.getSimpleName();

    private SupportMapFragment mMapFragment;
    private GoogleMap mMap;
    /**
     * Read from the fragment arguments in onCreate; null when the ModelType extra is absent.
     */
    private String mModelType;
    /**
     * -1 when the ModelId extra is absent.
     */
    private long mModelId;
    private ProPinManager mPinManager;
    private ProOverlayManager mOverlayManager;
    protected Callback mCallback;

    /**
     * Whole zoom level seen by the last onCameraChange; -1, set in onCreate, means no camera
     * change has been seen yet.
     */
    private int prevZoom;
    protected View mSavedView;
    private View mOverlayLayout;
    /**
     * Becomes true only when the fade-in ends and false only when the fade-out ends, so it stays
     * true while a fade-out runs.
     */
    private boolean mOverlayShown = false;
    private AlphaAnimation mOverlayFadeOutAnim, mOverlayFadeInAnim;
    /**
     * Latest load task; refreshMapData cancels it while running and builds a new one only once it
     * has finished or been cancelled.
     */
    private DataLoadTask mDataLoadTask;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getDrawerRight goes through this callback, so it depends on the hosting activity
        // supplying it.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        prevZoom = -1;

        mModelType = BundleChecker.getExtra("ModelType", null, getArguments());
        mModelId = BundleChecker.getExtra("ModelId", -1L, getArguments());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The caddy is cleared both when the view is created and when it is destroyed.
        clearSlidePinCaddy();

        // May be null when the layout has no overlay_container; showMapTutorial and
        // hideMapTutorial then do nothing.
        mOverlayLayout = getOverlayView(view);
        updateOverlayVisibility(mOverlayLayout);

        // only create map fragment once
        createMapFragment();

        if (shouldShowOverlay()) {
            showMapTutorial();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        clearSlidePinCaddy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Gps button
        MenuItem gpsItem = menu.findItem(R.id.menu_gps);
        // Items are inflated only when missing, so calls to supportInvalidateOptionsMenu rebuild
        // the menu without adding duplicate items.
        if (gpsItem == null) {
            inflater.inflate(R.menu.gps_menu, menu);
            gpsItem = menu.findItem(R.id.menu_gps);
        }

        // Until the map exists the icon shows the off state.
        if (mMapFragment != null && mMapFragment.getMap() != null && mMapFragment.getMap().isMyLocationEnabled()) {
            gpsItem.setIcon(R.drawable.icon_locate_on);
        } else {
            gpsItem.setIcon(R.drawable.icon_locate_off);
        }

        // Tutorial button
        MenuItem tutorialItem = menu.findItem(R.id.menu_tutorial);
        // A missing disable_main_menu key reads as false, so the tutorial and clear-saved items
        // appear by default.
        if (tutorialItem == null && !getArguments().getBoolean("disable_main_menu")) {
            inflater.inflate(R.menu.map_tutorial_menu, menu);
            tutorialItem = menu.findItem(R.id.menu_tutorial);
        }

        if (hasSaveEnabled() && !getArguments().getBoolean("disable_main_menu")) {
            MenuItem clearSaveItem = menu.findItem(R.id.menu_clear_save);
            if (clearSaveItem == null) {
                inflater.inflate(R.menu.map_menu_clear_saved, menu);
                clearSaveItem = menu.findItem(R.id.menu_clear_save);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.menu_gps) {
            if (mMapFragment != null && mMapFragment.getMap() != null) {
                // Toggles the my-location layer; with no map yet, nothing changes apart from the
                // menu redraw below.
                mMapFragment.getMap().setMyLocationEnabled(!mMapFragment.getMap().isMyLocationEnabled());
            }

            // This makes the options menu get invalidated and redrawn so that the location menu
            // item's icon will be updated right away
            getActivity().supportInvalidateOptionsMenu();

        } else if (id == R.id.menu_tutorial) {
            showMapTutorial();
        } else if (id == R.id.menu_clear_save) {
            getPinManager().clearSavedPins();
        } else if (id == R.id.map_menu_refresh) {
            getPinManager().loadData(true);
        }

        // The superclass result is returned for every item, handled here or not.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Creates the MapFragment, if we can find one already created in the
     * ChildFragmentManager, we use that one.
     */
    protected void createMapFragment() {
        Bundle localBundle;
        // The tag joins the concrete class name and the active app id, such as
        // "SomeMapFragment_3", so each subclass and app gets its own map fragment and one already
        // held by the child manager is reused instead of added again.
        mMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(
                this.getClass().getSimpleName() + "_" + PreferencesFactory.getGlobalPreferences().getActiveAppId());
        if (mMapFragment == null) {
            //noinspection UnnecessaryLocalVariable
            final SupportMapFragment localSupportMapFragment = mMapFragment = new SetUpMapFragment();
            // The initial camera comes from the subclass's getInitialLatLng and getInitialZoom and
            // is passed to the new map fragment under the MapOptions argument key.
            GoogleMapOptions localGoogleMapOptions = new GoogleMapOptions();
            LatLng localLatLng = getInitialLatLng();
            CameraPosition localCameraPosition = CameraPosition.fromLatLngZoom(
                    localLatLng, getInitialZoom());
            localGoogleMapOptions.camera(localCameraPosition);
            localBundle = new Bundle();
            localBundle.putParcelable("MapOptions", localGoogleMapOptions);
            localSupportMapFragment.setArguments(localBundle);
            FragmentTransaction localFragmentTransaction = getChildFragmentManager().beginTransaction();
            localFragmentTransaction.add(R.id.map_fragment_holder, localSupportMapFragment, this.getClass().getSimpleName() + "_" + PreferencesFactory.getGlobalPreferences().getActiveAppId());
            // commit runs later, so the map is not available yet;
            // SetUpMapFragment.onActivityCreated finishes the setup once it is.
            localFragmentTransaction.commit();
        }
        // Redraws the menu so the GPS icon matches the map's my-location state.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * The map is set up in onActivityCreated because the fragment's map is available only from
     * then on. It is a named public static class because the support library refuses to add an
     * anonymous fragment.
     */
    public static class SetUpMapFragment extends SupportMapFragment {
        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            // The parent fragment must be a ProRootMapFragment; the cast fails for any other
            // parent.
            super.onActivityCreated(savedInstanceState);
            ((ProRootMapFragment) getParentFragment()).setUpMapIfNeeded();
        }
    }

    /**
     * Makes sure the map is ready, and if it is, adds pins
     */
    public void setUpMapIfNeeded() {
        // The map is fetched only while none is held; if getMap still returns null, nothing below
        // runs and the method can simply be called again.
        if (getMap() == null) {
            setMap(getMapFragment().getMap());
        }

        if (getMap() != null) {
            // Managers are created once per fragment instance, while the listeners and map
            // settings below are applied again on every call.
            if (getPinManager() == null) {
                setPinManager(createProPinManager());
            }
            if (getOverlayManager() == null) {
                setOverlayManager(createProOverlayManager());
            }

            getMap().setOnMapLongClickListener(this);
            getMap().setOnCameraChangeListener(this);
            getMap().setOnMapLoadedCallback(this);
            // Only the two info-window listeners are registered with the cluster manager here;
            // cluster and item click listeners are not set in this method.
            getPinManager().getClusterManager().setOnClusterInfoWindowClickListener(this);
            getPinManager().getClusterManager().setOnClusterItemInfoWindowClickListener(this);
            // Hybrid is applied only when enabled; otherwise the map keeps whatever type it
            // already has.
            if (PreferencesFactory.getActiveMapPreferences().hasHybridMapEnabled()) {
                getMap().setMapType(GoogleMap.MAP_TYPE_HYBRID);
            }
            UiSettings uiSettings = getMap().getUiSettings();
            uiSettings.setTiltGesturesEnabled(PreferencesFactory.getActiveMapPreferences().getTiltGesturesEnabled());
            uiSettings.setRotateGesturesEnabled(PreferencesFactory.getActiveMapPreferences().getRotateGesturesEnabled());
        }
    }

    protected void showMapTutorial() {
        if (mOverlayLayout != null) {
            // The fade-in is skipped while the overlay counts as shown, but the click listener is
            // set again each time.
            if (!mOverlayShown) {
                fadeInOverlay();
            }

            // Tapping anywhere on the overlay hides it and then tells the subclass through
            // onOverlayClosed.
            mOverlayLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideMapTutorial();
                    onOverlayClosed();
                }
            });
        }
    }

    private void hideMapTutorial() {
        if (mOverlayLayout != null) {
            fadeOutOverlay();
        }
    }

    public View getOverlayView(View root) {
        return root.findViewById(R.id.overlay_container);
    }

    private void fadeOutOverlay() {
        // Each animation and its listener are built on first use and reused afterwards.
        if (mOverlayFadeOutAnim == null) {
            mOverlayFadeOutAnim = new AlphaAnimation(1.0f, 0.0f);
            mOverlayFadeOutAnim.setDuration(500);
            mOverlayFadeOutAnim.setRepeatCount(0);
            mOverlayFadeOutAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hiding happens only at the end of the fade, so the overlay stays clickable
                    // until then.
                    mOverlayLayout.setVisibility(View.GONE);
                    mOverlayShown = false;
                }
            });
        }

        mOverlayLayout.startAnimation(mOverlayFadeOutAnim);
    }

    private void fadeInOverlay() {
        if (mOverlayFadeInAnim == null) {
            mOverlayFadeInAnim = new AlphaAnimation(0.0f, 1.0f);
            mOverlayFadeInAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // A fade-in started while the overlay already counts as shown is cancelled,
                    // but the view is still made visible.
                    if (mOverlayShown) {
                        animation.cancel();
                    }
                    mOverlayLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mOverlayLayout.setVisibility(View.VISIBLE);
                    mOverlayShown = true;
                }
            });
            mOverlayFadeInAnim.setDuration(500);
            mOverlayFadeInAnim.setRepeatCount(0);
        }
        mOverlayLayout.startAnimation(mOverlayFadeInAnim);
    }

    public String getModelType() {
        return mModelType;
    }

    public long getModelId() {
        return mModelId;
    }

    public void setPinManager(ProPinManager pProPinManager) {
        mPinManager = pProPinManager;
    }

    public ProPinManager getPinManager() {
        return mPinManager;
    }

    public void setOverlayManager(ProOverlayManager pProOverlayManager) {
        mOverlayManager = pProOverlayManager;
    }

    public ProOverlayManager getOverlayManager() {
        return mOverlayManager;
    }

    public void setMap(GoogleMap pGoogleMap) {
        mMap = pGoogleMap;
    }

    public GoogleMap getMap() {
        return mMap;
    }

    public SupportMapFragment getMapFragment() {
        return mMapFragment;
    }

    public View getDrawerRight() {
        return mCallback.getDrawerRight();
    }

    public void onCameraChange(CameraPosition cameraPosition) {
        // Zoom is cut to an int, so only crossing a whole level counts: 12.3 to 12.9 is no change,
        // while 12.9 to 13.1 calls onMapZoomChanged.
        int curZoom = (int) cameraPosition.zoom;

        // The first camera change only records the level and never reports a zoom change.
        if (prevZoom == -1) {
            prevZoom = curZoom;
        } else {
            if (prevZoom != curZoom) {
                onMapZoomChanged(cameraPosition);
            }

            prevZoom = curZoom;
        }
        if (getOverlayManager() != null) {
            getOverlayManager().onCameraChange(cameraPosition);
        }

        // Clusters are recomputed on every camera change, not only on zoom changes.
        getPinManager().getClusterManager().cluster();
    }

    protected abstract ProPinManager createProPinManager();

    protected abstract ProOverlayManager createProOverlayManager();

    protected abstract LatLng getInitialLatLng();

    protected abstract float getInitialZoom();

    protected abstract void updateOverlayVisibility(View root);

    protected abstract boolean shouldShowOverlay();

    protected abstract void onOverlayClosed();

    protected abstract void checkForUpdate();

    protected abstract void clearSlidePinCaddy();

    protected abstract boolean hasSaveEnabled();

    protected abstract void updatedSavedPinView();

    protected abstract void updateSlidePinCaddy();

    protected abstract boolean showMarkerInfoWindow();

    protected abstract void onMapZoomChanged(CameraPosition cameraPosition);

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    protected void assignIntentBehavior(Pinnable pPin) {

    }


    @Override
    public void onMapLongClick(final LatLng point) {
        // A long press does nothing unless the pin manager has saving enabled.
        if (getPinManager().hasSaveEnabled()) {
            final ProPinManager pinManager = getPinManager();

            // This is what will appear in the Alert Dialog
            AlertDialog.Builder pinDialog = new AlertDialog.Builder(getActivity());

            LayoutInflater inflater = LayoutInflater.from(this.getActivity());
            // Inflated with no parent because the dialog supplies the container.
            View dialogLayout = inflater.inflate(R.layout.map_saved_pin_create, null);
            pinDialog.setView(dialogLayout);

            final EditText titleEdit = (EditText) dialogLayout.findViewById(R.id.saved_pin_title);

            pinDialog.setPositiveButton(R.string.general_save, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    String title = titleEdit.getText().toString();
                    // An empty title falls back to the map_user_pin string.
                    if (!TextUtils.isEmpty(title)) {
                        pinManager.addSavedPin(title, point, mMap);
                    } else {
                        // Fall back to the default title when none was entered
                        pinManager.addSavedPin(getString(R.string.map_user_pin), point, mMap);
                    }

                    // If save layer isn't on, turn it on now
                    if (!pinManager.isCategoryEnabled(ProPinManager.mSavedPinName)) {
                        pinManager.setCategoryEnabled(ProPinManager.mSavedPinName, true);
                        // Lets the subclass reflect the saved-pin layer it has just turned on.
                        updatedSavedPinView();
                    }

                    dialog.cancel();
                }
            });

            pinDialog.show();
        }
    }

    /**
     * Each map load triggers a full refresh, clearing the map before the data is reloaded.
     */
    public void onMapLoaded() {
        refreshMapData(false);
    }

    protected void refreshMapData() {
        refreshMapData(false);
    }

    protected void refreshMapData(final boolean pJustData) {
        // Update in-memory values
        getPinManager().updatePositioningValues(getMap().getCameraPosition(), getMap().getProjection().getVisibleRegion());

        // If we are going to do a total refresh we will need to clear the map else we just want to update the data
        if (!pJustData) {
            // A full refresh clears the map at once; a data-only refresh leaves the old pins
            // visible and clears them in dataLoaded, just before redrawing.
            getMap().clear();
            clearSlidePinCaddy();
        }

        if (getOverlayManager() != null) {
            // Overlay setup uses the zoom of the current camera.
            getOverlayManager().init(getMap().getCameraPosition().zoom);
        }

        if (!pJustData) {
            // checkForUpdate runs only on a full refresh.
            checkForUpdate();
        }

        // make sure to cancel a data load that is still running
        if (mDataLoadTask != null && mDataLoadTask.getStatus() == AsyncTask.Status.RUNNING) {
            // The pin manager is told to stop before the task itself is cancelled with
            // interruption.
            mPinManager.cancelLoad();
            mDataLoadTask.cancel(true);
        }

        // Traced cases: with no task, a finished task or the task just cancelled above, a new one
        // is built; otherwise the current task object is kept and handed to Utils.executeSafely.
        if (mDataLoadTask == null || (mDataLoadTask != null && (mDataLoadTask.getStatus() == AsyncTask.Status.FINISHED || mDataLoadTask.isCancelled()))) {
            mDataLoadTask = new DataLoadTask(getPinManager(),
                    new DataLoadTaskCallback() {
                        @Override
                        public void dataLoaded() {
                            // If the fragment has been detached by the time loading ends, the
                            // results are not drawn.
                            if (getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Clearing here, right before redrawing, keeps the map
                                        // empty for as short a time as possible.
                                        if (pJustData) {
                                            getMap().clear();
                                            clearSlidePinCaddy();
                                        }

                                        if (getPinManager() != null) {
                                            if (pJustData) {
                                                // Repeated because getMap().clear() above removes
                                                // everything drawn on the map.
                                                getOverlayManager().init(getMap().getCameraPosition().zoom);
                                            }

                                            // Add all of the data to the map
                                            getPinManager().addAllPinsToMap();

                                            // Update the pins based on the enabled state of their categories
                                            getPinManager().updateAllEnabledPins();
                                        }

                                        updateSlidePinCaddy();

                                        if (!pJustData) {
                                            // The marker info window is shown only after a full
                                            // refresh.
                                            showMarkerInfoWindow();
                                        }

                                        // Called after every load; it is an empty hook in this
                                        // class.
                                        updatePath();
                                    }
                                });
                            }
                        }
                    });
        }
        Utils.executeSafely(mDataLoadTask);
    }

    public void updatePath() {

    }


    public interface Callback {
        View getDrawerRight();
    }

    public interface DataLoadTaskCallback {
        // onPostExecute called this method to let the manager know that this is done
        void dataLoaded();
    }

    /**
     * Static, so the task holds no fragment reference of its own; only the callback passed in
     * reaches back to the fragment.
     */
    public static class DataLoadTask extends AsyncTask<Object, Void, Void> {

        private ProPinManager mProPinManager;
        private DataLoadTaskCallback mDataLoadCallback;

        public DataLoadTask(ProPinManager pProPinManager, DataLoadTaskCallback pDataLoadCallback) {
            mProPinManager = pProPinManager;
            mDataLoadCallback = pDataLoadCallback;
        }

        @Override
        protected Void doInBackground(Object... params) {
            // With a null manager no data is loaded, but onPostExecute still reports completion.
            if (mProPinManager != null) {
                // A cancelled load runs on to its end; the next one waits for it, as both fill the
                // same manager's lists.
                synchronized (mProPinManager) {
                    mProPinManager.loadRootData();
                    mProPinManager.resetLoadIfNeeded();
                }
            }

            return null;
        }

        protected void onPostExecute(Void pNothing) {
            // AsyncTask runs this on the UI thread only for tasks that were not cancelled, so a
            // cancelled load never reaches dataLoaded.
            mDataLoadCallback.dataLoaded();
        }
    }


    @Override
    public boolean onClusterClick(Cluster<Pin> cluster) {
        // Returning false lets the cluster manager's default handling run.
        return false;
    }

    @Override
    public void onClusterInfoWindowClick(Cluster<Pin> cluster) {
        Collection<Pin> items = cluster.getItems();
        // The array is sized from getSize, and each pin in the cluster fills one slot in iteration
        // order.
        long[] list = new long[cluster.getSize()];
        int count = 0;

        for (Pin pin : items) {
            list[count++] = pin.getPinId();
        }

        Intent i = new Intent(getActivity(), POIActivity.class);
        // POIActivity receives the pin ids of every pin in the cluster under poi_list_id.
        i.putExtra("poi_list_id", list);
        startActivity(i);

    }

    @Override
    public boolean onClusterItemClick(Pin pin) {
        return false;
    }

    @Override
    public void onClusterItemInfoWindowClick(Pin pin) {
        // Forwards the pin's Pinnable to assignIntentBehavior, which does nothing in this class.
        assignIntentBehavior(pin.getPinnable());
    }
}
