/*
 * Child page of a multi-container fragment. The parent injects its callback, and onNavigateNext
 * forwards to it so the parent shows its next child.
 */
package com.bridania.master.base;

public class MultiContainerChildFragment extends BaseFragment {

    private MultiContainerFragment.MultiFragmentNavigationCallback mMultiFragNavCallback;

    public void setFragmentNavigationListener(MultiContainerFragment.MultiFragmentNavigationCallback multiFragNavCallback) {
        this.mMultiFragNavCallback = multiFragNavCallback;
    }

    public void onNavigateNext() {
        this.mMultiFragNavCallback.onNavigateNext();
    }

}
