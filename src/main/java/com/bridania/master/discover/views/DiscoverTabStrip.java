package com.bridania.master.discover.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.CustomTypeface;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestTextView;

/**
 * Lighter custom view to do tabs.
 */
public class DiscoverTabStrip extends HorizontalScrollView {

    /**
     * Tabs are fixed at half the screen width. The container is padded by a quarter screen on each
     * side so the first and last tabs can sit centred. For a 1080 px screen: mTabWidth 540 and
     * padding 270, so tab 0's centre is at 270 + 270 = 540, which is the screen centre.
     */
    private static final String TAG = DiscoverTabStrip.class.getSimpleName();

    private LinearLayout mTabsContainer;
    private ViewPager mViewPager;
    private int mTabCount;

    private final PageListener mPageListener = new PageListener();
    public ViewPager.OnPageChangeListener delegatePageListener;

    private View mSelectedView;
    private int mCurrentPosition = 0;

    private int mTabTextColor = 0;              // passed in custom attr
    private int mTabSelectedTextColor = 0;      // passed in custom attr
    private Boolean mAllCaps = false;           // passed in custom attr (tab title case)

    private ColorStateList mTabTextColorStateList;

    private CustomTypeface mTypeface;

    private int mTabWidth;
    private int mDeviceWidth;

    public DiscoverTabStrip(Context context) {
        this(context, null);
    }

    public DiscoverTabStrip(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DiscoverTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Create the base horizontal scroll view so we can scroll through our tabs
        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mTabsContainer.setLayoutParams(params);

        // Add padding to our tab container, so our first and last can fall in the center
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        mTabWidth = metrics.widthPixels / 2;
        // This is half a tab width, which is a quarter of the screen. For 540 it gives 540 - 270 =
        // 270.
        int oneSidePadding = mTabWidth - (mTabWidth / 2);
        mTabsContainer.setPadding(oneSidePadding, 0, oneSidePadding, 0);

        addView(mTabsContainer);
        setUpView(attrs, context);

        mDeviceWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The strip consumes no touches of its own, so its scroll position only ever follows the
        // ViewPager.
        return false;
    }

    /**
     * Set up view if we have custom attrs
     */
    private void setUpView(AttributeSet attrs, Context context){
        // Attributes that are not set keep these defaults: typeface 1, colours 0 (transparent) and
        // no all-caps.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DiscoverTabStrip);

        int typefaceInt = 1;

        String textColor = null;
        String selectedTextColor = null;
        Boolean caps = false;

        // Read through all defined passed in attributes, set variables to their values
        for (int n = 0, n2 = typedArray.getIndexCount(); n < n2; ++n) {
            int attr = typedArray.getIndex(n);
            if (attr == R.styleable.DiscoverTabStrip_typeface) {
                typefaceInt = typedArray.getInt(R.styleable.DiscoverTabStrip_typeface, 1);
            } else if (attr == R.styleable.DiscoverTabStrip_tabTextColor) {
                textColor = typedArray.getString(R.styleable.DiscoverTabStrip_tabTextColor);
            } else if (attr == R.styleable.DiscoverTabStrip_selectedTabTextColor) {
                selectedTextColor = typedArray.getString(R.styleable.DiscoverTabStrip_selectedTabTextColor);
            } else if (attr == R.styleable.DiscoverTabStrip_tabAllCaps) {
                caps = typedArray.getBoolean(R.styleable.DiscoverTabStrip_tabAllCaps, false);
            }
        }

        // Colours are read as strings, and Color.parseColor throws IllegalArgumentException on any
        // format it does not recognise.
        if (textColor != null) {
            mTabTextColor = Color.parseColor(textColor);
        }

        if (selectedTextColor != null) {
            mTabSelectedTextColor = Color.parseColor(selectedTextColor);
        }

        mAllCaps = caps;

        mTypeface = CustomTypeface.getTypeface(typefaceInt);

        // Recycled only after every attribute has been read, because the TypedArray must not be
        // used afterwards.
        typedArray.recycle();
    }

    /**
     * Attaches the view to ViewPager
     */
    public void setViewPager(ViewPager viewPager) {

        // This must be called after the pager has its adapter, or it throws. The strip takes over
        // the pager's page listener. Other code should register through setOnPageChangeListener
        // here, which forwards every event.
        this.mViewPager = viewPager;
        if (viewPager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }

        viewPager.setOnPageChangeListener(mPageListener);

        notifyDataSetChanged();
    }

    /**
     * Event listener to pass scrolling to
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.delegatePageListener = listener;
    }

    /**
     * When our backing data is dirty from a new ViewPager adapter, clear out all tabs and build new ones
     */
    public void notifyDataSetChanged() {

        // This rebuilds every tab from the current adapter. Each page title must be non-null,
        // because toString is called on it.
        mTabsContainer.removeAllViews();
        mTabCount = mViewPager.getAdapter().getCount();

        for (int i = 0; i < mTabCount; i++) {
            addTab(i, mViewPager.getAdapter().getPageTitle(i).toString());
        }

        // Styles are applied after the tabs are added, because updateTabStyles only walks the
        // children that exist now.
        ColorStateList colorStateList = Utils.getColorSelectorTab(mTabSelectedTextColor, mTabTextColor);
        setTabTextColorStateList(colorStateList);

        // Selection and scrolling wait for the next layout pass, because scrollToChild needs the
        // tabs' left positions and measured widths. The listener removes itself, so it runs once
        // per call. Before Jelly Bean only the older method name exists.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @Override
            public void onGlobalLayout() {

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

                mCurrentPosition = mViewPager.getCurrentItem();
                mSelectedView = mTabsContainer.getChildAt(mCurrentPosition);

                if (mSelectedView != null) {
                    mSelectedView.setSelected(true);
                }

                scrollToChild(mCurrentPosition);
            }
        });
    }

    /**
     * Add a new tab to our strip
     */
    private void addTab(final int position, String title) {

        // Create a new TextView to hold our title
        FestTextView tab = new FestTextView(getContext());
        tab.setText(title);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.discover_tab_text_size));
        tab.setFocusable(true);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();

        // Each tab is half the width of our device
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(mTabWidth, ViewGroup.LayoutParams.MATCH_PARENT);
        tab.setLayoutParams(layoutParams);

        /*
         * Handle click on a new tab to change the ViewPager -- Fake Drag from one side to the other to mimic swipe
         */
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int current = mViewPager.getCurrentItem();

                if (position == current) {
                    return;
                }

                if (Math.abs(position - current) > 1) {
                    mViewPager.setCurrentItem(position);
                    return;
                }

                // Start drag
                mViewPager.beginFakeDrag();

                float drag;

                // Drag by three quarters of the screen to mimic a swipe
                float threeQuarterWidth = mDeviceWidth * 0.75f;

                // If this is a previous tab we're going to, scroll right
                if (position < current) {
                    // Fake dragging in a direction to the right
                    drag = threeQuarterWidth;
                } else {
                    drag = -threeQuarterWidth;
                }

                mViewPager.fakeDragBy(drag);
                mViewPager.endFakeDrag();
            }
        });

        mTabsContainer.addView(tab);
    }

    /**
     * Update a tab's color based on the selected state
     * @param colorStateList - Colors from selected/non selected tab colors
     */
    private void setTabTextColorStateList(ColorStateList colorStateList) {
        mTabTextColorStateList = colorStateList;
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < mTabCount; i++) {
            // Every child is assumed to be a TextView created by addTab, and mTypeface must be
            // non-null.
            TextView tab = (TextView) mTabsContainer.getChildAt(i);

            if (mTabTextColorStateList != null) {
                tab.setTextColor(mTabTextColorStateList);
            }

            // Apply the configured typeface
            tab.setTypeface(mTypeface.obtain(getContext()));

            tab.setAllCaps(mAllCaps);
        }
    }

    /**
     * Scroll to the passed in child of the child row
     */
    private void scrollToChild(final int position) {

        int mScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels;

        final View tabChild = mTabsContainer.getChildAt(position);

        if (tabChild == null) return;

        final int l = tabChild.getLeft();
        // This centres the child on the screen. With padding 270 and tabs of 540 on a 1080 px
        // screen, child 2 has left 1350 and x = 1350 + 270 - 540 = 1080. A negative x is clamped
        // to 0.
        final int x = l + tabChild.getMeasuredWidth() / 2 - mScreenWidth / 2;

        if (x < 0) {
            scrollTo(0, 0);
        } else {
            scrollTo(x, 0);
        }


    }

    /**
     * Page change listener that keeps the strip in sync with the ViewPager
     */
    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            mCurrentPosition = position;

            // Pager scroll is converted to strip scroll, assuming each page is one device width
            // wide: one page becomes one tab width. Pager scrollX 1620 on 1080 px is 1.5 pages, so
            // the strip scrolls 810 px. This matches the values scrollToChild gives for whole
            // pages.
            double viewPagerScrollX = mViewPager.getScrollX();
            double pagesScrolled = viewPagerScrollX / mDeviceWidth;
            double scrollToPosition = pagesScrolled * mTabWidth;

            scrollTo((int) scrollToPosition, 0);

            if (delegatePageListener != null) {
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(final int position) {

            // The previous tab is deselected first, so only one tab is ever marked selected.
            if (mSelectedView != null) {
                mSelectedView.setSelected(false);
            }

            // There must be a tab for every page position; a missing child here throws on
            // setSelected.
            mSelectedView = mTabsContainer.getChildAt(position);

            mSelectedView.setSelected(true);

            if (delegatePageListener != null) {
                delegatePageListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (delegatePageListener != null) {
                delegatePageListener.onPageScrollStateChanged(state);
            }
        }
    }
}
