/*
 * Shows one map's image in a zoomable image view, for the map id passed in the fragment arguments.
 * onViewCreated resolves the Map record, sets up the view, then calls loadMap. loadMap uses the
 * last asset record for that map. If the record has a URL, it hides the empty placeholder and
 * requests the image through DataLoader; the callback shows the bitmap and marks the asset as
 * downloaded. While the asset is not yet marked downloaded, loadMap also decodes and shows a
 * bundled copy from the app assets.
 */
package com.bridania.master.map.basic;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.TouchImageView;
import com.garravik.data.model.Map;
import com.garravik.data.model.MapAssets;
import com.garravik.data.wrapper.MapDao;

import java.io.InputStream;
import java.util.List;

public class BasicMapFragment extends BaseFragment {
    private static final String TAG = BasicMapFragment.class.getSimpleName();
    public TouchImageView mTouchImageView;
    private Map mMap;

    public static BasicMapFragment newInstance() {
        return new BasicMapFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map_basic_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The map id must already be in the arguments when the view is created, because loadMap
        // needs mMap.
        long mapId = BundleChecker.getExtraOrThrow("map_configuration", Long.class, getArguments());
        mMap = new MapDao().getItem(mapId);
        mTouchImageView = (TouchImageView) view.findViewById(R.id.map_image);
        mTouchImageView.setMaxZoom(20f);
        loadMap();
    }

    private void loadMap() {
        List<MapAssets> mapAssetsList = new MapDao().getAssets(mMap.getMapId());

        // With a null or empty asset list nothing is loaded, and the empty placeholder stays
        // visible.
        if (mapAssetsList != null && mapAssetsList.size() != 0) {
            // The last entry is taken as the current asset, so a list of three assets uses index
            // 2.
            final MapAssets mapAssets = mapAssetsList.get(mapAssetsList.size() - 1);
            // A null or empty URL also leaves the placeholder visible and skips both the download
            // and the bundled image.
            if (mapAssets.getUrl() != null && !mapAssets.getUrl().equals("")) {
                getView().findViewById(R.id.map_basic_empty).setVisibility(View.GONE);

                try {
                    DataLoader.downloadImage(getActivity(), mapAssets.getUrl(), 0, 0, new DataLoader.OnImageLoaderListener() {
                        @Override
                        public void onFinished(Bitmap bitmap) {
                            // The fragment may be detached by the time the callback runs; then the
                            // view is left alone and the asset is not marked downloaded.
                            if (getActivity() != null) {
                                if (bitmap != null) {
                                    mTouchImageView.setImageBitmap(bitmap);
                                    // Saving the downloaded flag makes later loads skip the
                                    // bundled fallback below.
                                    mapAssets.setDownloaded(true);
                                    mapAssets.save();
                                }
                            }
                        }
                    });

                    if (!mapAssets.isDownloaded()) {
                        // The bundled image path is built from the current exposition id, the
                        // asset id and the asset type.
                        InputStream is = getActivity().getAssets().open("seed_data/maps/" + ExpositionManager.getCurrentExpositionId() + "/" + mapAssets.getMapAssetsId() + "/" + mapAssets.getAssetType() + "/basic_map.png");
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // A sample size of 8 decodes at one eighth of the width and height, so a
                        // 4096x4096 image becomes 512x512, which is 64 times fewer pixels.
                        options.inSampleSize = 8;
                        Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
                        is.close();
                        mTouchImageView.setImageBitmap(bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
