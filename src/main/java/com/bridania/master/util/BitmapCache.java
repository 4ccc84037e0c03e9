/*
 * Loads images for ImageViews by looking first in the shared BitCache memory map, then through
 * Images.getImageBitmap, and last by an HTTPS download that is decoded and saved with
 * Images.saveImage. bindImage serves cache hits at once and otherwise starts an ImageLoaderTask.
 * That task's background step calls loadBitmap, and its result is stored in BitCache and shown
 * only if the view still carries the same URL tag. onResume and onPause create and shut down a
 * thread pool built from the constructor's count and priority.
 */
package com.bridania.master.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BitmapCache {
    private static final String TAG = BitmapCache.class.getSimpleName();

    private final int mThreadCount;
    private final int mThreadPriority;
    private ExecutorService mLoaderPool;

    /**
     * Defaults to four threads at the lowest thread priority.
     */
    public BitmapCache() {
        this(4, Thread.MIN_PRIORITY);
    }

    public BitmapCache(int threadCount, int threadPriority) {
        mThreadCount = threadCount;
        mThreadPriority = threadPriority;
    }

    /**
     * Any exception during the lookup or the task start is logged and swallowed, so a failed bind
     * leaves the view unchanged.
     */
    public void bindImage(final String url, final ImageView view) {
        try {
        	final Bitmap bm = loadBitmapFromCache(url);
            
            if (null == bm) {
            	Log.d(TAG, "Running ImageLoaderTask");
            	
                ImageLoaderTask task = new ImageLoaderTask(url, view);
                Utils.executeSafely(task);
            } else {
                view.setImageBitmap(bm);
                view.setTag(url);
            }
        } catch (Exception e) {
            Log.e(TAG, "Error");
        }
    }

    public synchronized void clearCache() {
        BitCache.getInstance();
        BitCache.clearCache();
    }

    /**
     * Calling getInstance first makes sure the static map exists, since getBitmap dereferences it
     * without a null check.
     */
    private Bitmap loadBitmapFromCache(String key) {
    	BitCache.getInstance();
        return BitCache.getBitmap(key);
    }

    /**
     * Runs on the loader task's background thread. Bitmaps found through Images or downloaded are
     * not put into BitCache here; applyBitmap does that afterwards on the UI thread.
     */
    public Bitmap loadBitmap(String url) {
        Bitmap bitmap = null;
        Bitmap cacheBitmap = loadBitmapFromCache(url);
        if(cacheBitmap != null) {
            Log.d(TAG, "getBitmap(" + url + ") wasn't null. Returning.");
            
            return cacheBitmap;
        }
        
        Bitmap imageBit = Images.getImageBitmap(url);
        if (imageBit != null) {
            return imageBit;
        }
        
        // Reached only when neither memory nor Images had the URL. A null stream returns null, and
        // the task then leaves the view as it is.
        InputStream download = Utils.downloadHttps(url);
        if (download == null) {
            Log.d(TAG, "Download WAS null. Returning.");
            
        	return null;
        }
        Log.d(TAG, "Download wasn't null");

        byte[] data = Utils.streamToArray(download);
        if(data != null) {
            Log.d(TAG, "Returning Bitmap.");
            bitmap = Utils.decodeArray(data);
            
            Images.saveImage(url, data);
            Utils.closeStream(download);
        } else {
            Log.d(TAG, "Data WAS null. Returning.");
        }
        
        return bitmap;
    }

    /**
     * Clearing empties the static BitCache, so images cached by every other BitmapCache instance
     * are dropped as well.
     */
    public void onPause() {
        if (null != mLoaderPool) {
            mLoaderPool.shutdown();
            mLoaderPool = null;

            clearCache();
        }
    }

    public void onResume() {
        if (null == mLoaderPool) {
            mLoaderPool = Executors.newFixedThreadPool(mThreadCount, new UtilThreadFactory("ImageLoaderThread-", mThreadPriority));
        }
    }

    public synchronized void putBitmap(String url, Bitmap bitmap) {
    	BitCache.getInstance();
        if (null == url || null == bitmap) {
            Log.d(TAG, "Bad image type");
        } else {
            BitCache.insertBitmap(url, bitmap);
        }
    }

    /**
     * The constructor tags the view with the URL. A later bind of the same view to another URL
     * overwrites that tag, which is how applyBitmap spots a stale result and skips it while still
     * caching the bitmap.
     */
    private class ImageLoaderTask extends AsyncTask<Object, Void, Bitmap> {
        private final ImageView mImage;
        private final String mKey;

        public ImageLoaderTask(String key, ImageView image) {
            mKey = key;
            mImage = image;

            if (null != mImage) {
                mImage.setTag(key);
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            return loadBitmap(mKey);
        }
        
        @Override
        protected void onPostExecute(Bitmap loaded) {
            super.onPostExecute(loaded);

            if (null != loaded) {
                applyBitmap(loaded);
            }
        }

        private void applyBitmap(Bitmap bitmap) {
            putBitmap(mKey, bitmap);

            if (null != mImage) {
                // only apply if the view hasn't been rebound to another key
                if (mKey.equals(mImage.getTag())) {
                    mImage.setImageBitmap(bitmap);
                } else {
                    Log.d(TAG, "Tag changed");
                }
            }
        }
    }
}
