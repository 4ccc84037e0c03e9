/*
 * Abstract pro map fragment that only forwards onCreate to ProRootMapFragment.
 */
package com.bridania.master.map.pro;

import android.os.Bundle;

public abstract class MultiConfigProMapFragment extends ProRootMapFragment {

    /*
     * Life Cycle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
