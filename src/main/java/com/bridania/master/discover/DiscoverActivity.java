/*
 * Shows discover categories as ViewPager pages under a tab strip that moves up with the current
 * page's list until it meets the toolbar, where a pinned copy of the strip takes over. onCreate
 * binds the views, tints the status bar and starts an asynchronous load; only when that finishes
 * does setUpPager build the adapter and wire the page listener, the strip scroll mirroring and the
 * header image width. Fragments report vertical scroll through onScroll, which moves the header
 * and adds to totalYChange. Page state changes then use that total and mHeaderMode to line up the
 * other pages. The flags mScrollHeader and mUpdateTotalY decide when reported scrolls count.
 */
package com.bridania.master.discover;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.graphics.Palette;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.SimpleFragmentPagerAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.data.DataLoader;
import com.bridania.master.discover.views.DiscoverTabStrip;
import com.bridania.master.view.AspectRatioImageView;
import com.garravik.data.model.GarravikDiscoverModel;
import com.garravik.data.model.Groups;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.PerformerDao;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the fragment callback so each page's vertical scroll delta arrives in onScroll.
 */
public class DiscoverActivity extends BaseActivity implements BaseDiscoverFragment.Callback {
    private static final String TAG = DiscoverActivity.class.getSimpleName();
    
    /**
     * Null until the load finishes, and the page listener is only created after it is set.
     */
    private SimpleFragmentPagerAdapter mAdapter;

    /**
     * Only one of these two strips is visible at a time: this one moves with the content, and the
     * sticky one stays pinned under the toolbar.
     */
    private DiscoverTabStrip mHeaderView;
    private DiscoverTabStrip mStickyHeaderView;
    private ImageView mHeaderDecoration;
    private ViewPager mViewPager;
    private AspectRatioImageView mHeaderImage;
    
    // Track if we should move the header on scrolls. Ignore during page scrolls.
    private boolean mScrollHeader = true;
    // Track if we should update the change in height since the last page scroll. Ignored while the page scroll state changes.
    private boolean mUpdateTotalY = true;
    /**
     * One listener instance, re-attached to whichever strip is currently active.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener;
    private Toolbar mToolbar;
    
    // 0 == Moving Header, 1 == Stuck Header
    private int mHeaderMode = 0;
    /**
     * Page that was current when the last drag began from a settled pager; once idle, it is reset
     * if the user moved to another page.
     */
    private int mPreviousItem = 0;
    /**
     * Sum of fragment scroll deltas since the last drag began, used to shift the other pages by
     * the same distance.
     */
    private int totalYChange = 0;
    private int mDeviceWidth;
    /**
     * True once the pager is idle and false once a drag begins, so the drag-time sync runs once
     * per gesture.
     */
    private boolean mSettled = true;
    private LinearLayout mHeaderImageHolder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.discover_tab_activity);

        mToolbar = (Toolbar) findViewById(R.id.discover_toolbar);

        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mDeviceWidth = getResources().getDisplayMetrics().widthPixels;

        mHeaderView = (DiscoverTabStrip) findViewById(R.id.discover_header);
        mStickyHeaderView = (DiscoverTabStrip) findViewById(R.id.discover_header_sticky);
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mHeaderDecoration = (ImageView) findViewById(R.id.discover_header_decoration);

        // Update the status bar color. Only works on 21+. Just ignore if not.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.festival_bg_parallax);
            Palette.generateAsync(bitmap, new Palette.PaletteAsyncListener() {
                @Override
                @SuppressLint("NewApi")
                public void onGenerated(Palette palette) {
                    // Dark vibrant colour from the header bitmap, falling back to the base
                    // activity's status bar colour.
                    getWindow().setStatusBarColor(palette.getDarkVibrantColor(getStatusBarColor(getApplicationContext())));
                }
            });
        }

        setTitle("");


        // The pager is built only in the loader's onFinished callback, not here.
        loadData();
    }

    /**
     * Copies horizontal scroll from the visible strip to the hidden one so that swapping them
     * shows no jump; the mode check lets only the active strip drive, so each scrollTo cannot
     * bounce back.
     */
    private void setUpHeaderScrollSync() {
        mHeaderView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (mHeaderMode == 0) {
                            int scrollX = mHeaderView.getScrollX();
                            mStickyHeaderView.scrollTo(scrollX, 0);
                        }
                    }
                });

        mStickyHeaderView.getViewTreeObserver()
                .addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged() {
                        if (mHeaderMode == 1) {
                            int scrollX = mStickyHeaderView.getScrollX();
                            mHeaderView.scrollTo(scrollX, 0);
                        }
                    }
                });
    }


    private void setUpPageChangeListener() {
        mPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Logic for how the image should transform as the page scrolls.
                double scrollX = -mViewPager.getScrollX();
                // With a 1080-pixel screen and the pager one full width along, scrollX is -1080,
                // ratio -1 and the holder is scrolled to -80, i.e. 80 px per page.
                double ratio = (scrollX / mDeviceWidth);
                int headerScroll = (int) (80.0 * ratio);

                mHeaderImageHolder.scrollTo(headerScroll, 0);
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Stop any scrolling in all fragments.
                for (int j = 0; j < mAdapter.getCount(); j++) {
                    try {
                        BaseDiscoverFragment fragment = (BaseDiscoverFragment) mAdapter.getItem(j);
                        fragment.getRecyclerView().stopScroll();
                    }catch(NullPointerException e){
                        e.printStackTrace();
                    }
                }

                int currItem = mViewPager.getCurrentItem();
                // Both flags stay off while this method runs, so scrolls it causes through
                // scrollBy or scrollToTop neither move the header nor add to totalYChange; they
                // are restored at the end.
                mScrollHeader = false;
                mUpdateTotalY = false;

                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        mScrollHeader = false;

                        // Settled on a different page while the header is stuck, so the page just
                        // left is sent back to the top.
                        if (mPreviousItem != currItem && mHeaderMode == 1) {
                            BaseDiscoverFragment fragment = (BaseDiscoverFragment) mAdapter.getItem(mPreviousItem);
                            fragment.scrollToTop();
                        }

                        mScrollHeader = true;
                        mSettled = true;
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        // Only the first drag after a settle syncs the pages; later drag events
                        // before idle skip this.
                        if (mSettled) {
                            // Scroll to the top/bottom.
                            if (mHeaderMode == 0) {
                                // The header is moving: scroll the other fragments by the distance moved so far.
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    if (i != currItem) {
                                        BaseDiscoverFragment fragment = (BaseDiscoverFragment) mAdapter.getItem(i);
                                        // If the header moved 300 px on the current page, each
                                        // other page scrolls by 300 so its content lines up under
                                        // the header; the total is then cleared.
                                        fragment.getRecyclerView().scrollBy(0, totalYChange);
                                    }
                                }

                                totalYChange = 0;
                            } else {
                                // Don't move the header while the other fragments are reset.
                                mScrollHeader = false;

                                // Unstick the header on all fragments since were sticky.
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    if (i != currItem) {
                                        BaseDiscoverFragment fragment = (BaseDiscoverFragment) mAdapter.getItem(i);
                                        fragment.scrollToTop();
                                    }
                                }

                                mScrollHeader = true;

                                // Reset the header back to the initial positions.
                                mHeaderView.setY(mToolbar.getHeight());
                                mHeaderDecoration.setY(mToolbar.getHeight() + getResources().getDimension(R.dimen.discover_tab_decoration_top_margin) - getResources().getDimension(R.dimen.discover_tab_margin_top));
                                totalYChange = 0;
                            }


                            mPreviousItem = currItem;
                        }

                        mSettled = false;
                        break;
                }

                mScrollHeader = true;
                mUpdateTotalY = true;
            }
        };

        // Attached to the tab strip rather than the pager; stickHeader and scrollHeader move it
        // between strips.
        mHeaderView.setOnPageChangeListener(mPageChangeListener);
    }

    private void loadData() {
        DataLoader.loadDetails(this, DataLoader.DISCOVER_URL, new GroupsDao(), new DataLoader.OnDataLoaderListener() {

            @Override
            public void onFinished() {
                // Reads the categories that the loader has just stored.
                final List<Groups> discoverCategoriesList = new GroupsDao().getDiscoverCategories();
                setUpPager(discoverCategoriesList);
            }

            @Override
            public void onError() {

            }
        });
    }

    private void setUpPager(List<Groups> discoverCategoriesList) {

        mAdapter = buildAdapter(discoverCategoriesList);
        setPagerAdapter(mAdapter);
        // A limit equal to the page count keeps every page's fragment alive, so the loops over all
        // pages can reach their lists.
        mViewPager.setOffscreenPageLimit(mAdapter.getCount());
        setUpPageChangeListener();
        mViewPager.setCurrentItem(0);

        setUpHeaderScrollSync();

        // Assigned after the page listener is set up, and onPageScrolled uses it.
        mHeaderImageHolder = (LinearLayout) findViewById(R.id.discover_image_header);

        mHeaderImage = (AspectRatioImageView) findViewById(R.id.discover_image);
        LinearLayout.LayoutParams imageLayoutParams = new LinearLayout.LayoutParams(mHeaderImage.getLayoutParams());
        imageLayoutParams.width = mDeviceWidth;

        if (mAdapter.getCount() > 1) {
            // The image is widened by 80 px per extra page to match the parallax step; with 1080
            // px and 4 pages it is 1080 + 240 = 1320.
            imageLayoutParams.width += ((mAdapter.getCount() - 1) * 80);
        }
        mHeaderImage.setLayoutParams(imageLayoutParams);
    }


    /**
     * Works in two passes: the first finds the largest item count among the categories, which
     * every fragment receives as largest_group; the second decides which categories get a page.
     */
    private SimpleFragmentPagerAdapter buildAdapter(List<Groups> categoryList) {
        List<SimpleFragmentPagerAdapter.FragmentParams> items = new ArrayList<>();

        // With an empty category list no pages are built and this start value is never passed on.
        int largestGroupSize = Integer.MIN_VALUE;

        for (Groups category : categoryList) {
            List<GarravikDiscoverModel> itemsList = new GroupsDao().getDiscoverCategoryItems(category.getGroupsId());

            if (itemsList.size() > largestGroupSize) {
                largestGroupSize = itemsList.size();
            }
        }


        for (Groups category : categoryList) {
            List<GarravikDiscoverModel> itemsList = new GroupsDao().getDiscoverCategoryItems(category.getGroupsId());

            int categoryTotalItems = itemsList.size();

            // These categories count all performers/events instead of the category items.
            if (category.getCode().equalsIgnoreCase("most-liked")) {
                // These two codes size the page by all performers or all events, not by the
                // category's own items.
                categoryTotalItems = new PerformerDao().getAll().size();
            } else if (category.getCode().equalsIgnoreCase("most-scheduled")) {
                categoryTotalItems = new EventDao().getAll().size();
            }

            // Only add the fragment if there are some items in the category
            if (!(itemsList.size() == 1 && itemsList.get(0) == null) || category.getCode().equalsIgnoreCase("most-liked") || category.getCode().equalsIgnoreCase("most-scheduled")) {
                if (categoryTotalItems > 0) {
                    Bundle args = new Bundle();
                    args.putString("category_link", category.getLink());
                    args.putLong("category_id", category.getGroupsId());
                    args.putInt("largest_group", largestGroupSize);
                    args.putString("category_code", category.getCode());
                    // The label serves as both of the page's text values.
                    items.add(new SimpleFragmentPagerAdapter.FragmentParams(BaseDiscoverFragment.class, category.getLabel(), category.getLabel(), args));
                }
            }
        }

        return new SimpleFragmentPagerAdapter(this, items);
    }


    public void setPagerAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // The strip is bound after the adapter so it can read the pages.
        mHeaderView.setViewPager(mViewPager);
    }


    /**
     * A positive dY moves the header and decoration up by that many pixels.
     */
    @Override
    public void onScroll(int dY) {
        if (mScrollHeader && dY != 0) {
            // Move the header with the scrolling distance.
            mHeaderView.setY(mHeaderView.getY() - dY);
            mHeaderDecoration.setY(mHeaderDecoration.getY() - dY);

            // With the toolbar at y 0 and height 56, a header at 60 that gets dY 10 lands on 50,
            // at or above the toolbar's bottom, so it sticks; once it drops back below 56 it moves
            // again.
            if (mHeaderMode == 0 && mHeaderView.getY() <= mToolbar.getY() + mToolbar.getHeight()) {
                stickHeader();
            } else if (mHeaderMode == 1 && mHeaderView.getY() > mToolbar.getY() + mToolbar.getHeight()) {
                scrollHeader();
            }
        }

        // Keep a record of the total distance moved for reference as we scroll.
        if (mUpdateTotalY) {
            // Counted even when the header is held still, but not while page state handling has
            // the flag off.
            totalYChange += dY;
        }
    }


    /**
     * Shows the moving strip and hides the pinned one, then re-binds the pager and page listener
     * to it so tab clicks and the indicator follow the active strip.
     */
    private void scrollHeader() {
        mHeaderView.setVisibility(View.VISIBLE);
        mHeaderDecoration.setVisibility(View.VISIBLE);
        mStickyHeaderView.setVisibility(View.INVISIBLE);

        mHeaderView.setViewPager(mViewPager);

        mHeaderView.setOnPageChangeListener(mPageChangeListener);
        mHeaderMode = 0;
    }


    /**
     * Hides the moving strip and decoration and shows the pinned one, then binds the pager and
     * page listener to it and sets the mode to stuck.
     */
    private void stickHeader() {
        mHeaderView.setVisibility(View.INVISIBLE);
        mHeaderDecoration.setVisibility(View.INVISIBLE);
        mStickyHeaderView.setVisibility(View.VISIBLE);

        mStickyHeaderView.setViewPager(mViewPager);

        mStickyHeaderView.setOnPageChangeListener(mPageChangeListener);
        mHeaderMode = 1;
    }

}
