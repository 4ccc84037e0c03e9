/*
 * Supplies Google Maps with 256 by 256 tiles read as PNG files from local storage. getTile turns
 * the map's top-origin row index into bottom-origin numbering, then readTileImage looks up the
 * asset records of the first map only, takes the last record, and reads zoom/x/y.png from the
 * asset's folder when it is downloaded or from a path under the app files directory otherwise. Any
 * failure, or an empty asset list, yields NO_TILE.
 */
package com.bridania.master.map.pro;

import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.wrapper.MapDao;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * Tile provider for Google Maps API v2 that reads map tiles from local storage.
 */
public class ProTileProvider implements TileProvider {

    private static final String TAG = ProTileProvider.class.getSimpleName();

    private AssetManager mAssets;
    /**
     * Only the first map in the list is ever read, because the loop in readTileImage ends after
     * one pass.
     */
    private List<Map> mMaps;

    public ProTileProvider(AssetManager pAssetManager, Map pMap) {
        // Wraps the single map in a one-element list.
        this(pAssetManager, Arrays.asList(pMap));
    }

    public ProTileProvider(AssetManager pAssetManager, List<Map> pMaps) {
        mAssets = pAssetManager;
        mMaps = pMaps;
    }

    @Override
    public Tile getTile(int x, int y, int zoom) {

        // At zoom level 0 the whole world fits into a single tile 256 by 256 pixels in size.
        // Ratio of tiles to zoom 2^zoom

        // y tile coordinates are different than the usual xyz | y coordinates begin at the top instead of the bottom.
        // Calculate the true y tile coordinate
        int inverse_y = fixYCoordinate(y, zoom);

        byte[] image = readTileImage(x, inverse_y, zoom);

        // NO_TILE tells the map there is no tile at this position.
        return image == null ? NO_TILE : new Tile(256, 256, image);

    }

    private byte[] readTileImage(int x, int y, int zoom) {

        InputStream in = null;
        ByteArrayOutputStream buffer = null;
        byte[] toReturn = null;

        for (Map vmMap : mMaps) {
            // The asset records are queried on every tile request.
            List<MapAssets>vmMapAssets = new MapDao().getAssets(vmMap.getMapId());
            // The last asset record is used. An empty asset list yields no tile.
            if (vmMapAssets.isEmpty())
                break;
            MapAssets map_assets = vmMapAssets.get(vmMapAssets.size()-1);

            try {

                String filename;

                // Downloaded assets are read from their own folder; others from a path built from
                // app preferences and the asset's id and type.
                if (map_assets.isDownloaded()) {
                    filename = getTileFilename(map_assets.getFolder(), x, y, zoom);
                    in = new FileInputStream(filename);
                } else {
                    // Built in two steps: first the data directory path, a separator, the
                    // exposition id and "_v"; then the files directory is put in front and the
                    // asset id, "/" and the asset type go after it, with "/zoom/x/y.png" added
                    // last.
                    filename = Environment.getDataDirectory().getAbsolutePath() +
                            File.separator +
                            PreferencesFactory.getActiveAppPreferences().getExpositionId() + "_v";
                    filename = ContextHelper.getApplicationContext().getFilesDir().getAbsolutePath() +
                            filename + map_assets.getMapAssetsId() + "/" + map_assets.getAssetType();
                    in = new FileInputStream(getTileFilename(filename, x, y, zoom));
                }

                buffer = new ByteArrayOutputStream();

                int nRead;
                // Copies the file in 16 KB chunks until read returns -1.
                byte[] data = new byte[16384];

                while ((nRead = in.read(data, 0, data.length)) != -1) {
                    buffer.write(data, 0, nRead);
                }

                buffer.flush();

                toReturn = buffer.toByteArray();
            } catch (IOException e) {
                // Every failure is only logged, so toReturn stays null and getTile returns
                // NO_TILE.
                e.printStackTrace();
            } catch (OutOfMemoryError oe) {
                Log.e(TAG, "Encountered an OutOfMemoryError", oe);
            }  catch (Exception ee) {
                Log.e(TAG, "Encountered a General Exception", ee);
            } finally {
                // Both streams are closed on every path, and errors while closing are ignored.
                if (in != null)
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                if (buffer != null)
                    try {
                        buffer.close();
                    } catch (Exception ignored) {
                    }
            }

            // Only need the first index
            break;
        }

        return toReturn;
    }

    private String getTileFilename(String pConfigFilepath, int x, int y, int zoom) {
        // For folder "/t", zoom 3, x 2 and y 5 this gives "/t/3/2/5.png".
        return pConfigFilepath + File.separator +
                Integer.toString(zoom) + File.separator +
                x + File.separator + y + ".png";
    }

    private int fixYCoordinate(int y, int zoom) {
        // A zoom level has 2^zoom rows; at zoom 3 there are 8 rows, so y 0 becomes 7 and y 7
        // becomes 0.
        int size = 1 << zoom;
        return size - 1 - y;
    }

}
