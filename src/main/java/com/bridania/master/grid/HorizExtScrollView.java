/*
 * Forwards each horizontal scroll to the listener, so the paired grid view can follow it.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView that reports its scroll changes to a ScrollViewListener.
 */
public class HorizExtScrollView extends HorizontalScrollView {

    /**
     * Stays null until set, and then scrolling only updates this view.
     */
    private ScrollViewListener scrollViewListener = null;

    public HorizExtScrollView(Context context) {
        super(context);
    }

    public HorizExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizExtScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The base class runs first, so the view's own scroll state is current when the listener
        // is told.
        super.onScrollChanged(x, y, oldx, oldy);
        if (scrollViewListener != null) {
            // Passing this, typed as HorizExtScrollView, picks the listener's horizontal overload
            // at compile time.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
