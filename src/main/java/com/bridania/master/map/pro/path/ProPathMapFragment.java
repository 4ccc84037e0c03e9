/*
 * Extends the fest map fragment: on attach it keeps the host activity as a Callback, and each
 * updatePath call starts a new background thread.
 */
package com.bridania.master.map.pro.path;

import android.app.Activity;

import com.bridania.master.map.pro.fest.ProFestMapFragment;

public class ProPathMapFragment extends ProFestMapFragment {

    public interface Callback{}

    private Callback mCallback;

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Looked up after super.onAttach, through the inherited castActivity helper.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public void updatePath() {

        Thread pathLoadThread = new Thread( new Runnable() {

            @Override
            public void run() {
            }
        });
        pathLoadThread.start();
    }
}
