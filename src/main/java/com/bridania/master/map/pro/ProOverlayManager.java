/*
 * Shows one map on a GoogleMap as two layers: a tile overlay fed by ProTileProvider, and an
 * optional single-image ground overlay. init must run first. It resets the modes, checks whether a
 * ground overlay image exists, and derives the tile zoom range from numeric subdirectories. It
 * then adds the overlays again, replacing any added earlier. After that, camera moves are passed
 * to onCameraChange, which picks the ground overlay below minZoom and the tiles otherwise, and
 * changes visibility only when the mode changes. Every asset lookup uses the last MapAssets entry
 * for the map: its folder on disk once it is downloaded, otherwise the same path through the
 * AssetManager.
 */
package com.bridania.master.map.pro;

import android.content.res.AssetManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.io.File;
import java.io.FileFilter;
import java.io.InputStream;
import java.util.List;

public class ProOverlayManager {

    private static final String TAG = ProOverlayManager.class.getSimpleName();

    /* Overlays */
    private TileOverlay mTileOverlay;
    private GroundOverlay mGroundOverlay;

    /* Assets */
    private AssetManager mAssets;

    /* GoogleMap */
    private GoogleMap mGMap;

    /* Maps/Configuration */
    private Map mMap;

    /* Overlay Management */
    private MODE curMode;
    private MODE prevMode;

    /**
     * Set by findGroundOverlay; init adds a ground overlay only when this is true.
     */
    private boolean hasGroundOverlay;
    /**
     * Both stay 0 when there are no assets or the asset is not downloaded, so updateCurMode then
     * picks tiles for any zoom of 0 or more.
     */
    private int maxZoom, minZoom;


    /**
     * None is the state before the first camera change, so the first onCameraChange always counts
     * as a mode switch and applies visibility.
     */
    public enum MODE {TileOverlay, GroundOverlay, Hybrid, None}

    /**
     * Only stores references; nothing is added to the map until init runs.
     */
    public ProOverlayManager(AssetManager mAssets, Map mMap, GoogleMap mGMap) {
        this.mAssets = mAssets;
        this.mMap = mMap;
        this.mGMap = mGMap;
    }

    public void init(float initialZoomLevel) {
        // Resetting both modes makes the next onCameraChange apply visibility to the newly added
        // overlays.
        this.curMode = MODE.None;
        this.prevMode = MODE.None;
        findGroundOverlay();
        calculateZoomLimits();

        try {
            // The old tile overlay is cleared and removed first, so calling init again does not
            // stack layers on the map.
            if (mTileOverlay != null) {
                mTileOverlay.clearTileCache();
                mTileOverlay.remove();
                mTileOverlay = null;
            }
            mTileOverlay = mGMap.addTileOverlay(getTileOverlayOptions());
        } catch (OutOfMemoryError memErr) {
            Log.e(TAG, "addTileOverlay memory issue", memErr);
        }

        // Try placing a ground overlay
        try {
            // The previous ground overlay is removed before a new one is added, in the same way as
            // the tiles above.
            if (hasGroundOverlay) {

                if (mGroundOverlay != null) {
                    mGroundOverlay.remove();
                    mGroundOverlay = null;
                }

                mGroundOverlay = mGMap.addGroundOverlay(getGroundOverlayOptions());
            }
        } catch (OutOfMemoryError memErr) {
            Log.e(TAG, "addGroundOverlay memory issue", memErr);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void findGroundOverlay() {

        List<MapAssets> mapAssetsList = new MapDao().getAssets(mMap.getMapId());
        if (mapAssetsList == null || mapAssetsList.size() == 0) {
            hasGroundOverlay = false;
        } else {
            MapAssets mapAssets = mapAssetsList.get(mapAssetsList.size() - 1);
            // A downloaded asset is checked on disk. Otherwise the same relative path is opened
            // from the app assets and closed straight away, only to test that it exists.
            if (mapAssets.isDownloaded()) {
                File groundOverlay = new File(mapAssets.getFolder() + "/ground_overlay/ground_overlay.png");
                hasGroundOverlay = groundOverlay.exists();
            } else {
                try {
                    InputStream is = mAssets.open(mapAssets.getFolder() + "/ground_overlay/ground_overlay.png");
                    is.close();
                    hasGroundOverlay = true;
                } catch (Exception e) {
                    Log.e(TAG, "didn't find GroundOverlay");
                    hasGroundOverlay = false;
                }
            }
            Log.e(TAG, "hasGroundOverlay:" + hasGroundOverlay);
        }
    }

    /**
     * Takes the zoom range from the names of the numeric subdirectories in the downloaded asset
     * folder. For example, subdirectories 12, 13, 15 and ground_overlay give minZoom 12 and
     * maxZoom 15.
     */
    private void calculateZoomLimits() {
        List<MapAssets> mapAssetsList = new MapDao().getAssets(mMap.getMapId());
        if (mapAssetsList == null || mapAssetsList.size() == 0) {
            return;
        }
        MapAssets mapAssets = mapAssetsList.get(mapAssetsList.size() - 1);
        if (mapAssets.isDownloaded()) {
            File tilePath = new File(mapAssets.getFolder());
            Log.d(TAG, "Map directory: " + mapAssets.getFolder());
            if (tilePath.exists()) {
                // Grab all the sub-directories containing tiles
                File[] tiles = tilePath.listFiles(
                        new FileFilter() {
                            public boolean accept(File pathname) {
                                boolean ret = false;
                                if (pathname.isDirectory()) {
                                    // Names of the tile directories will be integers
                                    try {
                                        // The parsed value is discarded; the parse only rejects
                                        // names that are not integers, through
                                        // NumberFormatException.
                                        Integer.valueOf(pathname.getName());
                                        ret = true;
                                    } catch (NumberFormatException e) {
                                        Log.d(TAG, "Non-Zoom Directory Found: " + pathname.getName());
                                    }
                                }
                                return ret;
                            }

                        }
                );

                // listFiles gives null when the folder cannot be listed; the limits then keep
                // their earlier values.
                if (tiles != null) {
                    // -1 marks an unset limit. If no numeric subdirectory exists, the loop does
                    // not run and both stay -1, so no zoom is below minZoom and tiles are always
                    // chosen.
                    maxZoom = -1;
                    minZoom = -1;

                    for (File file : tiles) {
                        int curZoom = Integer.valueOf(file.getName());

                        // The first directory seeds both limits; later ones widen them.
                        if (minZoom == -1 || maxZoom == -1) {
                            minZoom = maxZoom = curZoom;
                        }

                        if (curZoom < minZoom) {
                            minZoom = curZoom;
                        }

                        if (curZoom > maxZoom) {
                            maxZoom = curZoom;
                        }
                    }

                    Log.d("MapZoom", "Min tile zoom: " + minZoom);
                    Log.d("MapZoom", "Max tile zoom: " + maxZoom);

                } else {
                    Log.e(TAG, "Zoom directories seem to no exist!");
                }
            }
        }
    }

    private void updateCurMode(float newZoomLevel) {
        // The old mode is kept so that updateMapOverlays can tell whether anything changed.
        prevMode = curMode;
        // With minZoom 12, a zoom of 11.5 selects the ground overlay, and 12.0 selects tiles.
        if (newZoomLevel < minZoom) {
            curMode = MODE.GroundOverlay;
            Log.d("MapZoom", "Using ground overlay if available");
        } else {
            curMode = MODE.TileOverlay;
            Log.d("MapZoom", "Using tiles if available");
        }
    }

    public void onCameraChange(CameraPosition position) {
        updateCurMode(position.zoom);
        updateMapOverlays();
    }

    private void updateMapOverlays() {
        // Skipping unchanged modes avoids touching overlay visibility on every camera move.
        if (curMode != prevMode) {
            if (mGMap == null) {
                Log.e(TAG, "GoogleMap is somehow null");
            } else {
                updateShowingOverlays();
            }
        }
    }

    private void updateShowingOverlays() {
        // Each branch changes visibility only when it differs from the target and skips overlays
        // that failed to be added. The default branch, reached for None and Hybrid, hides both
        // overlays.
        switch (curMode) {
            case TileOverlay:
                if (mTileOverlay != null) {
                    if (!mTileOverlay.isVisible()) {
                        mTileOverlay.setVisible(true);
                    }
                }
                if (mGroundOverlay != null) {
                    if (mGroundOverlay.isVisible()) {
                        mGroundOverlay.setVisible(false);
                    }
                }
                break;
            case GroundOverlay:
                if (mTileOverlay != null) {
                    if (mTileOverlay.isVisible()) {
                        mTileOverlay.setVisible(false);
                    }
                }
                if (mGroundOverlay != null) {
                    if (!mGroundOverlay.isVisible()) {
                        mGroundOverlay.setVisible(true);
                    }
                }
                break;
            default:
                if (mTileOverlay != null) {
                    if (mTileOverlay.isVisible()) {
                        mTileOverlay.setVisible(false);
                    }
                }
                if (mGroundOverlay != null) {
                    if (mGroundOverlay.isVisible()) {
                        mGroundOverlay.setVisible(false);
                    }
                }
                break;
        }
    }

    private GroundOverlayOptions getGroundOverlayOptions() {
        GroundOverlayOptions groundOverlayOptions = new GroundOverlayOptions();

        List<MapAssets> mapAssetsList = new MapDao().getAssets(mMap.getMapId());
        // init calls this only when hasGroundOverlay is true, which findGroundOverlay sets only
        // for a non-empty list, so the last element exists.
        MapAssets mapAssets = mapAssetsList.get(mapAssetsList.size() - 1);

        // Only the downloaded copy on disk is given as the image; no image is set for an asset
        // that is not downloaded.
        if (mapAssets.isDownloaded()) {
            groundOverlayOptions.image(BitmapDescriptorFactory.fromPath(mapAssets.getFolder() + "/ground_overlay/ground_overlay.png"));
        }

        return groundOverlayOptions;
    }

    private TileOverlayOptions getTileOverlayOptions() {
        // A new provider is built on each init, using the same asset manager and map.
        return new TileOverlayOptions().tileProvider(new ProTileProvider(mAssets, mMap));
    }

    /**
     * Parcels the manager's mode, ground overlay and zoom state as ints, read back in the same
     * order they were written.
     */
    public static class SavedState implements Parcelable {
        private MODE prevMode, curMode;
        private boolean hasGroundOverlay, mInitialized;
        private int maxZoom, minZoom;

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        private SavedState(Parcel in) {
            // Modes are stored by ordinal, so the MODE declaration order must match between
            // writing and reading.
            prevMode = MODE.values()[in.readInt()];
            curMode = MODE.values()[in.readInt()];
            // Booleans are written as 1 or 0, and only 1 reads back as true.
            hasGroundOverlay = in.readInt() == 1;
            maxZoom = in.readInt();
            minZoom = in.readInt();
            mInitialized = in.readInt() == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Both modes must be non-null here, since ordinal is called on them directly.
            dest.writeInt(prevMode.ordinal());
            dest.writeInt(curMode.ordinal());
            dest.writeInt(hasGroundOverlay ? 1 : 0);
            dest.writeInt(maxZoom);
            dest.writeInt(minZoom);
            dest.writeInt(mInitialized ? 1 : 0);
        }
    }
}
