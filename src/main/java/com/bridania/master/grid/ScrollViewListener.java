package com.bridania.master.grid;

/**
 * Told by the grid's scroll views whenever they scroll, so the paired view can follow.
 */
public interface ScrollViewListener {

    void onScrollChanged(HorizExtScrollView scrollView, int x, int y, int oldx, int oldy);

    void onScrollChanged(VertExtScrollView scrollView, int x, int y, int oldx, int oldy);
}
