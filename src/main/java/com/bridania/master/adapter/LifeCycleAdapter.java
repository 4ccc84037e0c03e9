/*
 * Adds empty onPause and onResume hooks so that host lifecycle calls can be forwarded to adapters.
 */
package com.bridania.master.adapter;

import android.widget.BaseAdapter;

public abstract class LifeCycleAdapter extends BaseAdapter {
    public void onPause() {
        // No-op
    }

    public void onResume() {
        // No-op
    }
}
