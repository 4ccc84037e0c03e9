/*
 * Holds one process-wide LRU map from URL to Bitmap behind static synchronized methods, shared by
 * every caller.
 */
package com.bridania.master.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * A class that stores and manages all of the application's Bitmap caching. Uses an LruCache.
 *
 */
public class BitCache {
    private static LruCache<String, Bitmap> mCache;
    private static BitCache instance;

    public static synchronized BitCache getInstance() {
        if(instance == null) {
            instance = new BitCache();
        }

        return instance;
    }

    /**
     * The static map is created only here, so getInstance must run once before getBitmap or
     * insertBitmap; BitmapCache calls it before each use. The limit of 25 counts entries, since no
     * sizeOf override is given.
     */
    private BitCache() {
        mCache = new LruCache<String, Bitmap>(25);
    }

    public static synchronized Bitmap getBitmap(String url) {
        return mCache.get(url);
    }

    public static synchronized void insertBitmap(String url, Bitmap bit) {
        mCache.put(url, bit);
    }

    public static synchronized void clearCache() {
        if (null != mCache) {
            mCache.evictAll();
        }
    }
}
