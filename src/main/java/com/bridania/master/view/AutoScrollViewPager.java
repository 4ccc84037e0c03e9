/*
 * ViewPager that moves to the next page on a java.util.Timer. The timer task runs on a background
 * thread and switches to the UI thread through the hosting Activity. Leaving the window stops the
 * timer and records whether it was running, and attaching again restarts it only in that case.
 * startPaging always cancels the old Timer first, so at most one is live at a time.
 */
package com.bridania.master.view;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.Timer;
import java.util.TimerTask;

public class AutoScrollViewPager extends ViewPager {
    private final static String TAG = AutoScrollViewPager.class.getSimpleName();

    private Timer mTimer;
    private long mPagingInterval;
    private boolean mShouldAutoStartPaging;
    private boolean mResumePagingOnAttach;

    public AutoScrollViewPager(Context context) {
        super(context);

        initialize();
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);

        initialize();
    }

    public void initialize() {
        // The Timer period is in milliseconds, so pages change every 3.6 seconds.
        final long defaultPagingInterval = 3600L;
        final boolean defaultAutoStart = true;

        initialize(defaultPagingInterval, defaultAutoStart);
    }

    /**
     * When auto-start is on, paging begins at once, even from the constructor before the view is
     * attached.
     */
    public void initialize(long pagingInterval, boolean shouldAutoStart) {
        mPagingInterval = pagingInterval;
        mShouldAutoStartPaging = shouldAutoStart;

        if (mShouldAutoStartPaging) {
            startPaging();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Restarts only if the timer was running at detach and nothing has restarted it since. The
        // flag is then cleared either way.
        if (mResumePagingOnAttach && mTimer == null) {
            startPaging();
        }
        mResumePagingOnAttach = false;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Must be read before stopPaging, which nulls mTimer.
        mResumePagingOnAttach = mTimer != null;
        stopPaging();

        super.onDetachedFromWindow();
    }

    /**
     * Returns null when the context is not an Activity, because the ClassCastException is caught.
     * In that case the timer ticks do nothing.
     */
    private Activity getActivity() {
        Activity result = null;

        try {
            result = (Activity) getContext();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Restarts paging with the new period even if paging had been stopped.
     */
    public void setPagingInterval(long pagingInterval) {
        mPagingInterval = pagingInterval;

        //reset
        stopPaging();
        startPaging();
    }

    public void setShouldAutoStart(boolean shouldAutoStart) {
        // Only initialize reads this flag, so setting it affects a later initialize call and not
        // the current timer.
        mShouldAutoStartPaging = shouldAutoStart;
    }

    /**
     * The first tick fires immediately. Each call cancels an existing Timer before making a new one.
     */
    public void startPaging() {
        stopPaging();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(new RemindTask(AutoScrollViewPager.this), 0, mPagingInterval);
    }

    public void stopPaging() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Each task registers its own page-change listener, which replaces the previous one, so the
     * current task's page counter follows manual swipes. page holds the index to show on the next
     * tick.
     */
    private class RemindTask extends TimerTask {
        int page = 0;
        ViewPager pager;

        public RemindTask(ViewPager pager) {
            this.pager = pager;

            // keep track of the selected page
            this.pager.setOnPageChangeListener(new OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                    // After any selection, the next tick moves one page past it.
                    page = position + 1;
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    //do nothing
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    //do nothing
                }
            });
        }

        @Override
        public void run() {

            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (pager.getAdapter() != null) {

                            // Wraps around. With 3 pages, page runs 0, 1, 2, then reaches 3 ==
                            // count and resets to 0.
                            if (page == pager.getAdapter().getCount()) {
                                page = 0;
                            }

                            // Shows page and then advances it. setCurrentItem also triggers
                            // onPageSelected, which sets the same value.
                            pager.setCurrentItem(page++, true);
                        }
                    }
                });
            }
        }
    }
}
