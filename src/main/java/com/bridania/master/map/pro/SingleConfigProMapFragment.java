/*
 * Shows a map for one configuration, loaded by id from the fragment arguments, and fills the right
 * drawer with rows that switch pin categories on and off. updateSlidePinCaddy builds a flat row
 * for each plain category and an expandable row with child rows for each parent. The three
 * update*PinContainer methods repaint a row from the enabled state held by the pin manager, and
 * every toggle is followed by updateAllEnabledPins so the map matches the drawer. Check images are
 * cached in checkBitmaps until onDestroy recycles them. checkForUpdate can download the last
 * listed asset set, show progress, then recenter and refresh the map.
 */
package com.bridania.master.map.pro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.map.updaters.ProMapUpdater;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Address;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public abstract class SingleConfigProMapFragment extends ProRootMapFragment {
    private static final String TAG = SingleConfigProMapFragment.class.getSimpleName();
    /**
     * Keys are category names for colored check composites, plus the single key "x" for the shared
     * unchecked image. Entries stay until clearCheckImgs recycles them.
     */
    private HashMap<String, Bitmap> checkBitmaps;

    /**
     * Set once in onCreate from the configuration id. The zoom, address and map id used for the
     * initial camera and for update checks all come from this object.
     */
    private Map mMap;
    /**
     * Null when the inflated layout has no progressRoot view. progressBar and progressText are
     * assigned only when it is found, which is why every progress update first tests this field.
     */
    private View progressBarHolder;
    private ProgressBar progressBar;
    private TextView progressText;
    /**
     * When true, the top-left overlay is hidden (see updateOverlayVisibility).
     */
    private boolean mSingleMap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Falls back to false when the argument is absent. The configuration id on the next line
        // has no such default and goes through the OrThrow variant instead.
        mSingleMap = BundleChecker.getExtra("single_map", false, getArguments());
        long configurationId = BundleChecker.getExtraOrThrow("map_configuration", Long.class,
                getArguments());
        mMap = new MapDao().getItem(configurationId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //for checkmark images
        checkBitmaps = new HashMap<String, Bitmap>();

        progressBarHolder = view.findViewById(R.id.progressRoot);
        if (progressBarHolder != null) {
            // The holder takes the action bar background color, and its progress bar is tinted to
            // match the action bar text.
            progressBarHolder.setBackgroundColor(getResources().getColor(R.color.actionbar_background));
            progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
            LayerDrawable progressDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            // Only the progress layer of the LayerDrawable is tinted. SRC_ATOP colors the fill
            // while the track layer keeps its own look.
            Drawable progress = progressDrawable.findDrawableByLayerId(android.R.id.progress);
            progress.setColorFilter(ThemeManager.getActionBarTextColor(getActivity()), PorterDuff.Mode.SRC_ATOP);
            progressText = (TextView) view.findViewById(R.id.progressText);
        }
    }

    @Override
    protected void updateOverlayVisibility(View overlayLayout) {
        // INVISIBLE rather than GONE keeps the overlay's layout space, so the other overlay items
        // do not shift when a single map is shown.
        overlayLayout.findViewById(R.id.overlay_top_left).setVisibility(mSingleMap ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    protected float getInitialZoom() {
        return mMap.getZoom();
    }

    @Override
    protected LatLng getInitialLatLng() {
        Map map = getFestMap();
        Address address = map.getAddress();
        LatLng latLng = null;
        // A configuration with no address centers on latitude 0.0 and longitude 0.0 instead of
        // failing. With an address at 51.5, -0.12 the camera starts at exactly those coordinates.
        if (address != null) {
            latLng = new LatLng(address.getLatitude(), address.getLongitude());
        }
        else {
            latLng = new LatLng(0.0d, 0.0d);
        }
        return latLng;
    }

    public Map getFestMap() {
        return mMap;
    }

    @Override
    protected void onMapZoomChanged(CameraPosition cameraPosition) {
        // Every zoom change asks the pin manager to redraw all enabled pins.
        getPinManager().updateAllEnabledPins();
    }

    @Override
    protected void updatedSavedPinView() {
        // Wraps the saved-pins row view, captured as mSavedView when that row is tapped, in a
        // Category so the flat-row painter can repaint it.
        updateBasePinContainer(new ProPinManager.Category(ProPinManager.mSavedPinName, mSavedView));
    }

    @Override
    protected void clearSlidePinCaddy() {
        // Removes the drawer rows but keeps checkBitmaps, so images are reused when the rows are
        // rebuilt.
        LinearLayout pTypesContainer = (LinearLayout) getDrawerRight().findViewById(R.id.pin_types_holder);
        pTypesContainer.removeAllViews();
    }

    @Override
    protected void updateSlidePinCaddy() {
        LinearLayout pTypesContainer = (LinearLayout) getDrawerRight().findViewById(R.id.pin_types_holder);
        // Clearing first keeps rows from piling up when the drawer is rebuilt on repeated calls.
        pTypesContainer.removeAllViews();

        final List<ProPinManager.CategoryContainer> categoryContainers = getPinManager().getCategoryContainers();
        final LayoutInflater inflater = LayoutInflater.from(getActivity());

        for (final ProPinManager.CategoryContainer categoryContainer : categoryContainers) {
            if (!categoryContainer.isParent()) { // if it's a category, not a sub-category.  Like Guides, Loos
                LinearLayout itemContainer = inflateItemContainer(inflater);
                // The view must be attached before painting, because updateBasePinContainer reads
                // category.view and finds its children by id.
                categoryContainer.category.view = itemContainer;
                updateBasePinContainer(categoryContainer.category);
                // The click handler reads the category name back from this tag.
                // updateBasePinContainer also sets the same tag.
                itemContainer.setTag(categoryContainer.category.name);
                itemContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String category = (String) v.getTag();
                        getPinManager().setCategoryEnabled(category, !getPinManager().isCategoryEnabled(category));
                        getPinManager().updateAllEnabledPins();
                        // Remembers the saved-pins row so updatedSavedPinView can repaint it
                        // later.
                        if (ProPinManager.mSavedPinName.equalsIgnoreCase(category)) {
                            mSavedView = v;
                        }
                        updateBasePinContainer(categoryContainer.category);
                    }
                });
                pTypesContainer.addView(itemContainer);
                continue;
            }

            LinearLayout itemContainer = (LinearLayout)inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
            categoryContainer.category.view = itemContainer;
            // Passing collapse true with ignoreCollapse false takes the else branch in
            // updateParentPinContainer, so a parent row starts with its children hidden.
            updateParentPinContainer(categoryContainer, true, false);
            itemContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap flips expansion. A hidden list opens and a visible one closes, because
                    // collapse and ignoreCollapse are both false. The children are then repainted
                    // in their own colors.
                    updateParentPinContainer(categoryContainer, false, false);
                    for (ProPinManager.Category category : categoryContainer.children) {
                        updateChildPinContainer(category, category.color);
                    }
                }
            });
            itemContainer.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    List<ProPinManager.Category> categories = categoryContainer.children;
                    boolean toggleOff = false;
                    for (ProPinManager.Category cat : categories) {
                        if (getPinManager().isCategoryEnabled(cat.name)) {
                            toggleOff = true;
                            break;
                        }
                    }
                    for (ProPinManager.Category cat : categories) {
                        getPinManager().setCategoryEnabled(cat.name, !toggleOff);
                        updateChildPinContainer(cat, cat.color);
                    }
                    // ignoreCollapse true forces the child list open after a bulk toggle, and the
                    // swatch is recomputed from the new child states.
                    updateParentPinContainer(categoryContainer, false, true);
                    getPinManager().updateAllEnabledPins();
                    return true;
                }
            });

            ViewGroup subItemContainer = (ViewGroup)itemContainer.findViewById(R.id.pin_type_container);
            for (final ProPinManager.Category child : categoryContainer.children) {
                RelativeLayout subItem = (RelativeLayout)inflater.inflate(R.layout.map_pin_caddy_slide_over_sub_item, null);
                child.view = subItem;
                // The first paint gives the checked state the parent's color, while clicks and
                // toggles repaint the row with child.color.
                updateChildPinContainer(child, categoryContainer.category.color);
                subItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This tag is set by updateChildPinContainer during the initial paint
                        // above, before any click can happen.
                        String category = (String) v.getTag();
                        getPinManager().setCategoryEnabled(category, !getPinManager().isCategoryEnabled(category));
                        getPinManager().updateAllEnabledPins();
                        // Keeps the list open and refreshes the parent swatch, which greys out
                        // only when the last enabled child is switched off.
                        updateParentPinContainer(categoryContainer, false, true);
                        updateChildPinContainer(child, child.color);
                    }
                });
                categoryContainer.addChildView(child.name, subItem);
                subItemContainer.addView(subItem);
            }

            pTypesContainer.addView(itemContainer);
        }

        // Subclasses append their legend rows after all category rows.
        updateLegendContainer(pTypesContainer, inflater);

        ImageView sponsor = new ImageView(getActivity());
        sponsor.setImageResource(R.drawable.map_sponsor);
        // The sponsor image is built on every call but is added only when the active map
        // preferences enable it.
        if (PreferencesFactory.getActiveMapPreferences().hasPinCaddySponsorEnabled()) {
            pTypesContainer.addView(sponsor);
        }
    }

    /**
     * A hook for subclasses to supply another layout for flat rows. The layout must still contain
     * the name, color and arrow ids that updateBasePinContainer looks up.
     */
    protected LinearLayout inflateItemContainer(LayoutInflater inflater) {
        return (LinearLayout)inflater.inflate(R.layout.map_pin_caddy_slide_over_item, null);
    }

    protected abstract void updateLegendContainer(LinearLayout pinTypesContainer, LayoutInflater inflater);

    protected void updateBasePinContainer(ProPinManager.Category category) {
        View container = category.view;

        TextView pinTitle = (TextView)container.findViewById(R.id.pin_category_name);
        View pinColor = container.findViewById(R.id.pin_category_color);
        ImageView pinCategoryArrow = (ImageView)container.findViewById(R.id.map_category_arrow);

        // A category literally named "null", in any case, is shown as UNCATEGORIZED. Any other
        // name is upper-cased with the default locale.
        pinTitle.setText(category.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : category.name.toUpperCase(Locale.getDefault()));
        container.setTag(category.name);
        // Flat rows never expand, so their arrow is always hidden.
        pinCategoryArrow.setVisibility(View.GONE);

        // Enabled rows get a white title and the category color swatch. Disabled rows get a grey
        // title and the disabled color.
        if (getPinManager().isCategoryEnabled(category.name)) {
            pinTitle.setTextColor(0xffffffff);
            pinColor.setBackgroundColor(category.color);
        } else {
            pinTitle.setTextColor(0xffCCCCCC);
            pinColor.setBackgroundColor(this.getResources().getColor(R.color.map_color_disabled));
        }
    }

    /**
     * Repaints a parent row. collapse asks for the child list to close unless it is already
     * hidden, and ignoreCollapse forces it open whatever its state.
     */
    protected void updateParentPinContainer(ProPinManager.CategoryContainer categoryContainer, boolean collapse, boolean ignoreCollapse) {
        View container = categoryContainer.category.view;
        TextView pinTitle = (TextView)container.findViewById(R.id.pin_category_name);
        ViewGroup subItemContainer = (ViewGroup)container.findViewById(R.id.pin_type_container);
        ImageView pinCategoryArrow = (ImageView)container.findViewById(R.id.map_category_arrow);
        View pinColor = container.findViewById(R.id.pin_category_color);

        pinTitle.setText(categoryContainer.category.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : categoryContainer.category.name.toUpperCase(Locale.getDefault()));

        // The swatch takes the disabled color only when no child is enabled. A parent with an
        // empty children list keeps allDisabled true and is always shown as disabled.
        boolean allDisabled = true;
        for (ProPinManager.Category category : categoryContainer.children) {
            if (getPinManager().isCategoryEnabled(category.name)) {
                allDisabled = false;
                break;
            }
        }
        if (allDisabled) {
            pinColor.setBackgroundColor(this.getResources().getColor(R.color.map_color_disabled));
        } else {
            pinColor.setBackgroundColor(categoryContainer.category.color);
        }

        // The list is shown when forced, or when it is currently hidden and no collapse was
        // requested. Every other case hides it and shows the down arrow.
        if (ignoreCollapse || (subItemContainer.getVisibility() != View.VISIBLE && !collapse)) {
            pinCategoryArrow.setImageResource(R.drawable.map_caddy_arrow_up);
            subItemContainer.setVisibility(View.VISIBLE);
        } else {
            pinCategoryArrow.setImageResource(R.drawable.map_caddy_arrow);
            subItemContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Paints a child row. pinColor colors both the title and the check composite while the
     * category is enabled.
     */
    protected void updateChildPinContainer(ProPinManager.Category category, int pinColor) {
        View container = category.view;
        TextView pinTitle = (TextView)container.findViewById(R.id.pin_sub_type_name);
        ImageView pinCheck = (ImageView)container.findViewById(R.id.pin_type_check);

        pinTitle.setText(category.name.equalsIgnoreCase("null") ? "UNCATEGORIZED" : category.name.toUpperCase(Locale.getDefault()));
        container.setTag(category.name);

        if (getPinManager().isCategoryEnabled(category.name)) {
            pinTitle.setTextColor(pinColor);

            Bitmap composite;
            if (checkBitmaps.containsKey(category)) {
                composite = checkBitmaps.get(category);
            } else {
                // Builds a colored check from the blank check resource through the pin manager and
                // caches it under the category name. The decoded source is recycled once the
                // composite exists.
                Bitmap pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_check_blank);
                composite = getPinManager().createPinComposite(pinBitmap, pinColor, null, -1, null, -1);
                checkBitmaps.put(category.name, composite);
                pinBitmap.recycle();
            }
            pinCheck.setImageBitmap(composite);
        } else {
            pinTitle.setTextColor(0xffCCCCCC);

            Bitmap pinBitmap;
            // All disabled rows share one "x" image, decoded once and kept under the key "x".
            if (checkBitmaps.containsKey("x")) {
                pinBitmap = checkBitmaps.get("x");
            } else {
                pinBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.map_caddy_x);
                checkBitmaps.put("x", pinBitmap);
            }
            pinCheck.setImageBitmap(pinBitmap);
        }
    }

    /**
     * Recycles every cached bitmap that is not already recycled, then starts a fresh map so later
     * lookups decode new images.
     */
    private void clearCheckImgs() {
        Set<String> keySet = checkBitmaps.keySet();
        for (String key : keySet) {
            Bitmap bitmap = checkBitmaps.get(key);
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        checkBitmaps = new HashMap<String, Bitmap>();
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This runs after super.onDestroy. By then the fragment's views, destroyed earlier in
        // onDestroyView, no longer display these bitmaps.
        clearCheckImgs();
    }

    @Override
    protected void checkForUpdate() {
        MapDao mapDao = new MapDao();
        List<MapAssets> mapAssetsList = mapDao.getAssets(getFestMap().getMapId());
        // No assets listed for the map means there is nothing to offer.
        if (mapAssetsList == null || mapAssetsList.size() == 0) { return; }

        // The last entry in the list is the one checked and passed to the updater.
        final MapAssets mapAssets = mapAssetsList.get(mapAssetsList.size() - 1);
        // The dialog appears only when these assets are not yet downloaded, have a non-empty
        // compressed URL and the device has a network.
        if (!mapAssets.isDownloaded() && mapAssets.getCompressedUrl() != null &&
                !mapAssets.getCompressedUrl().isEmpty() && Utils.hasNetwork(getActivity())) {
            // Map update found!  Alert user to ask permission!
            AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(getActivity());
            myAlertDialog.setTitle(getString(R.string.map_update_title));
            myAlertDialog.setMessage(R.string.map_update_message);

            myAlertDialog.setPositiveButton(getString(R.string.settings_update_btn_txt),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Shows the progress overlay before the updater starts.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (progressBarHolder != null) {
                                        progressBarHolder.setVisibility(View.VISIBLE);
                                    }
                                }
                            });

                            // Both callbacks post their view work to the UI thread and do nothing
                            // once getActivity returns null, which covers a detached fragment.
                            Utils.executeSafely(new ProMapUpdater(new ProMapUpdater.Callback() {
                                @Override
                                public void onComplete(boolean updated) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressBarHolder != null) {
                                                    progressBarHolder.setVisibility(View.GONE);
                                                }
                                                // The camera goes back to the address and zoom of
                                                // mMap, the object loaded in onCreate, and the
                                                // refresh is forced with true.
                                                getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(getInitialLatLng(), getFestMap().getZoom()));
                                                refreshMapData(true);
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void onUpdate(final int percent) {
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (progressBarHolder != null) {
                                                    // The max is fixed at 100, so percent is treated as
                                                    // a value from 0 to 100.
                                                    progressBar.setMax(100);
                                                    progressBar.setProgress(percent);
                                                    progressText.setText(getString(R.string.map_updating_map));
                                                }
                                            }
                                        });
                                    }
                                }
                            }, mapAssets));
                        }
                    });
            myAlertDialog.setNegativeButton(getString(R.string.general_cancel), null);
            myAlertDialog.show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume refreshes the map data without the force flag used after a completed
        // update.
        refreshMapData();
    }
}
