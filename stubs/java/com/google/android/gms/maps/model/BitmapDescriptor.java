// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (Google Maps Android API,
// replaced here by a plain map stand-in): an image for a marker or overlay. It holds its own
// copy of a bitmap, or a file path that is decoded when first drawn; neither means the default
// marker. getBitmap() is this stand-in's own accessor for the map surface.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapDescriptor {
    private Bitmap mBitmap;
    private final String mPath;

    BitmapDescriptor(Bitmap bitmap, String path) {
        mBitmap = bitmap;
        mPath = path;
    }

    public synchronized Bitmap getBitmap() {
        if (mBitmap == null && mPath != null) {
            mBitmap = BitmapFactory.decodeFile(mPath);
        }
        return mBitmap;
    }
}
