// Stand-in for com.google.android.gms.maps.GoogleMap (Google Maps Android API, replaced here by a
// plain map stand-in). It keeps the markers, overlays, camera and listeners the app sets, and
// draws them on a plain surface: a background, the visible tiles of its tile overlays, a dot or
// the icon per visible marker and the open info window. A tap on a marker or its info window and
// a long press on the map reach the listeners as on the real map. onShapeChanged and
// onInfoWindowChanged are this stand-in's own hooks for its marker and overlay classes.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the map as a flat coloured view with tile overlays, marker dots or icons and a title-only
 * info window; it has no base imagery, ground overlay drawing, shapes such as polylines,
 * my-location layer, map-click listener, marker dragging or info window adapter setter, all of
 * which the Play services map has.
 */
public final class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    private final DisplayMetrics mMetrics;
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private final List<TileOverlay> mTileOverlays = new ArrayList<TileOverlay>();
    private final List<GroundOverlay> mGroundOverlays = new ArrayList<GroundOverlay>();
    private CameraPosition mCamera;
    private int mMapType = MAP_TYPE_NORMAL;
    private boolean mMyLocationEnabled;
    private int mNextMarkerId;
    private Marker mInfoWindowMarker;
    private View mSurface;
    private boolean mLoaded;

    private OnCameraChangeListener mCameraChangeListener;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnMapLoadedCallback mMapLoadedCallback;
    private OnMapLongClickListener mMapLongClickListener;
    private OnMarkerClickListener mMarkerClickListener;

    GoogleMap(Context context, CameraPosition camera) {
        mMetrics = context.getResources().getDisplayMetrics();
        mCamera = camera != null ? camera : CameraPosition.fromLatLngZoom(new LatLng(0, 0), 2);
    }

    /**
     * The view the map draws on. A map fragment whose view is made again gets a new surface for
     * the same map.
     */
    View newSurface(Context context) {
        mSurface = new Surface(context);
        return mSurface;
    }

    public CameraPosition getCameraPosition() {
        return mCamera;
    }

    public Projection getProjection() {
        int width = mSurface != null && mSurface.getWidth() > 0 ? mSurface.getWidth() : mMetrics.widthPixels;
        int height = mSurface != null && mSurface.getHeight() > 0 ? mSurface.getHeight() : mMetrics.heightPixels;
        return new Projection(mCamera, width, height, mMetrics.density);
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
        mMapType = type;
        redraw();
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Only stores the flag and nothing is drawn for it, unlike Play services, which then shows the
     * device's location on the map.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(this, "m" + mNextMarkerId++, options);
        mMarkers.add(marker);
        redraw();
        return marker;
    }

    public TileOverlay addTileOverlay(TileOverlayOptions options) {
        TileOverlay overlay = new TileOverlay(this, options);
        mTileOverlays.add(overlay);
        redraw();
        return overlay;
    }

    /**
     * Unlike addMarker, this asks for no redraw, and onDraw never draws ground overlays, while
     * Play services draws the overlay image on the map.
     */
    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(this, options);
        mGroundOverlays.add(overlay);
        return overlay;
    }

    /**
     * Removes all markers and overlays.
     */
    public void clear() {
        mMarkers.clear();
        mTileOverlays.clear();
        mGroundOverlays.clear();
        mInfoWindowMarker = null;
        redraw();
    }

    public void moveCamera(CameraUpdate update) {
        mCamera = update.applyTo(mCamera);
        redraw();
        if (mCameraChangeListener != null) {
            mCameraChangeListener.onCameraChange(mCamera);
        }
    }

    /**
     * The plain surface does not animate: the camera moves at once and the animation finishes.
     */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mCameraChangeListener = listener;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        mMapLongClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    /**
     * The callback runs once, when the surface has first been laid out, or at once if that has
     * happened already.
     */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        // On Play services the callback waits until the map has finished rendering, tiles
        // included; here it waits only for the surface's first layout.
        mMapLoadedCallback = callback;
        if (mLoaded) {
            fireMapLoaded();
        }
    }

    private void fireMapLoaded() {
        OnMapLoadedCallback callback = mMapLoadedCallback;
        mMapLoadedCallback = null;
        if (callback != null) {
            callback.onMapLoaded();
        }
    }

    /** Called by Marker, TileOverlay and GroundOverlay of this stand-in when they change. */
    public void onShapeChanged(Object shape, boolean removed) {
        if (removed) {
            mMarkers.remove(shape);
            mTileOverlays.remove(shape);
            mGroundOverlays.remove(shape);
        }
        redraw();
    }

    /** Called by Marker of this stand-in: only one info window is open at a time. */
    public void onInfoWindowChanged(Marker marker, boolean shown) {
        if (shown) {
            mInfoWindowMarker = marker;
        } else if (mInfoWindowMarker == marker) {
            mInfoWindowMarker = null;
        }
        redraw();
    }

    private void redraw() {
        if (mSurface != null) {
            mSurface.postInvalidate();
        }
    }

    private class Surface extends View {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF mInfoWindowRect = new RectF();
        private final GestureDetector mGestures;

        Surface(Context context) {
            super(context);
            mGestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onSingleTapUp(MotionEvent e) {
                    onTap(e.getX(), e.getY());
                    return true;
                }

                // Every long press goes to the map long-click listener, even one on a marker,
                // whereas Play services starts dragging a draggable marker.
                @Override
                public void onLongPress(MotionEvent e) {
                    if (mMapLongClickListener != null) {
                        mMapLongClickListener.onMapLongClick(getProjection().fromScreenLocation(
                                new Point((int) e.getX(), (int) e.getY())));
                    }
                }
            });
        }

        @Override
        protected void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            if (!mLoaded) {
                post(new Runnable() {
                    @Override
                    public void run() {
                        mLoaded = true;
                        if (mCameraChangeListener != null) {
                            mCameraChangeListener.onCameraChange(mCamera);
                        }
                        fireMapLoaded();
                    }
                });
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            return mGestures.onTouchEvent(event);
        }

        private void onTap(float x, float y) {
            if (mInfoWindowMarker != null && mInfoWindowRect.contains(x, y)) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(mInfoWindowMarker);
                }
                return;
            }
            Marker hit = null;
            Projection projection = getProjection();
            for (Marker marker : new ArrayList<Marker>(mMarkers)) {
                if (marker.isVisible() && markerRect(projection, marker).contains(x, y)) {
                    hit = marker;
                }
            }
            if (hit == null) {
                onInfoWindowChanged(mInfoWindowMarker, false);
            } else if (mMarkerClickListener == null || !mMarkerClickListener.onMarkerClick(hit)) {
                // The default: open the marker's info window and center the camera on it.
                hit.showInfoWindow();
                moveCamera(CameraUpdateFactory.newLatLng(hit.getPosition()));
            }
        }

        /** Where a marker is drawn: its icon, or a dot, standing on its position. */
        private RectF markerRect(Projection projection, Marker marker) {
            Point p = projection.toScreenLocation(marker.getPosition());
            Bitmap icon = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            float w = icon != null ? icon.getWidth() : 16 * mMetrics.density;
            float h = icon != null ? icon.getHeight() : 16 * mMetrics.density;
            return new RectF(p.x - w / 2, p.y - h, p.x + w / 2, p.y);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            // The map type only picks one of two flat background colours, where Play services
            // draws road or satellite imagery.
            canvas.drawColor(mMapType == MAP_TYPE_NORMAL ? Color.rgb(232, 229, 216) : Color.rgb(92, 104, 84));
            Projection projection = getProjection();
            for (TileOverlay overlay : new ArrayList<TileOverlay>(mTileOverlays)) {
                if (overlay.isVisible()) {
                    drawTiles(canvas, projection, overlay);
                }
            }
            mPaint.setColor(Color.rgb(219, 68, 55));
            for (Marker marker : new ArrayList<Marker>(mMarkers)) {
                if (!marker.isVisible()) {
                    continue;
                }
                RectF rect = markerRect(projection, marker);
                BitmapDescriptor icon = marker.getIcon();
                if (icon != null && icon.getBitmap() != null) {
                    canvas.drawBitmap(icon.getBitmap(), rect.left, rect.top, null);
                } else {
                    // A marker without an icon bitmap becomes a red circle, not the Play services
                    // default pin.
                    canvas.drawCircle(rect.centerX(), rect.centerY(), rect.width() / 2, mPaint);
                }
            }
            drawInfoWindow(canvas, projection);
        }

        private void drawTiles(Canvas canvas, Projection projection, TileOverlay overlay) {
            int zoom = Math.max(0, (int) Math.floor(mCamera.zoom));
            int count = 1 << zoom;
            double size = projection.worldSize() / count;
            double left = projection.left();
            double top = projection.top();
            int firstX = Math.max(0, (int) Math.floor(-left / size));
            int lastX = Math.min(count - 1, (int) Math.floor((getWidth() - left) / size));
            int firstY = Math.max(0, (int) Math.floor(-top / size));
            int lastY = Math.min(count - 1, (int) Math.floor((getHeight() - top) / size));
            for (int x = firstX; x <= lastX; x++) {
                for (int y = firstY; y <= lastY; y++) {
                    Bitmap tile = overlay.getTileBitmap(x, y, zoom);
                    if (tile != null) {
                        RectF dst = new RectF((float) (left + x * size), (float) (top + y * size),
                                (float) (left + (x + 1) * size), (float) (top + (y + 1) * size));
                        canvas.drawBitmap(tile, null, dst, null);
                    }
                }
            }
        }

        /**
         * Only the title is drawn; the Play services default info window also shows the marker's
         * snippet.
         */
        private void drawInfoWindow(Canvas canvas, Projection projection) {
            mInfoWindowRect.setEmpty();
            Marker marker = mInfoWindowMarker;
            if (marker == null || !marker.isVisible() || marker.getTitle() == null) {
                return;
            }
            RectF anchor = markerRect(projection, marker);
            float pad = 8 * mMetrics.density;
            mPaint.setTextSize(14 * mMetrics.scaledDensity);
            Rect text = new Rect();
            mPaint.getTextBounds(marker.getTitle(), 0, marker.getTitle().length(), text);
            mInfoWindowRect.set(anchor.centerX() - text.width() / 2f - pad, anchor.top - text.height() - 2 * pad,
                    anchor.centerX() + text.width() / 2f + pad, anchor.top);
            mPaint.setColor(Color.WHITE);
            canvas.drawRoundRect(mInfoWindowRect, pad / 2, pad / 2, mPaint);
            mPaint.setColor(Color.BLACK);
            canvas.drawText(marker.getTitle(), mInfoWindowRect.left + pad, mInfoWindowRect.bottom - pad, mPaint);
        }
    }
}
