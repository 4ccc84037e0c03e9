/*
 * Hosts an ordered list of child fragments and shows one at a time in a single container, moving
 * only forward. On attach, each child receives this container's one lazily created callback, so
 * any child calling onNavigateNext advances the container. Each step swaps the chosen child in
 * with a replace transaction on the child fragment manager.
 */
package com.bridania.master.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;

import java.util.List;

public class MultiContainerFragment extends BaseFragment {

    private List<? extends MultiContainerChildFragment> mFragmentList;
    private MultiFragmentNavigationCallback mNavigationCallback;
    private int mCurrentIndex;

    /**
     * Every child gets the same cached callback, so any child can advance this container.
     * When mFragmentList is not set at attach time, there are no children to wire up.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if(mFragmentList == null) {
            return;
        }

        for(MultiContainerChildFragment fragment : mFragmentList) {
            fragment.setFragmentNavigationListener(getMultiFragmentNavigationCallback());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dual_fragment_container, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The index resets on every view creation, so coming back to this fragment shows the first
        // child again rather than the last one reached.
        mCurrentIndex = 0;

        attachNewFragment(getCurrentFragment());

    }

    public void navigateToNextFragment() {
        int nextIndex = mCurrentIndex + 1;

        // At the last child this does nothing. For example, with 3 children and index 2, nextIndex
        // 3 is not below 3.
        if(nextIndex < mFragmentList.size()) {
            MultiContainerChildFragment nextFragment = mFragmentList.get(nextIndex);
            attachNewFragment(nextFragment);

            mCurrentIndex = nextIndex;
        }
    }

    public Fragment getCurrentFragment() {
        if((mFragmentList == null) || (mFragmentList.size() == 0) ||
                mCurrentIndex > mFragmentList.size())
            return null;
        else
            return mFragmentList.get(mCurrentIndex);
    }

    private void attachNewFragment(Fragment nextFragment) {

        if(nextFragment != null) {
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();

            // replace removes whichever child is in the container, so only one child is attached
            // at a time.
            ft.replace(R.id.dual_fragment_container_root, nextFragment);

            ft.commit();
        }
    }

    @Override
    public boolean isAutomaticTrackingEnabled() {
        // Opts out of screen tracking. PagerActivity.trackPageView reads this flag before sending
        // a screen view.
        return false;
    }

    public MultiFragmentNavigationCallback getMultiFragmentNavigationCallback() {
        if(null != mNavigationCallback) {
            return mNavigationCallback;
        } else {
            mNavigationCallback = new MultiFragmentNavigationCallback() {
                @Override
                public void onNavigateNext() {
                    MultiContainerFragment.this.navigateToNextFragment();
                }
            };

            return mNavigationCallback;
        }
    }

    public interface MultiFragmentNavigationCallback {
        void onNavigateNext();
    }

}
