package com.bridania.master.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

/**
 * A simple tab listener that takes in a tag, Class<T> and builds the proper
 * {@link Fragment}.
 * 
 * 
 * @param <T>
 *            {@link Class<T>} of the {@link Fragment} this listener creates.
 * 
 */
public class SimpleNavigationListener<T extends Fragment> implements ActionBar.TabListener, NavigationListener {

    /**
     * Both the NavigationListener and the ActionBar.TabListener callbacks go to this one impl, so
     * each pair of callbacks behaves the same.
     */
    private SimpleNavigationImpl<T> mImpl;

    public SimpleNavigationListener(Activity activity, String tag, Class<T> clz, Bundle args) {
        mImpl = new SimpleNavigationImpl<T>(activity, tag, clz, args);
    }

    /**
     * Same as {@link #SimpleNavigationListener(Activity, String, Class, Bundle)}
     * except the Fragment in this instance already exists and was already
     * instantiated.
     * 
     * @param activity
     * @param tag
     * @param clz
     * @param fragment
     * @param args
     */
    public SimpleNavigationListener(Activity activity, String tag, Class<T> clz, Fragment fragment, Bundle args) {
        // The given fragment receives args through setArguments in the impl constructor.
        mImpl = new SimpleNavigationImpl<T>(activity, tag, clz, fragment, args);
    }

    @Override
    public void onSelected(FragmentTransaction ft) {
        mImpl.onTabSelected(ft);
    }

    @Override
    public void onReselected(FragmentTransaction ft) {
        mImpl.onTabReselected(ft);
    }

    @Override
    public void onUnselected(FragmentTransaction ft) {
        mImpl.onTabUnselected(ft);
    }

    /**
     * The Tab argument is ignored; only the transaction is used.
     */
    @Override
    public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
        mImpl.onTabSelected(ft);
    }

    @Override
    public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mImpl.onTabReselected(ft);
    }

    @Override
    public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
        mImpl.onTabUnselected(ft);
    }

    public Class<?> getFragmentClass() {
        return mImpl.getFragmentClass();
    }

    /**
     * The first call creates the fragment if none was passed in, even before any selection.
     */
    public Fragment getFragment() {
        return mImpl.getFragment();
    }

    public Bundle getArguments() {
        return mImpl.getArguments();
    }
}
