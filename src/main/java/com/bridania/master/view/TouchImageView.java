/*
 * Shows an image through a matrix that fitImage first sets to fit and centre it, and that pinches
 * and drags then change. Every touch event goes to a ScaleGestureDetector, whose onScale scales
 * the matrix around the fingers within the zoom limits, while one-finger moves translate it. After
 * each change, fixTranslation moves the image back so that each axis either covers the view or is
 * centred in it. The result is applied with setImageMatrix. A new bitmap or a new view size refits
 * the image and resets the zoom.
 */
package com.bridania.master.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView whose image is fitted and centred, and can then be zoomed with two fingers (up to
 * setMaxZoom times the fitted size) and dragged with one. The image is never dragged off its
 * edges; an axis that fits the view stays where it is.
 */
public class TouchImageView extends ImageView {

    /**
     * The image's only transform. It is only ever scaled and translated, which fixTranslation
     * relies on when it reads the values back.
     */
    private final Matrix mMatrix = new Matrix();
    /**
     * Scratch array for reading mMatrix, reused on every move.
     */
    private final float[] mValues = new float[9];
    private final PointF mLast = new PointF();
    private ScaleGestureDetector mScaleDetector;

    /**
     * A minimum of 1 keeps the image from shrinking below its fitted size.
     */
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    /** Zoom relative to the fitted size. */
    private float mZoom = 1f;
    private boolean mDragging;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // setImageMatrix only takes effect with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScaleBegin(ScaleGestureDetector detector) {
                // A pinch ends the drag, which resumes only on the next first-finger down. The
                // finger left after a pinch therefore does not jump the image.
                mDragging = false;
                return true;
            }

            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = detector.getScaleFactor();
                // The factor is clamped through the zoom. At mZoom 2.8, a factor of 1.2 would give
                // 3.36, so newZoom is 3 and the matrix is scaled by 3 / 2.8, about 1.07.
                float newZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom * factor));
                factor = newZoom / mZoom;
                mZoom = newZoom;
                // Scaling around the focus point keeps the spot between the fingers still;
                // fixTranslation then pulls the edges back.
                mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                fixTranslation();
                setImageMatrix(mMatrix);
                return true;
            }
        });
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout also lands here; before it the size is zero and fitImage does nothing.
        fitImage();
    }

    /**
     * Scales the image to fit the view, centred, and resets the zoom.
     */
    private void fitImage() {
        Drawable d = getDrawable();
        int viewWidth = getWidth();
        int viewHeight = getHeight();
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0 || viewWidth == 0 || viewHeight == 0) {
            return;
        }

        // The smaller ratio makes the whole image fit. A 1000x500 image in a 500x800 view gets
        // scale 0.5, shows as 500x250 and is moved down by (800 - 250) / 2 = 275.
        float scale = Math.min((float) viewWidth / d.getIntrinsicWidth(), (float) viewHeight / d.getIntrinsicHeight());
        // setScale replaces the whole matrix, dropping any earlier zoom and drag.
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((viewWidth - scale * d.getIntrinsicWidth()) / 2f, (viewHeight - scale * d.getIntrinsicHeight()) / 2f);
        mZoom = 1f;
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector sees every event first, so isInProgress below is current for this move.
        mScaleDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLast.set(event.getX(), event.getY());
                mDragging = true;
                break;
            case MotionEvent.ACTION_MOVE:
                // Uses the first pointer's coordinates, and the move is skipped while a pinch
                // runs.
                if (mDragging && !mScaleDetector.isInProgress()) {
                    mMatrix.postTranslate(event.getX() - mLast.x, event.getY() - mLast.y);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                // Updated even when not dragging, so a drag never jumps from an old point.
                mLast.set(event.getX(), event.getY());
                break;
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        // Consuming every event keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Keeps the image inside the view: a side larger than the view may not leave a gap at its
     * edges, a side smaller than the view stays centred in it.
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mMatrix.getValues(mValues);
        float contentWidth = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        float contentHeight = d.getIntrinsicHeight() * mValues[Matrix.MSCALE_Y];
        float dx = correction(mValues[Matrix.MTRANS_X], getWidth(), contentWidth);
        float dy = correction(mValues[Matrix.MTRANS_Y], getHeight(), contentHeight);
        mMatrix.postTranslate(dx, dy);
    }

    /**
     * Returns how far to move along one axis. An 800 px image in a 500 px view may sit between
     * -300 and 0, so a translation of 50 gives -50. A 300 px image must sit at 100, so 120 gives
     * -20.
     */
    private static float correction(float trans, float viewSize, float contentSize) {
        float min;
        float max;
        if (contentSize <= viewSize) {
            min = (viewSize - contentSize) / 2f;
            max = min;
        } else {
            min = viewSize - contentSize;
            max = 0;
        }
        if (trans < min) {
            return min - trans;
        }
        if (trans > max) {
            return max - trans;
        }
        return 0;
    }
}
