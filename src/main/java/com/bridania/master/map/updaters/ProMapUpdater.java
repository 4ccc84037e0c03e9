/*
 * Downloads one zip archive per zoom level for a map asset record, extracts each into a per-asset
 * folder under the app's files directory, then marks the record downloaded and persists it.
 * doInBackground runs on a background thread and calls handleUnzip, turning any exception into a
 * false result. onPostExecute then passes that result to the callback on the main thread. Progress
 * goes to the callback's onUpdate from the background thread before each archive is fetched. The
 * MapAssets record is shared state: it supplies the URL, zoom range and ids, and is updated and
 * cached only after every zoom level has been handled without an exception.
 */
package com.bridania.master.map.updaters;

import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.MapAssets;
import com.garravik.data.wrapper.MapAssetsDao;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class ProMapUpdater extends AsyncTask<Object, Void, Boolean> {
    private static final String TAG = ProMapUpdater.class.getSimpleName();
    /**
     * May be null; every call on it is guarded by a null check.
     */
    private Callback mCallback;
    private MapAssets mMapAssets;


    public ProMapUpdater(
            Callback callback,
            MapAssets mapAssets
    ) {
        mCallback = callback;
        mMapAssets = mapAssets;
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        try {
            handleUnzip();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the target folder. The path is built from the active exposition id, the asset id and
     * the asset type, so different asset ids and asset types extract into separate directories.
     */
    private String handleUnzip() throws Exception {

        String folderPrefix = Environment.getDataDirectory().getAbsolutePath() + File.separator +
                PreferencesFactory.getActiveAppPreferences().getExpositionId() + "_v";

        String folder = ContextHelper.getApplicationContext().getFilesDir().getAbsolutePath() + folderPrefix +
                mMapAssets.getMapAssetsId() + File.separator + mMapAssets.getAssetType();

        String baseUrl = mMapAssets.getCompressedUrl();
        int minZoom = mMapAssets.getMinZoom();
        int maxZoom = mMapAssets.getMaxZoom();

        // Ensures one slash before the zoom file name, e.g. base "maps" with zoom 12 gives
        // "maps/12.zip". Zooms 3 to 5 produce three keys; a range with minZoom above maxZoom
        // produces none, so nothing is downloaded.
        baseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
        
        ArrayList<String> keys = new ArrayList<>();
        for (int i = minZoom; i <= maxZoom; i++) {
            keys.add(baseUrl + i + ".zip");
        }


        // handle download and unzip
        int count;
        int BUFFER = 2048;
        InputStream is;
        BufferedOutputStream bufferedOutputStream;
        FileOutputStream outputStream;
        ZipInputStream zis;
        ZipEntry zipEntry;

        // Reports 0 even when there are no keys; with keys, the first loop pass sends 0 again.
        if (mCallback != null) {
            mCallback.onUpdate(0);
        }

        for (int i = 0; i < keys.size(); i++) {
            // Progress is the share of archives already finished, computed before this one starts:
            // with 3 keys it reports 0, 33 and 66. So 100 is never sent here, and completion is
            // signalled only through onComplete. Float division keeps the ratio from truncating to
            // 0.
            int percent = (int) ((float) i / (float) keys.size() * 100f);
            Log.d(TAG + "percent", "percent: " + percent);
            if (mCallback != null) {
                mCallback.onUpdate(percent);
            }

            String key = keys.get(i);

            URL url = new URL(keys.get(i));
            Log.d(TAG, "URL(" + key + "): " + url.toString());

            // A zoom archive missing on the server (FileNotFoundException) is logged and skipped.
            // Any other IO failure propagates out of handleUnzip and makes the task return false.
            try {
                is = url.openStream();
            } catch (FileNotFoundException fnfe) {
                Log.e(TAG, "File not on server!...", fnfe);
                continue;
            }
            String innerFileName;

            zis = new ZipInputStream(new BufferedInputStream(is));
            try {
            zipEntry = zis.getNextEntry();
            while (zipEntry != null) {
                innerFileName = folder + File.separator + zipEntry.getName();
                // Entries whose path contains MACOSX are ignored. The next check drops any entry
                // whose canonical path does not lie under the target folder, such as a name with
                // ../ segments.
                if (innerFileName.contains("MACOSX")) {
                    // Do Nothing.
                } else if (!new File(innerFileName).getCanonicalPath()
                        .startsWith(new File(folder).getCanonicalPath() + File.separator)) {
                    // Skip entries that would be written outside the target folder
                    Log.w(TAG, "Skipping entry outside target folder: " + zipEntry.getName());
                } else {
                    Log.d(TAG, "Extracting: " + zipEntry.getName() + "...");

                    File innerFile = new File(innerFileName);
                    // An existing file at the entry's path is deleted before it is rewritten.
                    if (innerFile.exists()) {
                        Log.d(TAG, "The Entry already exits!, so deleting..");
                        innerFile.delete();
                    }

                    // File entries are streamed from the current zip entry in 2048-byte chunks;
                    // read returns -1 at the end of that entry, not of the whole archive. The
                    // output stream is closed in finally even if a write fails.
                    if (!zipEntry.isDirectory()) {
                        Log.d(TAG, "The Entry is a file..");
                        outputStream = new FileOutputStream(innerFile);
                        bufferedOutputStream = new BufferedOutputStream(outputStream, BUFFER);
                        try {
                            byte data[] = new byte[BUFFER];
                            while ((count = zis.read(data, 0, BUFFER)) != -1) {
                                bufferedOutputStream.write(data, 0, count);
                            }
                            bufferedOutputStream.flush();
                        } finally {
                            bufferedOutputStream.close();
                        }
                    } else {
                        Log.d(TAG, "The Entry is a directory..");
                        innerFile.mkdirs();
                    }
                    zis.closeEntry();
                }
                zipEntry = zis.getNextEntry();
            }//while
            } finally {
                // Closing the zip stream also closes the wrapped URL stream for this archive.
                zis.close();
            }

            Log.d(TAG, "--------------------------------");
            Log.d(TAG, "Unzipping completed..");
        }

        // Reached only if no archive threw. The record is then given its folder, marked
        // downloaded, cached through MapAssetsDao and saved via the queue manager, even when some
        // zoom archives were skipped as missing.
        mMapAssets.setFolder(folder);
        mMapAssets.setDownloaded(true);
        new MapAssetsDao().cacheObject(mMapAssets);
        ModelQueueManager.getInstance().saveModels(true);

        return folder;
    }

    @Override
    protected void onPostExecute(Boolean aBoolean) {
        if (mCallback != null) {
            // Runs on the main thread with doInBackground's result: true after a full pass, false
            // if any exception was caught.
            mCallback.onComplete(aBoolean);
        }
    }




    /**
     * onUpdate receives values from 0 to 99 on the worker thread; onComplete receives the final
     * success flag on the main thread.
     */
    public interface Callback {
        public void onUpdate(int percent);
        public void onComplete(boolean success);
    }
}
