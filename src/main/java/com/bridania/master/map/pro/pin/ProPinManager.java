/*
 * Places a map's pins on a GoogleMap as markers, grouping the pins that allow it through a
 * FestClusterManager and drawing each icon by tinting pin bitmaps onto a canvas. A subclass
 * supplies loadData, and resetData creates the shared collections. After that, addAllPinsToMap
 * adds the category pins first and then the user's saved pins, with every marker hidden at first.
 * Visibility then follows per-map category switches kept in preferences: updateAllEnabledPins
 * rebuilds the cluster items and shows or hides the ungrouped markers. Saved pins are stored in
 * preferences under contiguous indexes from zero, and markerMap links each pin to its marker so
 * clicks, info windows and visibility changes can find either side.
 */
package com.bridania.master.map.pro.pin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.map.FestClusterManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.crashlytics.android.Crashlytics;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.model.Pin;
import com.garravik.data.model.Place;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Only loadData is abstract; all the marker, icon, visibility and saved-pin handling below is
 * shared by every subclass.
 */
public abstract class ProPinManager {

    private static final String TAG = ProPinManager.class.getSimpleName();
    /**
     * Read once, when the class is first loaded, so the preferences must be usable by then, and
     * later changes to the stored name are not seen here.
     */
    protected static final String PIN_MAPPING_STAGE = PreferencesFactory.getActiveMapPreferences().getVenuePinName();

    /**
     * Static, so every instance shares it. It is set by addAllPinsToMap, and
     * updateCategoryEnabledPins calls a method on it, so that method must run first.
     */
    public static String mSavedPinName;

    protected Context mContext;
    protected GoogleMap mGMap;
    private boolean mSaveEnabled;
    protected List<Long> mExcludedCategoryIds;
    /**
     * Set by cancelLoad and cleared only by resetData.
     */
    protected boolean mCancelLoad;
    protected long mExcludePoi;
    private boolean mSingleSavePinOnly;
    /**
     * Becomes true once the map's newest asset has a custom saved-pin icon, and nothing here sets
     * it back to false.
     */
    private boolean mUseCustomSavePin = false;
    protected CameraPosition mCameraPosition;
    protected VisibleRegion mVisibleRegion;
    protected Map mMap;

    private FestClusterManager<Pin> mClusterManager;

    public FestClusterManager<Pin> getClusterManager() {
        return mClusterManager;
    }

    public void updatePositioningValues(CameraPosition cameraPosition, VisibleRegion visibleRegion) {
        this.mCameraPosition = cameraPosition;
        this.mVisibleRegion = visibleRegion;
    }

    protected ArrayList<String> categories;

    protected HashMap<String, List<Pin>> categoryPins;

    protected ArrayList<Pin> savedPins;

    /**
     * Icon cache that saves decoding and tinting a bitmap for every marker. Saved pins are keyed
     * by their color int, and cluster icons by the hash of a "Grouped_" label.
     */
    protected SparseArray<BitmapDescriptor> iconBitmapDescriptors;

    protected List<CategoryContainer> categoryContainers;
    /**
     * Weak keys, so an entry goes away once its Pin is no longer held anywhere else. Grouped pins
     * only get an entry when the renderer draws them as single markers.
     */
    private WeakHashMap<Pin, Marker> markerMap = new WeakHashMap<Pin, Marker>();

    public ProPinManager(Context context, Map map, GoogleMap gMap, boolean saveEnabled, boolean singleSavePinOnly, List<Long> excludedCategoryIds, long excludePoi) {
        mContext = context;
        mGMap = gMap;
        mSaveEnabled = saveEnabled;
        mSingleSavePinOnly = singleSavePinOnly;
        mExcludedCategoryIds = excludedCategoryIds;
        mCancelLoad = false;
        mExcludePoi = excludePoi;
        mMap = map;

        // The manager must be assigned before PinRenderer is built, because the renderer's
        // constructor passes mClusterManager to its superclass.
        mClusterManager = new FestClusterManager<Pin>(context, mGMap);
        mClusterManager.setProPinManager(this);
        // Point the map's listeners at the listeners implemented by the cluster manager.
        mClusterManager.setRenderer(new PinRenderer());
        mGMap.setOnCameraChangeListener(mClusterManager);
        mGMap.setOnMarkerClickListener(mClusterManager);
        mGMap.setOnInfoWindowClickListener(mClusterManager);

    }

    public boolean hasSaveEnabled() {
        return this.mSaveEnabled;
    }

    public abstract void loadData(final boolean forceUpdate);

    public List<CategoryContainer> getCategoryContainers() {
        return categoryContainers;
    }

    public void loadRootData() {
        loadData(false);
    }

    /**
     * Data is rebuilt only after cancelLoad; otherwise this call does nothing.
     */
    public void resetLoadIfNeeded() {
        if (mCancelLoad) {
            resetData();
        }
    }

    public void cancelLoad() {
        mCancelLoad = true;
    }

    /**
     * The collections are null until this runs, and the add and update methods below use them
     * without checks, except for the null checks on categories.
     */
    protected void resetData() {
        mCancelLoad = false;
        iconBitmapDescriptors = new SparseArray<>();
        categoryContainers = new ArrayList<>();
        categories = new ArrayList<>();
        categoryPins = new HashMap<>();
        mClusterManager.clearItems();
        savedPins = new ArrayList<>();
    }

    /**
     * Add all pin markers to Map.
     */
    public void addAllPinsToMap() {
        // The markers of the load before are gone from the map. Their entries would keep the
        // earlier, equal pins as keys and vanish once those are collected, losing the new markers.
        markerMap.clear();
        // Read again on every load, so a changed preference takes effect at the next
        // addAllPinsToMap.
        mSavedPinName = PreferencesFactory.getActiveMapPreferences().getSavedPinName();
        MapAssets mapAsset = null;

        List<MapAssets> mapAssets = new MapDao().getAssets(mMap.getMapId());
        if (mapAssets != null && mapAssets.size() > 0) {
            // When a map has several assets, the last one in the list decides whether the custom
            // saved icon is used.
            mapAsset = mapAssets.get(mapAssets.size() - 1);
        }

        if (mapAsset != null && mapAsset.hasCustomSavedPinIcon()) {
            mUseCustomSavePin = true;
            // The custom name replaces the preference name, so the saved category is matched
            // against this string from now on.
            mSavedPinName = mContext.getResources().getString(R.string.MP_PIN_CUSTOM_SAVED_NAME);
        }
        // Category pins go first; at that point a fresh load has not yet added the saved category
        // to categories, so getCategoryPins does not return saved pins.
        addAllCategoryPinsToMap();
        addAllSavedPinsToMap();
    }

    protected void addAllSavedPinsToMap() {
        if (mSaveEnabled) {
            String label = mSavedPinName;
            // -1 is the category id that getPinColorBasedOnCategoryId maps to the saved-pin color.
            int labelColor = getPinColorBasedOnCategoryId(-1L);
            if (mUseCustomSavePin) {
                label = mContext.getResources().getString(R.string.MP_PIN_CUSTOM_SAVED_NAME);
                labelColor = mContext.getResources().getColor(R.color.MP_PIN_CUSTOM_SAVED_COLOR);
            }

            // The saved category is appended after the loaded ones, so it comes last in both
            // lists.
            categoryContainers.add(new CategoryContainer(label, labelColor));
            categories.add(label);
            // Replaces savedPins with a new list read from preferences.
            loadSavedPins();
            for (Pin pin : savedPins) {

                LatLng position = new LatLng(pin.getLatitude(), pin.getLongitude());
                // A null or empty label becomes a single space for the title. Markers start hidden
                // until updateCategoryEnabledPins applies the category switch.
                MarkerOptions marker = new MarkerOptions()
                        .position(position)
                        .title(((pin.getLabel() != null && !"".equalsIgnoreCase(pin.getLabel())) ? pin.getLabel() : " "))
                        .visible(false);

                BitmapDescriptor bitmapDescriptor;
                // Color.parseColor needs a string such as "#E53935", which gives the opaque int
                // 0xFFE53935 used as the cache key.
                int pinColor = Color.parseColor(pin.getColor());
                if (iconBitmapDescriptors.indexOfKey(pinColor) >= 0) {
                    bitmapDescriptor = iconBitmapDescriptors.get(pinColor);
                } else {
                    Bitmap pinBitmap;
                    // The custom icon is drawn untinted (pinColor -1) but is still cached under
                    // the pin color, so later pins of that color reuse it.
                    if (mUseCustomSavePin) {
                        pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.custom_saved_pin_icon);
                        Bitmap composite = createPinComposite(pinBitmap, -1, null, -1, null, -1);
                        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(composite);
                        iconBitmapDescriptors.put(pinColor, bitmapDescriptor);
                        // The source and composite bitmaps are recycled only after the descriptor
                        // has been built from the composite.
                        pinBitmap.recycle();
                        composite.recycle();
                    } else {
                        pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
                        Bitmap composite = createPinComposite(pinBitmap, pinColor, null, -1, null, -1);
                        bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(composite);
                        iconBitmapDescriptors.put(pinColor, bitmapDescriptor);
                        pinBitmap.recycle();
                        composite.recycle();
                    }
                }
                marker.icon(bitmapDescriptor);

                // When memory runs out, this pin is logged and skipped while the loop continues.
                // With no markerMap entry, visibility updates pass over it.
                try {
                    Marker mar = mGMap.addMarker(marker);
                    markerMap.put(pin, mar);
                } catch (OutOfMemoryError memErr) {
                    Log.e(TAG, "ProFestMapPinManager addMarker memory issue", memErr);
                    Crashlytics.log("ProFestMapPinManager addMarker memory issue");
                }
            }
            // Reclusters so the cluster manager redraws its items after this batch.
            mClusterManager.cluster();
        }
    }

    protected void addAllCategoryPinsToMap() {
        // false returns the pins of every category whatever its switch says, because each marker
        // is created hidden and shown later.
        List<Pin> pins = getCategoryPins(false);
        for (Pin pin : pins) {
            LatLng position = new LatLng(pin.getLatitude(), pin.getLongitude());
            MarkerOptions marker = new MarkerOptions()
                    .position(position)
                    .title(((pin.getLabel() != null && !"".equalsIgnoreCase(pin.getLabel())) ? pin.getLabel() : " "))
                    .visible(false);

            BitmapDescriptor bitmapDescriptor;

            if (iconBitmapDescriptors.indexOfKey(pin.getLabel().hashCode()) >= 0) {
                bitmapDescriptor = iconBitmapDescriptors.get(pin.getLabel().hashCode());
            } else {
                Bitmap pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
                // A pin with no color gets -1, which createPinComposite takes as no tint, leaving
                // the blank pin as drawn.
                int color = ((pin.getColor() == null) ? -1 : Color.parseColor(pin.getColor()));

                Bitmap composite = createPinComposite(pinBitmap, color, null, -1, null, -1);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(composite);
                iconBitmapDescriptors.put(color, bitmapDescriptor);
                pinBitmap.recycle();
                composite.recycle();
            }
            marker.icon(bitmapDescriptor);

            try {
                Marker mar;
                // Groupable pins go to the cluster manager, and PinRenderer creates their markers.
                // The options built above are used only for the ungrouped branch.
                if (pin.canGroup()) {
                    mClusterManager.addItem(pin);
                } else {
                    mar = mGMap.addMarker(marker);
                    markerMap.put(pin, mar);
                }
            } catch (OutOfMemoryError memErr) {
                Log.e(TAG, "ProFestMapPinManager addMarker memory issue", memErr);
                Crashlytics.log("ProFestMapPinManager addMarker memory issue");
            }
        }
        mClusterManager.cluster();
    }

    /**
     * Updates Pin enabled/disables states
     */
    public void updateAllEnabledPins() {
        // Before the first resetData, categories is null and nothing is updated.
        if (categories != null) {
            // Cluster items are cleared first because updateCategoryEnabledPins only adds grouped
            // pins. Re-adding them per enabled category is how grouped pins of disabled categories
            // drop out.
            mClusterManager.clearItems();
            for (String category : categories) {
                updateCategoryEnabledPins(category);
            }
        }
    }

    public void updateCategoryEnabledPins(String category) {
        boolean catEnabled = isCategoryEnabled(category);
        // Matched ignoring case, so a category that differs from the saved name only in case is
        // treated as the saved category.
        if (mSavedPinName.equalsIgnoreCase(category)) {
            for (Pin pin : savedPins) {
                Marker marker = markerMap.get(pin);
                // A marker is touched only when its visibility has to change. Pins whose marker
                // creation failed have no entry and are skipped.
                if (marker != null && marker.isVisible() != catEnabled) {
                    marker.setVisible(catEnabled);
                }
            }
        } else {
            List<Pin> catPins = categoryPins.get(category);
            if (catPins != null) {
                for (Pin pin : catPins) {
                    // Grouped pins are only added here, never removed. Disabling a category
                    // through this method alone leaves its grouped pins in the cluster manager.
                    if (pin.canGroup()) {
                        if (catEnabled) {
                            mClusterManager.addItem(pin);
                        }
                    } else {
                        Marker marker = markerMap.get(pin);
                        if (marker != null && marker.isVisible() != catEnabled) {
                            marker.setVisible(catEnabled);
                        }
                    }
                }
            }
        }
        // Runs once per category, so updateAllEnabledPins reclusters once for each category in the
        // list.
        mClusterManager.cluster();
    }

    protected ArrayList<Pin> getCategoryPins(boolean onlyEnable) {
        ArrayList<Pin> catPins = new ArrayList<>();
        if (categories != null) {
            for (String category : categories) {
                // With onlyEnable true, categories switched off in preferences are left out; with
                // false, every category counts.
                if (!onlyEnable || (onlyEnable && isCategoryEnabled(category))) {
                    // Here the saved category is matched case-sensitively, unlike in
                    // updateCategoryEnabledPins.
                    if (mSavedPinName.equals(category)) {
                        catPins.addAll(savedPins);
                    } else if (categoryPins != null){
                        catPins.addAll(categoryPins.get(category));
                    }
                }
            }
        }
        return catPins;
    }

    public void addSavedPin(String pinName, LatLng latLng, GoogleMap gmap) {
        // In single-pin mode, the earlier saved pin is removed from storage and the map before the
        // new one is added.
        if (mSingleSavePinOnly) {
            clearSavedPins();
        }
        Pin pin = new Pin();
        // The id is the absolute sum of the coordinates, truncated: 51.5 and -0.12 give 51.38,
        // which becomes 51.
        pin.setPinId((long) Math.abs(latLng.latitude + latLng.longitude));
        pin.setLatitude(latLng.latitude);
        pin.setLongitude(latLng.longitude);
        pin.setLabel(pinName);
        // Only the low 24 bits are kept, so alpha is dropped: 0xFFE53935 becomes "#E53935".
        pin.setColor(String.format("#%06X", (0xFFFFFF & getPinColorBasedOnCategoryId(-1L))));

        BitmapDescriptor bitmapDescriptor;
        Bitmap pinBitmap;
        int pinColor = getPinColorBasedOnCategoryId(-1L);
        if (iconBitmapDescriptors.indexOfKey(pinColor) >= 0) {
            bitmapDescriptor = iconBitmapDescriptors.get(pinColor);
        } else if (mUseCustomSavePin) {
            pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.custom_saved_pin_icon);
            Bitmap composite = createPinComposite(pinBitmap, -1, null, -1, null, -1);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(composite);
            iconBitmapDescriptors.put(pinColor, bitmapDescriptor);
            pinBitmap.recycle();
            composite.recycle();
        } else {
            pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
            Bitmap composite = createPinComposite(pinBitmap, pinColor, null, -1, null, -1);
            bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(composite);
            iconBitmapDescriptors.put(pinColor, bitmapDescriptor);
            pinBitmap.recycle();
            composite.recycle();
        }

        // Unlike markers made at load, this one is visible at once, and it goes on the gmap
        // argument rather than on mGMap.
        Marker marker = gmap.addMarker(new MarkerOptions()
                        .position(latLng)
                        .title(pin.getLabel())
                        .icon(bitmapDescriptor)
        );
        markerMap.put(pin, marker);
        savedPins.add(pin);
        // Every saved pin is rewritten at its list index, so storage stays in step with savedPins.
        storeSavedPins();
    }

    /**
     * Reads indexes 0, 1, 2 and so on until loadPinV3 returns null. A gap in stored indexes
     * therefore hides every pin after it, which is why removal keeps the indexes contiguous.
     */
    private void loadSavedPins() {
        boolean keepLooking = true;
        int index = 0;
        savedPins = new ArrayList<Pin>();
        while (keepLooking) {
            // The default saved color is passed to loadPinV3 with each read.
            String strColor = String.format("#%06X", (0xFFFFFF & getPinColorBasedOnCategoryId(-1L)));
            Pin pin = PreferencesFactory.getActiveMapPreferences().loadPinV3(mMap.getName(), index, strColor);
            if (pin != null) {
                savedPins.add(pin);
                index++;
            } else {
                keepLooking = false;
            }
        }
    }

    private void storeSavedPins() {
        int index = 0;
        for (Pin pin : savedPins) {
            PreferencesFactory.getActiveMapPreferences().savePinV3(mMap.getName(), index, pin);
            index++;
        }
    }

    /**
     * Each stored entry is cleared at the pin's current index, and its marker is removed. Every
     * pin needs a marker in markerMap, because remove is called on the lookup result.
     */
    public void clearSavedPins() {
        for (Pin pin : savedPins) {
            PreferencesFactory.getActiveMapPreferences().clearPin(mMap.getName(), savedPins.indexOf(pin));
            (markerMap.get(pin)).remove();
            // Runs once per pin, while savedPins still holds the old list, which is replaced only
            // after the loop.
            updateAllEnabledPins();
        }
        savedPins = new ArrayList<Pin>();
    }

    /**
     * pin must equal an element of savedPins; otherwise indexOf gives -1 and get throws. The label
     * is copied to the held pin, and the passed pin is stored at that index.
     */
    public void updateSavedPin(Marker marker, Pin pin) {
        int index = savedPins.indexOf(pin);
        Pin savedPin = savedPins.get(index);
        savedPin.setLabel(pin.getLabel());
        PreferencesFactory.getActiveMapPreferences().savePinV3(mMap.getName(), index, pin);
        // Hiding and showing the info window again makes it redraw with the new title.
        marker.hideInfoWindow();
        marker.setTitle(pin.getLabel());
        marker.showInfoWindow();
    }

    /**
     * The marker is removed even when pin is not in savedPins. Storage changes only for a known
     * pin.
     */
    public void removeSavedPin(Marker marker, Pin pin) {
        marker.setVisible(false);
        marker.remove();
        if (savedPins.indexOf(pin) != -1) {
            // The last stored index is cleared and the remaining pins are rewritten contiguously.
            PreferencesFactory.getActiveMapPreferences().clearPin(mMap.getName(), savedPins.size() - 1);
            // Example: with pins stored at 0, 1 and 2, removing the one at 1 clears index 2. The
            // two left are then rewritten at 0 and 1.
            savedPins.remove(pin);
            storeSavedPins();
        }
        // Reapplies the saved category's switch to the remaining saved markers.
        updateCategoryEnabledPins(mSavedPinName);
    }

    /**
     * One top-level category for a list of categories, with optional child categories. isParent is
     * true when it has at least one child.
     */
    public static class CategoryContainer {
        public Category category;
        public List<Category> children;

        public CategoryContainer(String category) {
            this.category = new Category(category);
            children = new ArrayList<>();
        }

        public CategoryContainer(String category, int color) {
            this.category = new Category(category, color);
            children = new ArrayList<>();
        }

        public void addChild(Category category) {
            children.add(category);
        }

        /**
         * A child with that name must already exist, because findChild returns null when none
         * matches.
         */
        public void addChildView(String category, View view) {
            findChild(category).view = view;
        }

        public Category findChild(String name) {
            for (Category cat : children) {
                if (cat.name.equals(name)) {
                    return cat;
                }
            }
            return null;
        }

        public boolean isParent() {
            return children != null && children.size() > 0;
        }

        /**
         * Containers are equal when their category names match ignoring case, so a list's contains
         * and indexOf treat "Food" and "food" as one.
         */
        @Override
        public boolean equals(Object o) {
            return ((o instanceof CategoryContainer) ? (category.name.equalsIgnoreCase(((CategoryContainer) o).category.name)) : super.equals(o));
        }

    }

    /**
     * Name, optional view and color of one category; -1 is used as the color when none is given.
     */
    public static class Category {
        public String name;
        public View view;
        public int color;

        public Category() {
            this(null, null, -1);
        }

        public Category(String name) {
            this(name, null, -1);
        }

        public Category(String name, View view) {
            this(name, view, -1);
        }

        public Category(String name, int color) {
            this(name, null, color);
        }

        public Category(String name, View view, int color) {
            this.name = name;
            this.color = color;
            this.view = view;
        }

    }

    public void showMarkerInfoWindow(Place poi, final GoogleMap gmap) {
        // Zooms to level 18 when no zoom is given.
        showMarkerInfoWindow(poi, gmap, 18);
    }

    public void showMarkerInfoWindow(Place poi, final GoogleMap gmap, float zoomLevel) {
        Pin pin = null;
        // Every category's pins are searched, enabled or not, and the first pin whose Place has
        // the same place id is used.
        List<Pin> pins = getCategoryPins(false);
        for (Pin loadedPin : pins) {
            Place place = (Place) loadedPin.getPinnable();
            if (place != null && place.getPlaceId() == poi.getPlaceId()) {
                pin = loadedPin;
                break;
            }
        }

        if (pin != null) {
            final Pin foundPin = pin;
            CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pin.getPosition(), zoomLevel);
            // The info window is opened only once the camera animation finishes; a cancelled
            // animation opens nothing.
            gmap.animateCamera(update, new GoogleMap.CancelableCallback() {
                @Override
                public void onFinish() {
                    // The Handler posts to the looper of the thread running onFinish. The 250 ms
                    // delay lets the map settle before the window opens.
                    Handler handler = new Handler();
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            Marker marker = markerMap.get(foundPin);
                            // A grouped pin that is currently drawn inside a cluster has no marker
                            // here, so no window opens.
                            if (marker != null) {
                                marker.showInfoWindow();
                            }
                        }
                    };
                    handler.postDelayed(runnable, 250);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            Log.d(TAG, "Pin is null.");
        }
    }

    public boolean isCategoryEnabled(String category) {
        // The key is the map id followed by the category name: an id of 42 and "Food" give
        // "42Food", so each map keeps its own switches.
        return PreferencesFactory.getActiveMapPreferences().pinCategoryEnabled(mMap.getMapId() + category);
    }

    public void setCategoryEnabled(String category, boolean isEnabled) {
        PreferencesFactory.getActiveMapPreferences().setPinCategoryEnabled(mMap.getMapId() + category, isEnabled);
    }

    /**
     * Id -1 gives the saved-pin color and -2 gives blue; id 0 and every other id give white.
     */
    protected int getPinColorBasedOnCategoryId(long categoryId) {
        int pinColor;
        if (categoryId == 0L) {
            pinColor = mContext.getResources().getColor(R.color.white);
        } else if (categoryId == -1L) {
            pinColor = mContext.getResources().getColor(R.color.map_color_saved);
        } else if (categoryId == -2L) {
            pinColor = Color.BLUE;
        } else {
            pinColor = mContext.getResources().getColor(R.color.white);
        }
        return pinColor;
    }

    /**
     * Linear scan comparing marker ids; it returns null when no pin in markerMap has that marker.
     */
    public Pin getPinFromMarker(Marker marker) {
        Pin selectedPin = null;
        for (java.util.Map.Entry<Pin, Marker> entry : markerMap.entrySet()) {
            if (marker.getId().equals(entry.getValue().getId())) {
                selectedPin = entry.getKey();
                break;
            }
        }
        return selectedPin;
    }

    /**
     * Draws the pin bitmap tinted with the pin color, then the icon bitmap tinted with the icon color
     * over it, then the optional text centered on top.  A color of -1 means no tint.
     *
     * @param pinBitmap  Bitmap of the pin
     * @param pinColor   Color of the pin
     * @param iconBitmap Bitmap drawn over the pin
     * @param iconColor  Color of the icon
     * @param txt        Text drawn over the pin
     * @param txtColor   Color of the text, white if -1
     * @return The composite bitmap
     */
    public Bitmap createPinComposite(Bitmap pinBitmap, int pinColor, Bitmap iconBitmap, int iconColor, String txt, int txtColor) {
        Bitmap Composite;
        // The canvas takes the pin bitmap's size, or the icon's when there is no pin bitmap.
        // Without either, the call throws.
        if (pinBitmap != null) {
            Composite = Bitmap.createBitmap(pinBitmap.getWidth(), pinBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else if (iconBitmap != null) {
            Composite = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        } else {
            throw new IllegalStateException("pinBitmap or iconBitmap must be non-null");
        }

        Canvas c = new Canvas(Composite);
        Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);

        if (pinBitmap != null && !pinBitmap.isRecycled()) {
            // MULTIPLY multiplies each channel, so a white pin shape takes the given color. -1 is
            // also opaque white as an int, and multiplying by white would leave the bitmap
            // unchanged anyway.
            if (pinColor != -1) {
                p.setColorFilter(new PorterDuffColorFilter(pinColor, PorterDuff.Mode.MULTIPLY));
            } else {
                // The same Paint is used for the pin and the icon, so the filter is cleared to
                // stop the pin's tint from carrying over to the icon.
                p.setColorFilter(null);
            }
            c.drawBitmap(pinBitmap, 0, 0, p);
        }

        if (iconBitmap != null && !iconBitmap.isRecycled()) {
            if (iconColor != -1) {
                p.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
            } else {
                p.setColorFilter(null);
            }
            c.drawBitmap(iconBitmap, 0, 0, p);
        }

        if (txt != null && !"".equalsIgnoreCase(txt)) {
            p = new Paint();
            p.setAntiAlias(true);
            p.setStyle(Paint.Style.FILL);
            p.setTextAlign(Paint.Align.CENTER);
            // Text size depends on the pin bitmap's width, so text needs a pin bitmap. For a width
            // of 78, "123" gets 30 and "12" gets 39.
            if (txt.length() > 2) {
                p.setTextSize(((float) pinBitmap.getWidth() / 2.60f));
            } else {
                p.setTextSize(((float) pinBitmap.getWidth() / 2.0f));
            }
            p.setStrokeWidth(3);
            if (txtColor != -1) {
                p.setColor(txtColor);
            } else {
                p.setColor(Color.WHITE);
            }

            final int xPos = c.getWidth() / 2;
            // ascent is negative, so subtracting half of descent plus ascent moves the baseline
            // down to center the glyphs on height/2.45. With a height of 100, ascent -28 and
            // descent 7, this gives 40.8 + 10.5, which becomes 51.
            final int yPos = (int) ((c.getHeight() / 2.45) - ((p.descent() + p.ascent()) / 2));
            c.drawText(txt, xPos, yPos, p);
        }
        return Composite;
    }

    /**
     * Draws single grouped pins with tinted blank pins, and clusters with the accent-colored pin
     * labeled with the count.
     */
    private class PinRenderer extends DefaultClusterRenderer<Pin> {
        public PinRenderer() {
            super(ContextHelper.getApplicationContext(), mGMap, mClusterManager);
        }

        @Override
        protected void onClusterItemRendered(Pin clusterItem, Marker marker) {
            super.onClusterItemRendered(clusterItem, marker);
            // Recording the marker lets visibility updates, info windows and getPinFromMarker find
            // grouped pins once they are drawn alone.
            markerMap.put(clusterItem, marker);
            // Unlike the load-time paths, this path does not use the cache: the icon is decoded
            // and tinted again on each render.
            Bitmap pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.map_pin_blank);
            int color = ((clusterItem.getColor() == null) ? -1 : Color.parseColor(clusterItem.getColor()));
            Bitmap composite = createPinComposite(pinBitmap, color, null, -1, null, -1);
            BitmapDescriptor pinIcon = BitmapDescriptorFactory.fromBitmap(composite);
            pinBitmap.recycle();
            composite.recycle();
            marker.setIcon(pinIcon);
            marker.setTitle(clusterItem.getLabel());
        }

        @Override
        protected void onBeforeClusterRendered(Cluster<Pin> cluster, MarkerOptions markerOptions) {
            Pin pin = new Pin();
            // The temporary pin only carries a label and color for the cluster marker; its id
            // comes from the cluster's hash code.
            pin.setPinId(cluster.hashCode());
            pin.setLabel(String.valueOf(cluster.getSize()) + " " + mContext.getString(R.string.map_group_pins));

            String colorString = PreferencesFactory.getActiveAppPreferences().getAccentColorString();
            // The accent color may be stored without "#", which Color.parseColor needs, so the
            // prefix is added.
            if (!colorString.startsWith("#")) {
                colorString = "#" + colorString;
            }
            pin.setColor(colorString);

            BitmapDescriptor bitmapDescriptor;
            // The label holds the count, so there is one cached icon per cluster size, such as
            // "Grouped_5 " followed by the group string.
            String pinKeyName = new String("Grouped_" + pin.getLabel());

            if (iconBitmapDescriptors.indexOfKey(pinKeyName.hashCode()) >= 0) {
                bitmapDescriptor = iconBitmapDescriptors.get(pinKeyName.hashCode());

            } else {
                Bitmap pinBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.parking_map_pin);
                // The cluster's size is drawn as white text (txtColor -1) on the pin, tinted with
                // the accent color.
                Bitmap composite = createPinComposite(pinBitmap, Color.parseColor(pin.getColor()), null, -1, String.valueOf(cluster.getSize()), -1);
                bitmapDescriptor = BitmapDescriptorFactory.fromBitmap(composite);
                iconBitmapDescriptors.put(pinKeyName.hashCode(), bitmapDescriptor);
                pinBitmap.recycle();
            }
            markerOptions.icon(bitmapDescriptor)
                    .title(pin.getLabel());
        }

        @Override
        protected boolean shouldRenderAsCluster(Cluster cluster) {
            // Only group more than three pins.
            return cluster.getSize() > 3;
        }
    }

}
