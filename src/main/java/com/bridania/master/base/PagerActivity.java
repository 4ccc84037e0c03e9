/*
 * Base activity for a swipeable pager with a tab strip. onCreate inflates the layout and styles
 * the strip, and subclasses then pass an adapter to setPagerAdapter. On each page selection, the
 * strip's listener sends a screen view and calls the pageSelected hook. The current page is saved
 * under selected_item, held in mRestoredItem across recreation, and applied when the next adapter
 * arrives. mPagerSet makes the first setPagerAdapter call bind or hide the strip; later calls only
 * refresh it.
 */
package com.bridania.master.base;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.widget.ProgressBar;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.Utils;
import com.astuetz.viewpager.extensions.PagerSlidingTabStrip;

public abstract class PagerActivity extends BaseActivity {

    public ProgressBar mProgressBar;
    protected PagerSlidingTabStrip mTabStrip;
    private ViewPager mViewPager;
    private boolean mPagerSet;
    private boolean isTabStripVisible = true;
    /**
     * A value of -1 means no pending restore. Any other value is a page index waiting for an
     * adapter.
     */
    private int mRestoredItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.swipe_activity);

        // Progress Spinner
        mProgressBar = (ProgressBar) findViewById(R.id.progress_spinner);

        mViewPager = (ViewPager) findViewById(R.id.pager);
        mTabStrip = (PagerSlidingTabStrip) findViewById(R.id.tabs);

        // Converts 5 dp to pixels for the indicator. At a density of 2.0 this gives 10 px.
        int indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics());
        mTabStrip.setIndicatorHeight(indicatorHeight);
        mTabStrip.setIndicatorColor(PreferencesFactory.getActiveAppPreferences().getAccentColor());
        mTabStrip.setTabBackground(mTabStrip.getTabBackground());
        mTabStrip.setTextColorStateList(Utils.getColorSelectorTab(PreferencesFactory.getActiveAppPreferences().getAccentColor(), Color.parseColor("#666666")));

        mTabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Do nothing
            }

            @Override
            public void onPageSelected(int position) {
                trackPageView(position);
                pageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Do nothing
            }
        });

        // Restore selected item
        int selectedItem = BundleChecker.getExtra("selected_item", -1, savedInstanceState);
        // The index can't be applied here because the pager has no adapter yet, so setPagerAdapter
        // applies it.
        if (selectedItem != -1) {
            mRestoredItem = selectedItem;
        }
    }

    protected void pageSelected(int position) {
        // To be overridden if you wish to take action when pages are selected
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save selected item
        outState.putInt("selected_item", mViewPager.getCurrentItem());
    }

    public void setPagerAdapter(PagerAdapter pagerAdapter) {

        mViewPager.setAdapter(pagerAdapter);
        // The restore runs once and is then cleared, so later adapter swaps don't jump back to the
        // saved page.
        if (mRestoredItem != -1) {
            mViewPager.setCurrentItem(mRestoredItem);
            mRestoredItem = -1;
        }

        // Later calls only refresh the tabs. The first call either binds the strip to the pager
        // and tracks page 0 directly, or hides the strip when setTabStripVisible(false) ran
        // beforehand.
        if (mPagerSet) {
            mTabStrip.notifyDataSetChanged();
        } else if (isTabStripVisible) {
            mTabStrip.setViewPager(mViewPager);
            mPagerSet = true;
            trackPageView(0);
        } else {
            mTabStrip.setVisibility(View.GONE);
            mPagerSet = true;
        }
    }

    /**
     * Send a screenview tracking message based on the current page.
     */
    protected void trackPageView(int position) {
        // TODO: This only works for FragmentPagerAdapters...
        final PagerAdapter adapter = mViewPager.getAdapter();
        // Only FragmentPagerAdapter offers getItem by position, so other adapters send no
        // tracking.
        if (adapter == null || !(adapter instanceof FragmentPagerAdapter)) {
            return;
        }
        // Only this fragment's class and tracking flag are used below, not its on-screen state.
        final Fragment fragment = ((FragmentPagerAdapter) adapter).getItem(position);
        if (fragment != null) {
            // Get the fragment type and check if automaticallyTrackScreenView is enabled. Do nothing if it is not.
            boolean automaticTrackingEnabled = false;
            // Each of the three base fragment types carries its own flag. Any other fragment type
            // stays untracked.
            if (fragment instanceof BaseFragment) {
                automaticTrackingEnabled = ((BaseFragment) fragment).isAutomaticTrackingEnabled();
            } else if (fragment instanceof BaseListFragment) {
                automaticTrackingEnabled = ((BaseListFragment) fragment).isAutomaticTrackingEnabled();
            } else if (fragment instanceof BaseDialogFragment) {
                automaticTrackingEnabled = ((BaseDialogFragment) fragment).isAutomaticTrackingEnabled();
            }

            if (automaticTrackingEnabled) {
                AnalyticsManagerVersion4.trackScreenView(this, fragment.getClass());
            }
        }
    }

    /**
     * Takes effect only if called before the first setPagerAdapter call, because only that call
     * reads the flag.
     */
    public void setTabStripVisible(boolean isVisible) {
        isTabStripVisible = isVisible;
    }

    public ViewPager getViewPager() {
        return mViewPager;
    }

    public int getSelectedNavigationIndex() {
        return mViewPager.getCurrentItem();
    }

    public void setSelectedNavigationIndex(int item) {
        mViewPager.setCurrentItem(item);
    }
}
