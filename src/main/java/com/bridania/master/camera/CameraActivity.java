package com.bridania.master.camera;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Takes a photo with the device's camera app (or, when there is none, lets the user pick an
 * image) and hands the file to FilterActivity as a "CameraPreview" source, which crops it square.
 * With "start_for_result" the filtered, saved image is returned to the caller; otherwise this
 * activity finishes and FilterActivity comes back here when it is done.
 */
public class CameraActivity extends BaseActivity {
    private static final String TAG = CameraActivity.class.getSimpleName();

    private static final int REQUEST_CAPTURE = 1;
    private static final int REQUEST_PICK = 2;
    private static final int REQUEST_FILTER = 3;

    private File mCaptureFile;
    private boolean mStartForResult;
    private boolean mAutoSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        mStartForResult = getIntent().getBooleanExtra("start_for_result", false);
        mAutoSave = getIntent().getBooleanExtra("AutoSave", false);

        // The camera app writes here, so app-private external storage is preferred. The file is
        // deleted by FilterFragment once it has been cropped.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        mCaptureFile = new File(dir, "CameraCapture.jpg");

        // After recreation the camera or picker is already open; its result still arrives here.
        if (savedInstanceState == null) {
            takePhoto();
        }
    }

    private void takePhoto() {
        Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (capture.resolveActivity(getPackageManager()) != null) {
            mCaptureFile.delete();
            capture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(mCaptureFile));
            try {
                startActivityForResult(capture, REQUEST_CAPTURE);
                return;
            } catch (RuntimeException e) {
                // Newer platforms refuse a file:// output or a declared but ungranted CAMERA
                // permission. The image picker below still works then.
                Log.w(TAG, "The camera app could not be started.", e);
            }
        }

        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        try {
            startActivityForResult(pick, REQUEST_PICK);
        } catch (ActivityNotFoundException e) {
            Log.e(TAG, "No camera or image picker available.", e);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The filter screen's result (the saved image) goes straight back to our caller.
        if (requestCode == REQUEST_FILTER) {
            setResult(resultCode, data);
            finish();
            return;
        }

        boolean hasImage = false;
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_PICK) {
                hasImage = data != null && data.getData() != null && copyToCaptureFile(data.getData());
            } else if (requestCode == REQUEST_CAPTURE) {
                // Some camera apps ignore EXTRA_OUTPUT and return only a thumbnail in "data".
                hasImage = mCaptureFile.length() > 0
                        || (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap
                            && saveThumbnail((Bitmap) data.getExtras().get("data")));
            }
        }

        if (hasImage) {
            openFilter();
        } else {
            // Cancelled or nothing usable came back: leave the camera.
            finish();
        }
    }

    private void openFilter() {
        Intent intent = new Intent(this, FilterActivity.class);
        intent.putExtra("Source", "CameraPreview");
        intent.putExtra("Data", Uri.fromFile(mCaptureFile));
        intent.putExtra("AutoSave", mAutoSave);
        intent.putExtra("ShowShare", !mStartForResult);
        intent.putExtra("OpenedFromOutside", mStartForResult);

        if (mStartForResult) {
            startActivityForResult(intent, REQUEST_FILTER);
        } else {
            startActivity(intent);
            finish();
        }
    }

    private boolean copyToCaptureFile(Uri uri) {
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            out = new FileOutputStream(mCaptureFile);
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            in.close();
            out.close();
            return mCaptureFile.length() > 0;
        } catch (IOException e) {
            Log.e(TAG, "Failed to copy picked image: " + uri, e);
            return false;
        } finally {
            Utils.close(in);
            Utils.close(out);
        }
    }

    private boolean saveThumbnail(Bitmap bitmap) {
        try {
            FileOutputStream out = new FileOutputStream(mCaptureFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            return true;
        } catch (IOException e) {
            Log.e(TAG, "Failed to save camera thumbnail.", e);
            return false;
        }
    }
}
