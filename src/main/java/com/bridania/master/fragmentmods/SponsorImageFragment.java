/*
 * Shows a density-specific sponsor image that is cached on disk and refreshed from a remote asset
 * server each time the view is created. onViewCreated first shows any cached bitmap. If a sponsor
 * web URL is configured, it makes the image open that URL in WebActivity, and it finally starts
 * SponsorImageUpdateTask. The task downloads the image off the UI thread, rewrites the cache file
 * on success, deletes the file when the download fails while online, and shows the new bitmap on
 * the UI thread. The download URL and the file name share one suffix from getImageResSuffix, so
 * the downloaded file replaces the one read at startup.
 */
package com.bridania.master.fragmentmods;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.FileUtils;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.view.ViewUtils;
import com.bridania.master.web.WebActivity;

import java.io.InputStream;

public class SponsorImageFragment extends Fragment {

    protected FestImageView mSponsorImageView;
    /**
     * Built once at class initialisation from the asset base string and the active app id;
     * subclasses can supply another base by overriding getBaseUrl.
     */
    private static final String BASE_IMAGE_URL = ContextHelper.getApplicationContext().getString(R.string.AP_ASSETS_BASE_URL) + PreferencesFactory.getActiveAppPreferences().getAppId();



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.sponsor_image_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mSponsorImageView = (FestImageView) view.findViewById(R.id.sponsor_fragment_image);

        // The cache is read synchronously so an earlier download appears at once, before the
        // update task replaces it.
        if(getBaseUrl() != null && !getBaseUrl().isEmpty()) {
            Bitmap bitmap = FileUtils.readBitmapFromFile(getActivity(), getImageFilePath());
            if (bitmap != null) {
                mSponsorImageView.setImageBitmap(bitmap);
            }
        }

        final String sponsorWebUrl = PreferencesFactory.getActiveAppPreferences().getSponsorWebUrl();
        if(sponsorWebUrl != null) {
            mSponsorImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AnalyticsManagerVersion4.trackEvent(getActivity(), getString(R.string
                            .analytics_category_ui_action), getString(R.string
                            .analytics_action_touch), getString(R.string.analytics_label_sponsor_image_touched));

                    startActivity(WebActivity.createIntent(getActivity(), sponsorWebUrl, getString(R.string.GP_FESTIVAL_NAME)));
                }
            });
        }
        // Started after the cache read, so a fresh download is drawn over the cached bitmap and
        // not the other way round.
        Utils.executeSafely(new SponsorImageUpdateTask(getImageUpdateUrl(), getImageFilePath(),
                                                       mSponsorImageView));
    }

    /**
     * Maps the screen density to a lower-case bucket name; XXHDPI, XXXHDPI, 400 and 560 all share
     * the xxhdpi asset. Returns null when the fragment is not attached or the density has no case
     * here.
     */
    public String getImageResSuffix(){
        String imageRes = null;
        if(getActivity() == null){
        }else{
            ViewUtils.DeviceDensity density = ViewUtils.getDeviceDensity(getActivity());
            switch(density){
                case MDPI:
                    imageRes = ViewUtils.DeviceDensity.MDPI.name().toLowerCase();
                    break;
                case HDPI:
                    imageRes = ViewUtils.DeviceDensity.HDPI.name().toLowerCase();
                    break;
                case XHDPI:
                    imageRes = ViewUtils.DeviceDensity.XHDPI.name().toLowerCase();
                    break;
                case XXHDPI:
                case XXXHDPI:
                case DENSITY_400:
                case DENSITY_560:
                    imageRes = ViewUtils.DeviceDensity.XXHDPI.name().toLowerCase();
                    break;
            }
        }
        return imageRes;
    }

    public String getBaseUrl(){
        return BASE_IMAGE_URL;
    }

    /**
     * For a device reporting XXXHDPI this yields the base URL followed by
     * /sponsor_image_xxhdpi.png, and getImageFilePath gives sponsor_image_xxhdpi.png.
     */
    public String getImageUpdateUrl(){
        return getBaseUrl() + "/" + getImageDirectory() + "_" + getImageResSuffix() + ".png";
    }

    public String getImageDirectory(){
        return "sponsor_image";
    }

    public String getImageFilePath(){
        return getImageDirectory() + "_" + getImageResSuffix() + ".png";
    }


    public class SponsorImageUpdateTask extends AsyncTask<Object, Object, Bitmap>{

        private String mUrl;
        private String mFilePath;
        private ImageView mSponsorImageView;

        public SponsorImageUpdateTask(String url, String filePathToSaveImage, ImageView sponsorImageView){
            mUrl = url;
            mFilePath = filePathToSaveImage;
            mSponsorImageView = sponsorImageView;
        }

        /**
         * Runs on a worker thread; the context comes from the view passed in, so the task holds a
         * reference to that view until it finishes.
         */
        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap sponsorBitmap;
            sponsorBitmap = downloadImage(mUrl);
            if(sponsorBitmap != null){
                FileUtils.writeBitmapToFile(mSponsorImageView.getContext(), mFilePath,
                        sponsorBitmap);
            }
            else if(Utils.hasActiveInternetConnection(mSponsorImageView.getContext())){
               // no image could be loaded while online: remove the cached file
                FileUtils.deleteFile(ContextHelper.getActivityContext().getFilesDir() + "/" +
                getImageFilePath());
            }

            return sponsorBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            super.onPostExecute(bitmap);
            if(bitmap != null) {
                mSponsorImageView.setImageBitmap(bitmap);
            }
        }

        public Bitmap downloadImage(String url){
            InputStream is;
            Bitmap bitmap = null;
            // A null or empty URL skips the network and returns null; the stream is closed in the
            // finally block even if decoding throws.
            if (url != null && !url.equalsIgnoreCase("")){
                is = Utils.download(url);
                try {
                    bitmap = Utils.decodeStream(is);
                }
                finally{
                    Utils.closeStream(is);
                }
            }
            return bitmap;
        }
    }

}
