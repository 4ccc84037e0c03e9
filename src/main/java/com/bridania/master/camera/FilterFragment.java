/*
 * Loads a camera capture or a cropped image into a square preview, lets the user tap a frame in a
 * horizontal list to blend its overlay over the photo on the GPU, and saves the result to the
 * media store. onViewCreated reads the arguments that newInstance packs, starts one of two loading
 * tasks depending on the source string, and fills the list once frame data arrives. Every task
 * hands its bitmap back on the main thread, where it is re-decoded as a purgeable copy through one
 * of two temp files and kept in mBaseBitmap or mFilteredBitmap. mIsFiltering stops a second filter
 * from starting while one is busy, and saves and load failures reach the host activity through
 * Callback.
 */
package com.bridania.master.camera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.camera.filters.BlendMode;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Downloader;
import com.bridania.master.util.NamedAsyncTask;
import com.bridania.master.util.Utils;
import com.garravik.data.model.CameraFrame;
import com.garravik.data.wrapper.GroupsDao;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterTools;

/**
 * onAttach gets the Callback from the host activity through castActivity; load failures and saves
 * are reported there.
 */
public class FilterFragment extends BaseFragment {
    private static final String TAG = FilterFragment.class.getSimpleName();

    /**
     * Side length in pixels of the square photo made from a camera capture: 400 when Utils reports
     * resource-starve mode, otherwise 800. It also drives the sample size picked for decoding.
     */
    public static final int SQUARE_PHOTO_DIM = Utils.isResourceStarveMode() ? 400 : 800;
    /**
     * Slides the image view down from one parent height above its place to its final position over
     * 1000 ms; being static, one Animation object serves every instance.
     */
    private static final Animation IMAGE_DOWN_ANIMATION = new TranslateAnimation(
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_SELF, 0.0f,
            Animation.RELATIVE_TO_PARENT, -1.0f,
            Animation.RELATIVE_TO_SELF, 0.0f);
    static {IMAGE_DOWN_ANIMATION.setDuration(1000);
    }

    /**
     * Temp files in the app files directory that back the purgeable base and filtered bitmaps;
     * each is overwritten on reuse and deleted in onDestroy.
     */
    private File mBaseBitmapPurgeFile;
    private File mFilteredBitmapPurgeFile;
    /**
     * Unfiltered square photo; it stays null until a load task finishes, and clicks on the filter
     * list are ignored while it is null.
     */
    private Bitmap mBaseBitmap;

    private ImageView mImageView;
    private RecyclerView mRecyclerView;

    private int mScreenWidth;
    private int mRegulatorWidth;

    private Downloader mFilterDownloader;

    /**
     * Bitmap that is shown and saved; it starts equal to mBaseBitmap and is replaced after each
     * filter run.
     */
    private Bitmap mFilteredBitmap;
    /**
     * Media store Uri from the first save; once set, saveResultBitmap returns it without adding
     * the image again.
     */
    private Uri mFilteredBitmapUri;
    /**
     * True from applyFilter until the filter task finishes or its dialog is backed out of; while
     * set, filter clicks are dropped.
     */
    private boolean mIsFiltering;

    /**
     * When true, a successful load saves at once instead of revealing the image.
     */
    private boolean mAutoSave;
    private String mSource;
    private Uri mData;

    private Callback mCallback;

    /**
     * Packs the source, data Uri and auto-save flag under the keys onViewCreated reads back. The
     * source must be "CameraPreview" or "CroppedImage" for any image to load.
     */
    public static FilterFragment newInstance(String source, Uri data, boolean autoSaveOnDecode) {
        FilterFragment fragment = new FilterFragment();
        Bundle args = new Bundle();

        args.putString("Source", source);
        args.putParcelable("Data", data);
        args.putBoolean("AutoSave", autoSaveOnDecode);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Adds ScreenWidth and RegulatorWidth to the arguments of the three-argument form; without
     * this overload onViewCreated falls back to 0 for both.
     */
    public static FilterFragment newInstance(String source, Uri data, boolean autoSaveOnDecode, final int scaleWidth, final int regulatorWidth) {
        final FilterFragment fragment = newInstance(source, data, autoSaveOnDecode);
        final Bundle args = fragment.getArguments();

        args.putInt("ScreenWidth", scaleWidth);
        args.putInt("RegulatorWidth", regulatorWidth);

        fragment.setArguments(args);

        return fragment;
    }

    //Source == "CameraPreview"
    private static Bitmap cropCameraPreviewImage(String captureFileName, int screenWidth, int regulatorWidth) {
        System.gc();

        Log.d(TAG, "Cropping preview image: " + captureFileName + ". ScreenWidth: " + screenWidth + ". RegulatorWidth: " + regulatorWidth);

        // Get orientation
        float rotateAngle;

        // Reads the EXIF orientation tag so the capture can be turned upright; only the 90, 180
        // and 270 cases rotate, and every other value keeps 0.
        try {
            ExifInterface ei = new ExifInterface(captureFileName);
            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            switch(orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotateAngle = 90;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotateAngle = 180;
                    break;

                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotateAngle = 270;
                    break;

                case ExifInterface.ORIENTATION_NORMAL:
                default:
                    rotateAngle = 0;
                    break;

            }

        } catch (IOException e) {
            // An unreadable EXIF block is treated as a 90 degree capture, not an upright one.
            Log.e(TAG, "Unable to retrieve EXIF information. Defaulting to 90 degrees.");
            rotateAngle = 90f;

        }


        // Sample preview image for output square size
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // The first pass decodes only the dimensions, allocating no pixels, so a sample size can
        // be chosen.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(captureFileName, opts);
        int fullWidth = opts.outWidth;
        int fullHeight = opts.outHeight;

        // The sample size grows with the full height: a 1920 pixel tall capture gives 1920 / 800 +
        // 1 = 3, and a capture shorter than SQUARE_PHOTO_DIM still gets 1.
        int sample = Math.max(fullHeight / SQUARE_PHOTO_DIM + 1, 1);
        Log.d(TAG, "full size: " + fullWidth + " x " + fullHeight + " sample: " + sample);

        opts.inJustDecodeBounds = false;
        opts.inSampleSize = sample;
        // The working decode uses RGB_565, two bytes per pixel instead of four; after saving, the
        // image is brought back as ARGB_8888.
        opts.inPreferredConfig = Bitmap.Config.RGB_565;
        opts.inPurgeable = true;
        opts.inInputShareable = true;

        // If the file cannot be decoded, b1 is null and the next line throws;
        // LoadCameraPreviewImage catches that and reports failure.
        Bitmap b1 = BitmapFactory.decodeFile(captureFileName, opts);

        int sampledWidth = b1.getWidth();
        int sampledHeight = b1.getHeight();
        Log.d(TAG, "sampled size: " + sampledWidth + " x " + sampledHeight);

        // The square side is the shorter sampled edge, which rotation cannot change because it
        // only swaps width and height. For example, a sampled 853 x 640 gives size 640 and scale
        // 800 / 640 = 1.25, so the crop comes out 800 x 800.
        int size = Math.min(sampledWidth, sampledHeight);
        float scale = (1.0f * SQUARE_PHOTO_DIM) / size;

        // Rotate, then crop a square from the top-left corner and scale it
        Matrix mtx = new Matrix();
        mtx.setRotate(rotateAngle);

        Log.d(TAG, "cropping params - Size: " + size + ", Scale: " + scale);
        // Turns the whole sampled image upright first, so the crop below is taken in display
        // orientation.
        Bitmap b2 = Bitmap.createBitmap(b1, 0, 0, sampledWidth, sampledHeight, mtx, true);
        // Without rotation createBitmap hands back b1 itself, which is still needed then.
        if (b2 != b1) b1.recycle();

        Matrix mtx2 = new Matrix();
        mtx2.setScale(scale, scale);

        // Takes the size x size region at the top-left of the rotated image and scales it to
        // SQUARE_PHOTO_DIM on each side.
        b2 = Bitmap.createBitmap(b2, 0, 0, size, size, mtx2, true);
        Log.d(TAG,"Square image: " + b2.getWidth() + " x " + b2.getHeight());

        // Save the Bitmap
        try {
            Log.d(TAG,"Saving square image and recycling Bitmaps.");
            // Overwrites the capture file with the square as a quality-80 JPEG, so the working
            // bitmap can be recycled before the ARGB_8888 copy is loaded.
            FileOutputStream out = new FileOutputStream(captureFileName);
            b2.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.flush();
            out.close();

            b2.recycle();
        } catch (IOException e) {
            // A write failure aborts the whole crop; the calling task turns it into a null result.
            throw new RuntimeException("Failed to compress Bitmap", e);
        }

        // Load up as ARGB8888 directly
        Log.d(TAG,"Loading square Bitmap");
        BitmapFactory.Options argbOpts = new BitmapFactory.Options();
        argbOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Decodes the saved square again and asks for ARGB_8888, the config the rest of this class
        // decodes in.
        b2 = BitmapFactory.decodeFile(captureFileName, argbOpts);

        //Confirm that the bitmap is in fact ARGB8888 or convert it.
        if (b2.getConfig() != Bitmap.Config.ARGB_8888) {
            Log.w(TAG, "Bitmap from preview not in ARGB_8888. Converting...");
            Bitmap temp = b2;
            b2 = b2.copy(Bitmap.Config.ARGB_8888, true);
            temp.recycle();

            if (b2.getConfig() != Bitmap.Config.ARGB_8888) {
                throw new RuntimeException("Bitmap config not ARGB_8888 after an explicit conversion.");
            }
        }

        // Cleanup file on the way out
        new File(captureFileName).delete();

        return b2;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the save item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.filter_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both purge files have fixed names in the private files directory and are reused for
        // every bitmap of their kind.
        mBaseBitmapPurgeFile = new File(getActivity().getFilesDir(), "PurgeBase.tmp");
        mFilteredBitmapPurgeFile = new File(getActivity().getFilesDir(), "PurgeFiltered.tmp");

        // Source and Data must be present or getExtraOrThrow fails here; the other three arguments
        // have defaults.
        mSource = BundleChecker.getExtraOrThrow("Source", String.class, getArguments());
        mData = BundleChecker.getExtraOrThrow("Data", Uri.class, getArguments());
        mAutoSave = BundleChecker.getExtra("AutoSave", false, getArguments());
        mScreenWidth = BundleChecker.getExtra("ScreenWidth", 0, getArguments());
        mRegulatorWidth = BundleChecker.getExtra("RegulatorWidth", 0, getArguments());

        mImageView = (ImageView) view.findViewById(R.id.image);
        // Stays hidden until runImageDownAnimation reveals it; with auto-save on, a successful
        // load saves instead and does not reveal it.
        mImageView.setVisibility(View.INVISIBLE);

        mBaseBitmap = null;

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);

        mRecyclerView = (RecyclerView) view.findViewById(R.id.filter_twoWayView);
        mRecyclerView.setLayoutManager(layoutManager);

        // Fetches camera frame data; the list is filled only on success and only while the
        // fragment is still attached, so an error leaves it empty.
        DataLoader.loadDetails(getActivity(), DataLoader.CAMERA_FRAMES_URL, new GroupsDao(), new DataLoader.OnDataLoaderListener() {
            @Override
            public void onError() {
                //ignore;
            }

            @Override
            public void onFinished() {
                if (getActivity() != null) {
                    loadCameraFilters();
                }
            }
        });

        // Based on different launch sources, we'll launch the appropriate loading task
        if ("CameraPreview".equals(mSource)) {
            // CameraPreview passes a file path, because cropping reads and rewrites the file
            // directly; CroppedImage passes the Uri, which is opened through the content resolver.
            // Any other source starts no task, so mBaseBitmap stays null and filter clicks do
            // nothing.
            Utils.executeSafely(new LoadCameraPreviewImage(), mData.getPath());
        } else if ("CroppedImage".equals(mSource)) {
            Utils.executeSafely(new LoadCroppedImage(), mData);
        }

        // The filter task uses this to fetch overlay images. It is set before any filter can run,
        // because clicks need a loaded base bitmap, and that arrives only after this method
        // returns.
        mFilterDownloader = new Downloader(getActivity(), null, null);

        // Runs once after the first layout pass and unregisters itself before sizing the image
        // view.
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            @Override
            public void onGlobalLayout() {
                final ViewTreeObserver vto = getView().getViewTreeObserver();

                // removeOnGlobalLayoutListener exists only from Jelly Bean; older releases use the
                // deprecated name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    //noinspection deprecation
                    vto.removeGlobalOnLayoutListener(this);

                } else {
                    vto.removeOnGlobalLayoutListener(this);

                }

                resizeImageView();
            }
        });
    }

    public void loadCameraFilters() {
            // Reads the frames that DataLoader stored and puts a frame with id 0 in front, so
            // position 0 means no overlay; the filter task turns that into restoring the
            // unfiltered photo.
            final List<CameraFrame> cameraFrameList = new GroupsDao().getCameraFrames();
            CameraFrame noFrame = new CameraFrame();
            noFrame.setId(0L);
            cameraFrameList.add(0, noFrame);

            final FilterAdapter filterAdapter = new FilterAdapter(cameraFrameList, getActivity());
            mRecyclerView.setAdapter(filterAdapter);
            filterAdapter.setOnItemClickListener(new FilterAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    // Clicks are dropped while a filter runs or before the photo has loaded, so a
                    // filter is not started on top of a running one or on a null bitmap.
                    if (!mIsFiltering && mBaseBitmap != null) {
                        final CameraFrame filter = cameraFrameList.get(position);

                        // Frame 314 is not applied as a filter
                        if (filter.getCameraFrameId() != 314) {
                            applyFilter(filter);
                        }
                    }
                }
            });
    }

    private void applyFilter(CameraFrame filter) {
        // Set before the task starts so repeated taps are rejected at once; the task clears it
        // when it finishes or is backed out of.
        mIsFiltering = true;

        Utils.executeSafely(new ApplyFilterTaskGpuImage(filter));
    }

    @Override
    public void onDestroy() {
        mBaseBitmapPurgeFile.delete();
        mFilteredBitmapPurgeFile.delete();

        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.save_photo_menu, menu);

        // The save item shows a TextView action view, so its click is forwarded to
        // onOptionsItemSelected to reach the same handler as a normal menu selection.
        final MenuItem item = menu.findItem(R.id.menu_save_photo);
        final TextView tv = (TextView) MenuItemCompat.getActionView(item);
        tv.setText(item.getTitle());
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FilterFragment.this.onOptionsItemSelected(item);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean handled;

        switch (item.getItemId()) {
            case R.id.menu_save_photo:
                onClickSave();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(item);
                break;

        }

        return handled;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void resizeImageView() {
        // Reads the display width with getSize where it exists and the deprecated getWidth before
        // Honeycomb MR2.
        final Display display = getActivity().getWindowManager().getDefaultDisplay();

        final int width;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth(); // deprecated
        }

        final ViewGroup.LayoutParams params = mImageView.getLayoutParams();

        // The height copies the width, which makes the image view a square as wide as the screen,
        // matching the square photo.
        params.width = width;
        params.height = params.width;

        mImageView.setLayoutParams(params);
    }

    private Uri saveResultBitmap() {
        // The first call adds mFilteredBitmap to the media store at quality 80; later calls reuse
        // that Uri.
        if (mFilteredBitmapUri == null) {
            mFilteredBitmapUri = Uri.parse(Utils.addToMediaStore(getActivity(), mFilteredBitmap, 80));
        }

        // The Uri is stored as text in the active timeline preferences on every save.
        PreferencesFactory.getActiveTimelinePreferences().setTimelineCameraURI(mFilteredBitmapUri + "");

        return mFilteredBitmapUri;
    }

    private void runImageDownAnimation() {
        mImageView.setVisibility(View.VISIBLE);
        mImageView.startAnimation(IMAGE_DOWN_ANIMATION);
    }

    // Action Listeners - Tasks

    public void onClickSave() {
        // Called by the save menu item and by the load tasks when auto-save is on; the host
        // receives the stored Uri.
        saveResultBitmap();
        mCallback.onImageSaved(mFilteredBitmapUri);
    }

    //This is the (crappy) duct tape used to keep our growing set of resulting bitmaps from eating all the RAM.
    private Bitmap createPurgeableBitmap(final Bitmap src, final File file) {
        // Writes src as a lossless PNG, recycles it and decodes the file again with inPurgeable
        // set, so the pixels can be dropped under memory pressure and re-decoded from the file. On
        // success the returned bitmap is a new object, and src must not be used afterwards.
        final Bitmap purgeableBitmap;

        try {
            Log.d(TAG, "Creating a purgeable bitmap -> " + file.getAbsolutePath());

            final FileOutputStream out = new FileOutputStream(file);
            try {
                src.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                Utils.close(out);
            }
            src.recycle();

            final BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPurgeable = true;
            opts.inInputShareable = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;

            purgeableBitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
        } catch (FileNotFoundException e) {
            Log.w(TAG, "Failed to compress the bitmap to a purge file. Returning original bitmap.", e);
            // The only checked failure comes from opening the file, which happens before src is
            // recycled, so the src returned here is still usable.
            return src;

        }

        return purgeableBitmap;
    }

    // Async Tasks

    private class LoadCroppedImage extends NamedAsyncTask<Uri, Void, Bitmap> {
        /**
         * Non-cancelable dialog shown for the whole load.
         */
        private final ProgressDialog mDialog;

        /**
         * Loads, at full size, the image behind a Uri made by an earlier crop, and afterwards
         * deletes the file at the Uri's path.
         */
        public LoadCroppedImage() {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.camera_processing));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.show();
        }

        @Override
        protected Bitmap doInBackground2(Uri... params) {

            final Bitmap croppedBitmap;
            final Uri data = params[0];

            // Bounds-only first pass; its dimensions are only logged.
            final BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;

            try {
                InputStream in = getActivity().getContentResolver().openInputStream(data);
                try {
                    BitmapFactory.decodeStream(in, null, o);
                } finally {
                    Utils.close(in);
                }
                Log.d(TAG, "Opts dims: " + o.outWidth + " x " + o.outHeight);

                // The real decode runs with o2, whose options are all defaults, so the image comes
                // back at full size.
                final BitmapFactory.Options o2 = new BitmapFactory.Options();
                o.inPreferredConfig = Bitmap.Config.ARGB_8888;

                in = getActivity().getContentResolver().openInputStream(data);
                try {
                    croppedBitmap = BitmapFactory.decodeStream(in, null, o2);
                } finally {
                    Utils.close(in);
                }

                // A null decode becomes an IOException so it takes the same failure path that
                // returns null.
                if (croppedBitmap == null) {
                    throw new IOException("Failed to load bitmap: " + data);
                }

                Log.d(TAG, "CroppedImage size: " + croppedBitmap.getWidth() + " x " + croppedBitmap.getHeight());
            } catch (IOException e) {
                e.printStackTrace();

                return null;
            } finally {
                // Runs on success and failure alike, so the file is removed either way.
                new File(data.getPath()).delete();
            }

            return croppedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                // Base and filtered start as the same purgeable copy, so saving before any filter
                // saves the unfiltered photo.
                mFilteredBitmap = mBaseBitmap = createPurgeableBitmap(result, mBaseBitmapPurgeFile);
                mImageView.setImageBitmap(mBaseBitmap);
            }

            mDialog.dismiss();

            // On failure onComplete ends the flow; on success the photo is either saved at once or
            // revealed.
            if (result == null) {
                Log.e(TAG, "Loading cropped image failed. Finishing activity.");
                mCallback.onComplete();
            } else if (mAutoSave) {
                onClickSave();
            } else {
                runImageDownAnimation();
            }
        }
    }

    private class LoadCameraPreviewImage extends AsyncTask<String, Void, Bitmap> {
        private final ProgressDialog mDialog;

        /**
         * Crops a raw camera capture by file path; dialog and completion handling match
         * LoadCroppedImage.
         */
        public LoadCameraPreviewImage() {
            mDialog = new ProgressDialog(getActivity());
            mDialog.setIndeterminate(true);
            mDialog.setCancelable(false);
            mDialog.setMessage(getString(R.string.camera_processing));
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mDialog.show();
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            final String captureFileName = params[0];
            final Bitmap croppedBitmap;

            try {
                croppedBitmap = cropCameraPreviewImage(captureFileName, mScreenWidth, mRegulatorWidth);
            } catch (Exception e) {
                Log.e(TAG, "LoadCameraPreviewImage caused Exception!", e);

                return null;
            }

            return croppedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            if (result != null) {
                mFilteredBitmap = mBaseBitmap = createPurgeableBitmap(result, mBaseBitmapPurgeFile);
                mImageView.setImageBitmap(mBaseBitmap);
            }

            mDialog.dismiss();

            if (result == null) {
                Log.e(TAG, "Loading preview image failed. Finishing activity.");
                mCallback.onComplete();
            } else if (mAutoSave) {
                onClickSave();
            } else {
                runImageDownAnimation();
            }
        }
    }

    private class ApplyFilterTaskGpuImage extends AsyncTask<Object, Void, Bitmap> {
        private ProgressDialog mDialog;
        private CameraFrame mFilter;

        /**
         * When mFilter is null or has id 0, no GPU work is done; onPostExecute then shows the base
         * photo again.
         */
        public ApplyFilterTaskGpuImage(final CameraFrame filter) {
            mFilter = filter;

            // Pressing Back on the dialog clears the busy flag and cancels the task with
            // interruption before the dialog closes.
            mDialog = new ProgressDialog(FilterFragment.this.getActivity()) {
                @Override
                public void onBackPressed() {
                    mIsFiltering = false;

                    cancelFilterTask();

                    super.onBackPressed();
                }
            };

            mDialog.setIndeterminate(true);
            mDialog.setCancelable(true);
            mDialog.setMessage(getString(R.string.camera_filtering));
        }

        private void cancelFilterTask() {
            cancel(true);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // A task cancelled before it starts clears the flag and shows no dialog.
            if (isCancelled()) {
                mIsFiltering = false;
            } else if (mFilter != null) {
                mDialog.show();
            }
        }

        @Override
        protected Bitmap doInBackground(Object... params) {
            Bitmap result = null;

            // Id 0 is the no-frame entry that loadCameraFilters adds at position 0.
            if (mFilter == null || mFilter.getCameraFrameId() == 0) {
                return null;
            }

            if (isCancelled()) {
                mIsFiltering = false;
            } else {
                GPUImageFilterGroup group = new GPUImageFilterGroup();

                // Downloads the frame's overlay on this worker thread, scaled to the base photo's
                // size, and builds a blend-mode-1 filter with it as the mask; the group holds only
                // this one filter.
                GPUImageFilter imageFilter = GPUImageFilterTools.createFilterForType(getActivity(), BlendMode.getBlendMode(1), loadMaskImage(mFilter.getOverlay(), mBaseBitmap.getWidth(), mBaseBitmap.getHeight(), mFilterDownloader));

                group.addFilter(imageFilter);

                GPUImage gpu = new GPUImage(getActivity());
                gpu.setImage(mBaseBitmap);

                gpu.setFilter(group);

                result = gpu.getBitmapWithFilterApplied();
            }

            return result;
        }

        /**
         * Returns null for a null or empty URL, a null downloader, or any exception while
         * downloading or decoding, so a missing overlay does not throw out of doInBackground.
         */
        private Bitmap loadMaskImage(String mUrl, int width, int height, Downloader downloader) {
            try {
                Bitmap mask = null;
                if (mUrl == null || mUrl.length() == 0) {
                    Log.e(TAG, "NULL url provided for ImageOverlay.");
                    mask = null;
                } else {
                    Log.d(TAG, "Loading mask file: " + mUrl);
                    if (downloader == null) {
                        Log.e(TAG, "loadMaskImage() - NULL downloader");
                        mask = null;
                    } else {
                        String filename = downloader.downloadBlockScaleImage(mUrl, width, height).getAbsolutePath();
                        if (filename == null) {
                            Log.e(TAG, "loadMaskImage() - downloader returned NULL path");
                            return null;
                        }

                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                        mask = BitmapFactory.decodeFile(filename, options);

                        Log.d(TAG, "Loaded bitmap mask " + mask.getWidth() + "x" + mask.getHeight() + " - " + mask.getConfig());
                    }
                }
                return mask;
            } catch (Exception e) {
                Log.e(TAG, "Exception during loadMaskImage(). Returning NULL.", e);
            }
            return null;
        }


        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);

            // Nothing is touched once the fragment is detached, since the image view and the alert
            // need the activity.
            if (getActivity() == null) {
                // Fragment is detached, do nothing.
            } else if (isCancelled()) {
                mIsFiltering = false;
            } else {
                mIsFiltering = false;

                // The constructor stores the clicked frame here, so this is false only if a null
                // frame was passed in.
                final boolean validFilterResult = mFilter != null;

                if (validFilterResult) {
                    final Bitmap filtered;

                    // A null result, as with the no-frame entry, shows the unfiltered base photo
                    // again and makes it the one that gets saved.
                    if (result == null) {
                        filtered = mFilteredBitmap = mBaseBitmap;
                    } else {
                        filtered = mFilteredBitmap = createPurgeableBitmap(result, mFilteredBitmapPurgeFile);
                    }

                    mImageView.setImageBitmap(filtered);

                    // The dialog was shown only when the task started with a non-null frame, hence
                    // the check.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    // filtered is null only when the chosen bitmap is itself null; an alert then
                    // reports that the filter failed.
                    if (filtered == null) {
                        new AlertDialog.Builder(getActivity()).setTitle(R.string.camera_no_connection).setMessage(R.string.camera_filter_fail).setNeutralButton(R.string.camera_ok, null).show();
                    }
                }
            }
        }
    }

    // Callbacks

    public interface Callback {
        /**
         * Receives the media store Uri of the saved photo.
         */
        public void onImageSaved(Uri uri);

        /**
         * Called when a photo fails to load.
         */
        public void onComplete();
    }
}
