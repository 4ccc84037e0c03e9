/*
 * Holds a process-wide singleton that lazily builds a Volley request queue with a 50 MB disk
 * cache, plus an image loader with a bitmap cache. Queued requests are tagged first.
 * shouldShowCachedData chooses between cached and fresh data. It reads max-age from a cached
 * response's Cache-Control header and compares it with the response's age, and it falls back to
 * cached data whenever there is no network.
 */
package com.bridania.master.data;

import android.content.Context;
import android.util.Log;

import com.bridania.master.util.Utils;
import com.android.volley.Cache;
import com.android.volley.Network;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

public class DataFetcher {

    private static DataFetcher instance;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageCache imageCache;
    private static Context context;
    public static final String TAG = DataFetcher.class.getSimpleName();

    private DataFetcher(Context context) {
        // The context is static and comes from the first getInstance call; contexts passed to
        // later calls are ignored.
        DataFetcher.context      = context;
    }

    public static synchronized DataFetcher getInstance(Context context) {
        if (null == instance)
            instance = new DataFetcher(context);
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            Cache cache = new DiskBasedCache(context.getCacheDir(), 1024 * 1024 * 50); //50MB

            Network network = new BasicNetwork(new HurlStack());

            // The 8 sets the number of network dispatcher threads.
            requestQueue = new RequestQueue(cache, network, 8);
            requestQueue.start();
        }
        return requestQueue;
    }

    public ImageLoader getImageLoader(){
        if (imageLoader == null) {
            imageCache = getImageCache();
            // The image loader runs on its own queue from Volley.newRequestQueue, not the one
            // built in getRequestQueue.
            imageLoader = new ImageLoader(Volley.newRequestQueue(context), imageCache);
        }
        return this.imageLoader;
    }

    public ImageLoader.ImageCache getImageCache() {
        if (imageCache == null) {
            imageCache = new BitmapLruCache();
        }
        return imageCache;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }

    public boolean shouldShowCachedData(String url) {
        int maxAge = 0;

        String headerToSplit;
        String[] splitHeader;
        String lastWord;
        boolean numeric;
        String regex = "^[0-9]*$";

        if(getRequestQueue().getCache().get(url) != null) {
            try {
                headerToSplit = DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().getCache().get(url).responseHeaders.get("Cache-Control");
                // The text after the last '=' is taken as max-age, so "public, max-age=300" yields
                // 300. A tail with non-digits leaves maxAge at 0, and a missing header throws into
                // the catch below.
                splitHeader = headerToSplit.split("=");
                lastWord = splitHeader[splitHeader.length -1 ];
                numeric = lastWord.matches(regex);

                if (numeric) {
                    maxAge = Integer.parseInt(lastWord);
                    Log.d("MAX AGE", maxAge + " " + url);
                }

            } catch(Exception e) {
                Log.e(TAG, "Failed getting max-age from " + url, e);
            }
        }

        // Cached data wins when the entry's age since serverDate is within maxAge seconds, or when
        // there is no network. With maxAge 0, an entry qualifies only if serverDate is not in the
        // past.
        return ((getRequestQueue().getCache().get(url) != null
                && System.currentTimeMillis() - getRequestQueue().getCache().get(url).serverDate <= maxAge * 1000L)
                || !Utils.hasNetwork(context.getApplicationContext()));
    }

}
