/*
 * A ViewPager whose touch paging can be switched off, either for all touches with setSwipeEnabled
 * or per event through a SwipeEnabledCallback. When a callback is set it decides alone and the
 * flag is ignored. A blocked event makes both touch methods return false without reaching
 * ViewPager.
 */
package com.bridania.master.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class SwipeViewPager extends ViewPager {

    private boolean mSwipeEnabled = true;
    private SwipeEnabledCallback mSwipeEnabledCallback;

    public SwipeViewPager(Context context) {
        super(context);
    }

    public SwipeViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean intercept = false;


        // A refused event never reaches ViewPager, so the pager does not start a drag and the
        // event stays with the child views.
        if(mSwipeEnabledCallback != null) {
            if(mSwipeEnabledCallback.swipeEnabled(event)) {
                intercept = super.onInterceptTouchEvent(event);
            }
        } else if(mSwipeEnabled) {
            intercept = super.onInterceptTouchEvent(event);
        }

        return intercept;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean touched = false;

        if(mSwipeEnabledCallback != null) {
            if(mSwipeEnabledCallback.swipeEnabled(event)) {
                touched = super.onTouchEvent(event);
            }
        } else if(mSwipeEnabled) {
            touched = super.onTouchEvent(event);
        }

        return touched;
    }

    public void setSwipeEnabled(boolean swipeEnabled) {
        mSwipeEnabled = swipeEnabled;
    }

    public interface SwipeEnabledCallback {
        boolean swipeEnabled(MotionEvent event);
    }

    /**
     * Passing null here hands control back to the setSwipeEnabled flag.
     */
    public void setSwipeEnabledCallback(SwipeEnabledCallback swipeEnabledCallback) {
        mSwipeEnabledCallback = swipeEnabledCallback;
    }
}
