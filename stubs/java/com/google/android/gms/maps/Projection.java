// Stand-in for com.google.android.gms.maps.Projection (Google Maps Android API, replaced here by a
// plain map stand-in): converts between screen pixels and LatLng for one camera and view size,
// with the Web Mercator projection (the world is 256dp * 2^zoom wide; no tilt or bearing).
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

public final class Projection {
    private final int mWidth;
    private final int mHeight;
    private final double mWorldSize;
    private final double mCenterX;
    private final double mCenterY;

    Projection(CameraPosition camera, int width, int height, float density) {
        mWidth = width;
        mHeight = height;
        mWorldSize = 256.0 * density * Math.pow(2.0, camera.zoom);
        mCenterX = worldX(camera.target) * mWorldSize;
        mCenterY = worldY(camera.target) * mWorldSize;
    }

    /** x in [0, 1) from west to east. */
    static double worldX(LatLng p) {
        return (p.longitude + 180.0) / 360.0;
    }

    /** y in (0, 1) from north to south. */
    static double worldY(LatLng p) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    double worldSize() {
        return mWorldSize;
    }

    /** Screen x of the world's west edge. */
    double left() {
        return mWidth / 2.0 - mCenterX;
    }

    /** Screen y of the world's north edge. */
    double top() {
        return mHeight / 2.0 - mCenterY;
    }

    public Point toScreenLocation(LatLng location) {
        return new Point((int) Math.round(left() + worldX(location) * mWorldSize),
                (int) Math.round(top() + worldY(location) * mWorldSize));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - left()) / mWorldSize;
        double y = Math.max(0.0, Math.min(1.0, (point.y - top()) / mWorldSize));
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return new LatLng(lat, x * 360.0 - 180.0);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(mWidth, 0));
        LatLng nearLeft = fromScreenLocation(new Point(0, mHeight));
        return new VisibleRegion(farLeft, farRight, new LatLngBounds(nearLeft, farRight));
    }
}
