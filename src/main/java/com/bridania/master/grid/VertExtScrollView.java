/*
 * Forwards each vertical scroll to the listener, so the paired grid view can follow it.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll changes to a ScrollViewListener.
 */
public class VertExtScrollView extends ScrollView {

    /**
     * Stays null until set, and then scrolling only updates this view.
     */
    private ScrollViewListener scrollViewListener = null;

    public VertExtScrollView(Context context) {
        super(context);
    }

    public VertExtScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VertExtScrollView(Context context, AttributeSet attrs, int defStyle) {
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
            // Passing this, typed as VertExtScrollView, picks the listener's vertical overload at
            // compile time.
            scrollViewListener.onScrollChanged(this, x, y, oldx, oldy);
        }
    }
}
