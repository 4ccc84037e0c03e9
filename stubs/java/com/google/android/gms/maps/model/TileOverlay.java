// Stand-in for com.google.android.gms.maps.model.TileOverlay (Google Maps Android API, replaced
// here by a plain map stand-in): tiles from a TileProvider drawn over the map. Decoded tiles are
// cached until clearTileCache(). getTileBitmap() is this stand-in's own accessor for the surface.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.android.gms.maps.GoogleMap;

import java.util.LinkedHashMap;
import java.util.Map;

public final class TileOverlay {
    private static final int CACHE_SIZE = 64;

    private final GoogleMap mMap;
    private final TileProvider mProvider;
    private boolean mVisible = true;
    private final Map<String, Bitmap> mCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > CACHE_SIZE;
        }
    };

    public TileOverlay(GoogleMap map, TileOverlayOptions options) {
        if (options.tileProvider == null) {
            throw new IllegalArgumentException("no tile provider in tile overlay options");
        }
        mMap = map;
        mProvider = options.tileProvider;
    }

    /**
     * The decoded tile, or null where the provider has none.
     */
    public synchronized Bitmap getTileBitmap(int x, int y, int zoom) {
        String key = zoom + "/" + x + "/" + y;
        if (mCache.containsKey(key)) {
            return mCache.get(key);
        }
        Tile tile = mProvider.getTile(x, y, zoom);
        if (tile == null) {
            return null;
        }
        Bitmap bitmap = tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
        mCache.put(key, bitmap);
        return bitmap;
    }

    public synchronized void clearTileCache() {
        mCache.clear();
        mMap.onShapeChanged(this, false);
    }

    public boolean isVisible() {
        return mVisible;
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
        mMap.onShapeChanged(this, false);
    }

    public void remove() {
        clearTileCache();
        mMap.onShapeChanged(this, true);
    }
}
