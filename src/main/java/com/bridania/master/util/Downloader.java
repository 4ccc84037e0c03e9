/*
 * Downloads URLs into the app cache directory and hands the results back through two callbacks.
 * requestPersistentDownload queues a DownloadRunnable on a ten-thread pool, which streams the
 * response to a file named after the URL, records its path, then queues a PostprocessRunnable.
 * That runnable calls the Postprocessor on a worker thread and posts a NotificationRunnable to the
 * Handler, which delivers the result to the listener. Callers and pool threads share the sets
 * mQueuedDownloads and mCachedFilePaths, and each set is touched only while holding its own lock.
 * downloadBlockScaleImage is a separate, blocking path that writes a scaled PNG into the same
 * cache.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class Downloader {

    private final static String TAG = Downloader.class.getSimpleName();

    /**
     * Threads come from NamedThreadFactory, so each pool thread is named after the given name plus
     * a counter.
     */
    private final static ExecutorService newFixedThreadPool(String name, int numThreads) {
        return Executors.newFixedThreadPool(numThreads, new NamedThreadFactory(name));
    }

    /**
     * Performs a blocking GET and returns the open response body, or null on any exception or on a
     * non-200 status. The caller owns a non-null stream and must close it.
     */
    public static InputStream download(String urlStr) {
        InputStream inputStream;
        try {
            HttpURLConnection con = (HttpURLConnection)(new URL(urlStr)).openConnection();
            // Zero means no timeout for connecting or reading, so this call waits for as long as
            // the server keeps the connection open.
            con.setConnectTimeout(0);
            con.setReadTimeout(0);
            // getInputStream throws for error statuses such as 404, which lands in the catch
            // below; the status check handles other non-200 codes, such as 204.
            inputStream = con.getInputStream();
            if (con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Utils.close(inputStream);
                inputStream = null;
                Log.d(TAG, "Download did not yield status 200. Status: " + con.getResponseMessage());
            }
        } catch (Exception e) {
            inputStream = null;
            Log.d(TAG, "Download failed due to exception of type " + e.getClass().getSimpleName(), e);
        }
        return inputStream;
    }

    /**
     * Receives the Postprocessor's result for a URL on the Handler's thread; the result is null
     * when processing yielded nothing.
     */
    public interface PersistentDownloadListener {
        public void downloadFinished(String url, Object processed);
    }

    /**
     * Called once per finished or already-cached request; the file is at urlToFile(url) when it
     * runs.
     */
    public interface Postprocessor {
        /**
         * Gives the caller a chance to process the downloaded data prior to notifying the listener.
         * @return Any object; it is passed on to the listener.
         */
        public Object processOnWorkerThread(String url);
    }

    /**
     * Runs on the Handler's thread. The listener is held weakly, so if it has been collected the
     * result is dropped without notice.
     */
    private class NotificationRunnable implements Runnable {

        private final String mUrl;
        private final Object mProcessed;

        public NotificationRunnable(String url, Object processed) {
            mUrl = url;
            mProcessed = processed;
        }

        @Override
        public void run() {
            PersistentDownloadListener listener = mListenerRef.get();
            if (listener != null) {
                listener.downloadFinished(mUrl, mProcessed);
            }
        }
    }

    /**
     * Runs on a pool thread once the file is in the cache. A collected Postprocessor yields null,
     * which is still passed on; without a listener the Handler is null, nothing is posted and the
     * result is discarded.
     */
    private class PostprocessRunnable implements Runnable {

        private final String mUrl;

        public PostprocessRunnable(String url) {
            mUrl = url;
        }

        @Override
        public void run() {
            Postprocessor postprocessor = mPostprocessorRef.get();
            Object o = postprocessor == null ? null : postprocessor.processOnWorkerThread(mUrl);
            if (mHandler != null) {
                mHandler.post(new NotificationRunnable(mUrl, o));
            }
        }
    }

    /**
     * Pool task that fetches one URL into its cache file. Every exit path removes the URL from
     * mQueuedDownloads, so a later request for it can start a new attempt.
     */
    private class DownloadRunnable implements Runnable {

        private final String mUrl;

        public DownloadRunnable(String url) {
            mUrl = url;
        }

        @Override
        public void run() {
            InputStream data = download(mUrl);
            if (data == null) {
                Log.i(TAG, "Download failed: " + mUrl);
                synchronized(mQueuedDownloads) {
                    mQueuedDownloads.remove(mUrl);
                }
            } else {
                try {
                    File result = urlToFile(mUrl);
                    FileOutputStream fos = new FileOutputStream(result);
                    try {
                        byte[] buffer = new byte[1024];
                        int bytesRead;
                        while ((bytesRead = data.read(buffer)) != -1) {
                            fos.write(buffer, 0, bytesRead);
                        }
                    } finally {
                        Utils.close(fos);
                    }
                    // The path is added to the cached set before the URL leaves the queued set. A
                    // request arriving between the two steps then finds the file cached and only
                    // postprocesses; with the order reversed it could see neither entry and start
                    // a second download of the same URL.
                    synchronized (mCachedFilePaths) {
                        mCachedFilePaths.add(result.getAbsolutePath());
                    }
                    synchronized (mQueuedDownloads) {
                        mQueuedDownloads.remove(mUrl);
                    }
                    // Postprocessing is queued instead of run inline, which frees this thread for
                    // the next download; if the pool has been shut down the task is rejected and
                    // only logged.
                    try {
                        mExecutor.execute(new PostprocessRunnable(mUrl));
                    } catch (Exception e) {
                        Log.w(TAG, "Exception while trying to execute task. Probably because the pool is already shutdown. " + e.getClass().getSimpleName(), e);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed write can leave a partial file; deleting it keeps the next
                    // Downloader's cache-directory listing from counting it as downloaded.
                    urlToFile(mUrl).delete();
                    synchronized(mQueuedDownloads) {
                        mQueuedDownloads.remove(mUrl);
                    }
                } finally {
                    // Closes the response stream on both the success path and the IOException
                    // path.
                    Utils.close(data);
                }
            }
        }
    }

    /**
     * Downloads the specified url, block-samples it and scales it to the specified
     * width and height.
     */
    public File downloadBlockScaleImage(String url, int width, int height) {
        // On a cache hit the existing file is returned without a download, and the bounds-only
        // decode reads just the header for the log. The file may have been written by
        // requestPersistentDownload, so it is not necessarily scaled to width x height.
        synchronized (mCachedFilePaths) {
            if (mCachedFilePaths.contains(urlToFile(url).getAbsolutePath())) {
                BitmapFactory.Options opts = new BitmapFactory.Options();
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(urlToFilePath(url), opts);
                Log.d(TAG, "Returning cached image file. Dims " + opts.outWidth + " x " + opts.outHeight);
                return urlToFile(url);
            }
        }

        // The download and both decodes run synchronously on the caller's thread.
        InputStream data = download(url);
        if (data == null) {
            Log.i(TAG, "Download failed: " + url);
            return null;
        } else {
            // The response is spooled to a fixed temp file so BitmapFactory can decode it twice,
            // once for bounds and once for pixels; the finally block deletes it.
            File sink = new File(mCacheDir, "_temp_file__");
            try {

                // First prepare to decode the data stream.
                System.gc();
                FileOutputStream fos = new FileOutputStream(sink);
                byte[] buffer = new byte[1024];
                int bytesRead;
                while ((bytesRead = data.read(buffer)) != -1) {
                    fos.write(buffer, 0, bytesRead);
                }
                Utils.close(fos);

                BitmapFactory.Options opts = new BitmapFactory.Options();
                // Request a block-scaled image that won't use too much memory.
                opts.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(sink.getAbsolutePath(), opts);
                // The sample size comes from the axis that shrinks least: a 1000x800 image for a
                // 200x200 target gives 5 and 4, so 4. A source smaller than the target gives 0,
                // which Math.max raises to 1 before Utils.getNextPowerOf2.
                int sampleSizeWidth = opts.outWidth / width;
                int sampleSizeHeight = opts.outHeight / height;
                int sampleSize = Math.min(sampleSizeWidth, sampleSizeHeight);
                sampleSize = Utils.getNextPowerOf2(Math.max(1, sampleSize));
                Log.d(TAG, "downloadBlockScaleImage(" + url + ") downloaded " + opts.outWidth + "x" + opts.outHeight + " sampling by " + sampleSize + " to fit " + width + "x" + height);
                opts.inJustDecodeBounds = false;
                // The sampled decode skips pixels in blocks to save memory; the exact target size
                // is reached afterwards by createScaledBitmap.
                opts.inSampleSize = sampleSize;
                opts.inPurgeable = true;
                opts.inInputShareable = true;
                Bitmap bitmap = BitmapFactory.decodeFile(sink.getAbsolutePath(), opts);
                // decodeFile returns null when the bytes are not an image format it understands;
                // the temp file is still removed by the finally block.
                if (bitmap == null) {
                    Log.i(TAG, "Downloaded data could not be decoded: " + url);
                    return null;
                }
                // Stretches the bitmap to exactly width x height, so the source aspect ratio is
                // not kept.
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
                Log.d(TAG, "    sampled by " + sampleSize + " down to " + bitmap.getWidth() + "x" + bitmap.getHeight());
                Log.d(TAG, "    scaled to " + scaled.getWidth() + "x" + scaled.getHeight());

                File result = urlToFile(url);
                // Write the image to file
                FileOutputStream out = new FileOutputStream(result);
                try {
                    // PNG is lossless, so the quality value of 100 has no effect.
                    scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
                } finally {
                    Utils.close(out);
                }
                bitmap.recycle();
                scaled.recycle();
                System.gc();
                Log.d(TAG, "downloadBlockScaleImage(" + url + ") save succeeded");
                // Recording the path makes later calls for this URL, including
                // requestPersistentDownload, use this file instead of downloading again.
                synchronized(mCachedFilePaths) {
                    mCachedFilePaths.add(result.getAbsolutePath());
                }
                return result;
            } catch (IOException e) {
                Log.e(TAG, "downloadBlockScaleImage() IOException", e);
                return null;
            } finally {
                Utils.close(data);
                sink.delete();
            }
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {

        private final AtomicInteger mCount = new AtomicInteger(0);
        private final String mName;

        public NamedThreadFactory(String name) {
            mName = name;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            // The counter starts at 0 and incrementAndGet returns 1 first, so a pool named "Main"
            // gets threads "Main-1", "Main-2" and so on; it is atomic because the pool can create
            // threads from several calling threads.
            int index = mCount.incrementAndGet();
            return new Thread(runnable, mName + "-" + index);
        }
    }

    /**
     * The listener and postprocessor are held weakly, so pending downloads do not keep them alive.
     */
    private final WeakReference<PersistentDownloadListener> mListenerRef;
    private final WeakReference<Postprocessor> mPostprocessorRef;
    private final File mCacheDir;
    /**
     * URLs whose DownloadRunnable has been submitted and has not yet finished.
     */
    private final Set<String> mQueuedDownloads = new HashSet<String>();
    /**
     * Absolute paths of files counted as cached. The set is seeded from a directory listing in the
     * constructor and after that is only added to.
     */
    private final Set<String> mCachedFilePaths = new HashSet<String>();
    private final Handler mHandler;
    private final String mPoolName;
    private ExecutorService mExecutor;

    public Downloader(Context context, PersistentDownloadListener listener, Postprocessor processor) {
        // Pool threads are named after the context's class.
        mPoolName = context.getClass().getSimpleName();
        mExecutor = newFixedThreadPool(mPoolName, 10);
        mListenerRef = new WeakReference<PersistentDownloadListener>(listener);
        mPostprocessorRef = new WeakReference<Postprocessor>(processor);
        if (listener == null) {
            mHandler = null;
        } else {
            // new Handler() binds to the calling thread's Looper, so with a non-null listener the
            // constructor must run on a thread that has one, and notifications then arrive on that
            // thread.
            mHandler = new Handler();
        }
        mCacheDir = context.getCacheDir();
        File[] files = mCacheDir.listFiles();
        // Every file already in the cache directory counts as downloaded, whatever wrote it.
        for (File file : files) {
            mCachedFilePaths.add(file.getAbsolutePath());
        }
    }

    /**
     * Asynchronously downloads a url to the file system in the application's cache directory,
     * unless it is already cached, then runs the Postprocessor on a worker thread and posts
     * a Runnable to the handler's thread to notify the PersistentDownloadListener.
     */
    public void requestPersistentDownload(String url) {
        File result = urlToFile(url);
        synchronized (mCachedFilePaths) {
            // Already cached: the task goes straight to postprocessing, so the listener is still
            // notified for this call.
            if (mCachedFilePaths.contains(result.getAbsolutePath())) {
                try {
                    mExecutor.execute(new PostprocessRunnable(url));
                } catch (Exception e) {
                    Log.e(TAG, "Exception while trying to execute task. Probably because the pool is already shutdown.", e);
                }
                return;
            }
        }

        synchronized (mQueuedDownloads) {
            // A URL that is already in flight is not queued again; the single notification from
            // the earlier download serves every caller that asked for it.
            if (!mQueuedDownloads.contains(url)) {
                mQueuedDownloads.add(url);
                try {
                    mExecutor.execute(new DownloadRunnable(url));
                } catch (Exception e) {
                    Log.e(TAG, "Exception while trying to execute task. Probably because the pool is already shutdown.", e);
                }
            }
        }
    }

    public File urlToFile(String url) {
        return new File(mCacheDir, urlToFileName(url));
    }

    public String urlToFileName(String url) {
        return url.replace('/', '_');
    }

    public String urlToFilePath(String url) {
        return urlToFile(url).getAbsolutePath();
    }

    public void deleteFile(String url) {
        File file = urlToFile(url);
        file.delete();
    }
}
