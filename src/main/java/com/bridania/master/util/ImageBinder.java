package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.bridania.master.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The HashMaps here are not synchronized. bindImage and downloadFinished must run on the thread
 * that constructed this binder. processOnWorkerThread touches only mDownloader and mArea. Bitmaps
 * are held softly, so they can be reclaimed under memory pressure and then downloaded or decoded
 * again.
 */
public class ImageBinder implements Downloader.PersistentDownloadListener, Downloader.Postprocessor {
	
	private final static String TAG = ImageBinder.class.getSimpleName();

    private final static int IMAGE_LOADING_RESOURCE_ID = R.drawable.spinning_wheel;
    /**
     * One Animation instance is shared by every spinner.
     */
    private final static Animation ROTATE_ANIMATION = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
    static {
        ROTATE_ANIMATION.setRepeatCount(Animation.INFINITE);
        ROTATE_ANIMATION.setDuration(1000);
        ROTATE_ANIMATION.setInterpolator(new LinearInterpolator());
    }

	/**
	 * Last URL asked for per view, used to skip results that arrive after the view was rebound.
	 */
	private final HashMap<ImageView, String> mRequestedUrls = new HashMap<ImageView, String>();
	private final HashMap<String, ArrayList<ImageView>> mToNotify = new HashMap<String, ArrayList<ImageView>>();
	private final HashMap<String, SoftReference<Bitmap>> mBitmapCache = new HashMap<String, SoftReference<Bitmap>>();
	private final int mArea;
	
	private Downloader mDownloader;
	
	/**
	 * @param widthDp The width of the image onscreen in dp.
	 * @param heightDp The height of the image onscreen in dp.
	 * Together they are used to calculate the scale factor used to scale down the image
	 * before storing it in memory.
	 */
	public ImageBinder(Context context, int widthDp, int heightDp) {
		// The Downloader holds this binder weakly, so it must be strongly referenced elsewhere.
		mDownloader = new Downloader(context, this, this);
		
		DisplayMetrics disp = context.getResources().getDisplayMetrics();
		// Target area in pixels: 100x100 dp at density 2.0 gives 200*200 = 40000.
		float area = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, widthDp, disp);
		area *= TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, heightDp, disp);
		mArea = (int)area;
	}
	
	/**
	 * @return The Bitmap from cache, or null
	 */
	public final Bitmap getCachedBitmap(final String url) {
		SoftReference<Bitmap> bmpRef = mBitmapCache.get(url);
		return bmpRef == null ? null : bmpRef.get();
	}
	
	public void bindImage(ImageView imageView, String imageUrl) {
		bindImage(imageView, imageUrl, false);
	}
	
	/**
	 * Binds an ImageView to the specified URL and requests that the Image be downloaded.
	 * If the Image was previously downloaded, that image is displayed. If not, a spinner
	 * is optionally displayed and the actual bitmap download is carried out asynchronously.
	 * If a request for the same View comes in before the original image could be loaded,
	 * that original request will be ignored and you'll see only the second image.
	 */
	public void bindImage(ImageView imageView, String imageUrl, boolean useSpinner) {
		if (imageView == null) {
			throw new NullPointerException("ImageView may not be null");
		}
		
		if (imageUrl == null) {
		    Log.d(TAG, "NULL url");
		} else {
		  	Bitmap cachedBitmap = getCachedBitmap(imageUrl);
	        if (cachedBitmap != null) {
                imageView.clearAnimation();
                imageView.setImageBitmap(cachedBitmap);
                mRequestedUrls.put(imageView, imageUrl);
	        } else {
	        	// set animated spinning wheel as a drawable
                if (useSpinner) {
                    imageView.setImageResource(IMAGE_LOADING_RESOURCE_ID);
                    imageView.startAnimation(ROTATE_ANIMATION);
                }

                // Replacing the entry makes any earlier pending URL for this view stale.
                mRequestedUrls.put(imageView, imageUrl);

                ArrayList<ImageView> pendingNotifyList = mToNotify.get(imageUrl);
                if (pendingNotifyList == null) {
                    pendingNotifyList = new ArrayList<ImageView>();
                    mToNotify.put(imageUrl, pendingNotifyList);
                }
                pendingNotifyList.add(imageView);

                if (mDownloader != null) {
                    mDownloader.requestPersistentDownload(imageUrl);
                }
	        }
		}
	}

	@Override
	public void downloadFinished(String imageUrl, Object processed) {
		// On failure the waiting views are dropped and any spinners keep running.
		if (processed == null) {
			mToNotify.remove(imageUrl);
		} else {
			Bitmap bitmap = (Bitmap)processed;
			mBitmapCache.put(imageUrl, new SoftReference<Bitmap>(bitmap));
			
			ArrayList<ImageView> pendingNotifyList = mToNotify.get(imageUrl);
			if (pendingNotifyList != null) {
				for (ImageView iv : pendingNotifyList) {
					if (imageUrl.equals(mRequestedUrls.get(iv))) {
						iv.clearAnimation();
						iv.setImageBitmap(bitmap);
					}
				}
                mToNotify.remove(imageUrl);
			}
		}
	}

	/**
	 * Take the raw bitmap from the Downloader and sample it based on this ImageBinder's area.
	 */
	@Override
	public Object processOnWorkerThread(String imageUrl) {
  	    BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        if (mDownloader == null) {
            return null;
        } else {
            BitmapFactory.decodeFile(mDownloader.urlToFilePath(imageUrl), opts);
            int width = opts.outWidth;
            int height = opts.outHeight;
            int area = width * height;
            // Linear factor: 1600x1200 = 1,920,000 against 40000 gives sqrt(48) = 6.93, truncated
            // to 6.
            int scaleFactor = mArea == 0 ? 1 : (int)Math.sqrt((double)area / mArea);
            int sampleSize = Utils.getNextPowerOf2(scaleFactor);
            Bitmap bitmap = null;
            // A failed bounds decode leaves outWidth and outHeight at -1, giving area 1, so
            // unreadable files land here too.
            if (area <= 1) {
                // Delete malformed image
                mDownloader.deleteFile(imageUrl);
            } else {
                opts.inJustDecodeBounds = false;
                opts.inSampleSize = sampleSize;
                try {
                    if (mDownloader == null) {
                        return null;
                    } else {
                        bitmap = BitmapFactory.decodeFile(mDownloader.urlToFilePath(imageUrl), opts);
                    }
                } catch (OutOfMemoryError e) {
                    // skip this image
                }

                if (bitmap == null) {
                    Log.d(TAG, "Failed to decode bitmap " + imageUrl + " of size " + width + "x" + height + " with sample " + sampleSize + " for target area of " + mArea);
                }
            }
            return bitmap;
        }
	}
}
