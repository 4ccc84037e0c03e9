package com.bridania.master.interfaces;

/**
 * Implemented by activities that can open the timetable grid. Fragments reach it through
 * castActivity and call it from their grid menu item; the int is the grid mode.
 */
public interface OnClickGridViewCallback {
    void onClickGridView(int mode);
}
