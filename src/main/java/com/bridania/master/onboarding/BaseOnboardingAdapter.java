package com.bridania.master.onboarding;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

/**
 * One pager page per onboarding fragment, in list order. The pages are the list's own instances,
 * so the activity can reach the current page through its list.
 */
public class BaseOnboardingAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments;

    public BaseOnboardingAdapter(List<Fragment> fragments, FragmentManager fm) {
        super(fm);
        mFragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }
}
