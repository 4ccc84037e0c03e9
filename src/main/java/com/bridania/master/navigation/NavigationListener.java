/*
 * Callbacks for a navigation item being selected, reselected or unselected, each given the
 * fragment transaction to record changes in.
 */
package com.bridania.master.navigation;

import android.support.v4.app.FragmentTransaction;

public interface NavigationListener {
    
    public void onSelected(FragmentTransaction ft);
    
    public void onReselected(FragmentTransaction ft);
    
    public void onUnselected(FragmentTransaction ft);
    
}
