/*
 * Shows a featured-events pager in the footer that is hidden and stopped while a countdown should
 * show, and visible and paging otherwise. The adapter is built once per view, and this check is
 * redone on each resume.
 */
package com.bridania.master.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.view.AutoScrollViewPager;

public class FeaturedFooterFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = FeaturedFooterFragment.class.getSimpleName();


    private AutoScrollViewPager mViewPager;
    private FeaturedEventsAdapter mAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.featured_footer_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mAdapter = new FeaturedEventsAdapter();

        mViewPager = (AutoScrollViewPager) view.findViewById(R.id.featured_footer_fragment_view_pager);
        // Auto start is off, so paging begins only from setupViewPager in onResume.
        mViewPager.setShouldAutoStart(false);
        mViewPager.setPagingInterval(3600);
        mViewPager.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        setupViewPager();
    }

    public void setupViewPager() {
        if (NowAndNextUtils.shouldShowCountdown()) {
            mViewPager.setVisibility(View.GONE);
            mViewPager.stopPaging();
            // The adapter is dropped while the pager is hidden, and the same instance is set again
            // once the pager shows.
            mViewPager.setAdapter(null);
        } else {
            mViewPager.setVisibility(View.VISIBLE);
            mViewPager.startPaging();
            if (mViewPager.getAdapter() == null) {
                mViewPager.setAdapter(mAdapter);
            }
        }
    }
}
