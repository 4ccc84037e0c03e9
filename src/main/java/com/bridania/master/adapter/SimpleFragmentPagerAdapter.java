/*
 * Backs a fragment state pager with a list of page descriptions, sorted by their order field at
 * construction. getItem returns either the fragment a description already holds or one built from
 * its class and arguments, and caches the result by position. Titles and tag lookups read the same
 * sorted list.
 */
package com.bridania.master.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {
    private static final Comparator<FragmentParams> ORDER_COMPARATOR = new Comparator<FragmentParams>() {
        @Override
        public int compare(FragmentParams lhs, FragmentParams rhs) {
            // Sorts ascending by order; Collections.sort is stable, so descriptions with equal
            // order keep the caller's sequence. For example, orders 2, 0, 0 put the two 0 entries
            // first, in their given order.
            return lhs.order < rhs.order ? -1 : (lhs.order == rhs.order ? 0 : 1);
        }
    };

    private List<FragmentParams> mItems;
    private FragmentActivity mActivity;
    private SparseArray<Fragment> mFragments = new SparseArray<>();

    public SimpleFragmentPagerAdapter(FragmentActivity activity, List<FragmentParams> items) {
        super(activity.getSupportFragmentManager());
        mActivity = activity;
        mItems = items;
        if (mItems != null) {
            // The caller's list is sorted in place, so every position used by this adapter refers
            // to the sorted order.
            Collections.sort(mItems, ORDER_COMPARATOR);
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mItems.get(position).title;
    }

    @Override
    public Fragment getItem(int position) {
        // Once created, a position's fragment stays in mFragments and is returned on every later
        // call for that position.
        Fragment f = mFragments.get(position);
        if (f == null) {
            FragmentParams params = mItems.get(position);
            if (params.fragment == null) {
                // Fragment.instantiate builds the class by name through its public no-argument
                // constructor and attaches args as its arguments; args may be null.
                f = Fragment.instantiate(mActivity, params.cls.getName(), params.args);
            } else {
                f = params.fragment;
            }
            mFragments.put(position, f);
        }
        return f;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    /**
     * Returns the first position whose tag equals tag, or -1 when tag is null or matches no entry.
     */
    public int getPosition(String tag) {
        if (tag != null) {
            for (int i = 0; i < mItems.size(); i++) {
                String fragTag = mItems.get(i).tag;
                if (fragTag != null && fragTag.equals(tag)) {
                    return i;
                }
            }
        }
        return -1;
    }

    public CharSequence getTitleForPosition(int position) {
        return mItems.get(position).title;
    }

    public static class FragmentParams {
        public Class<?> cls;
        public CharSequence title;
        public Fragment fragment;
        public String tag;
        public Bundle args;
        public int order;

        public FragmentParams(Fragment fragment, CharSequence title, String tag) {
            this(fragment, title, tag, 0);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag) {
            this(cls, title, tag, 0);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag, int order) {
            this(cls, title, tag, null, order);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag, Bundle args) {
            this(cls, title, tag, args, 0);
        }

        public FragmentParams(Class<?> cls, CharSequence title, String tag, Bundle args, int order) {
            super();
            this.cls = cls;
            this.title = title;
            this.tag = tag;
            this.args = args;
            this.order = order;
        }

        public FragmentParams(Fragment fragment, CharSequence title, String tag, int order) {
            this.fragment = fragment;
            this.title = title;
            this.tag = tag;
            this.order = order;
        }
    }
}
