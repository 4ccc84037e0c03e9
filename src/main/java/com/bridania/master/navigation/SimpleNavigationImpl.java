package com.bridania.master.navigation;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;

/**
 * A simple tab listener that takes in a tag, Class<T> and builds the proper
 * {@link Fragment}.
 * 
 * 
 * @param <T>
 *            {@link Class<T>} of the {@link Fragment} this listener creates.
 * 
 */
public class SimpleNavigationImpl<T> {

    private final Activity mActivity;
    private final String mTag;
    private final Class<T> mClass;
    private final Bundle mArgs;

    private Fragment mFragment;

    SimpleNavigationImpl(Activity activity, String tag, Class<T> clz, Bundle args) {
        this(activity, tag, clz, null, args);
    }

    SimpleNavigationImpl(Activity activity, String tag, Class<T> clz, Fragment fragment, Bundle args) {
        mActivity = activity;
        mTag = tag;
        mClass = clz;
        mFragment = fragment;
        mArgs = args;

        // An already existing fragment gets the given arguments.
        if(mFragment != null)
            mFragment.setArguments(args);
    }

    /**
     * getFragment() runs before attach, so mFragment is no longer null when it is attached.
     */
    public void onTabSelected(FragmentTransaction ft) {
        if(getFragment().isDetached())
            ft.attach(mFragment);
        else
            ft.add(R.id.content_frame, mFragment, mTag);
    }

    /**
     * A tab that was never selected and got no fragment has nothing to detach.
     */
    public void onTabUnselected(FragmentTransaction ft) {
        if(mFragment != null)
            ft.detach(mFragment);
    }

    public void onTabReselected(FragmentTransaction ft) {
    }

    public Class<?> getFragmentClass() {
        return mClass;
    }

    /**
     * Instantiated once on first use with mArgs, then reused, so the arguments apply only to the
     * first creation.
     */
    public Fragment getFragment() {
        if(mFragment == null)
            mFragment = Fragment.instantiate(mActivity, mClass.getName(), mArgs);
        return mFragment;
    }

    public Bundle getArguments() {
        return mArgs;
    }
}
