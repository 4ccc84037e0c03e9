/*
 * Feeds a list of NavigationItem entries to the action-bar spinner, showing each item's name both
 * closed and in the drop-down at 18 dp, with no second drop-down line. Items carry an icon id, a
 * listener and a tag, and getPositionForTag maps a tag back to its list position.
 */
package com.bridania.master.adapter;

import com.bridania.master.navigation.NavigationListener;

import java.util.List;

public class NavigationAdapter extends ActionBarSpinnerAdapter {
    /**
     * This is a plain holder; this adapter reads only name and tag, and the other fields are
     * carried for callers.
     */
    public static class NavigationItem {
        public String name;
        public int iconResId;
        public NavigationListener navigationListener;
        public String tag;

        public NavigationItem(String name, int iconResId, NavigationListener navigationListener, String tag) {
            super();
            this.name = name;
            this.iconResId = iconResId;
            this.navigationListener = navigationListener;
            this.tag = tag;
        }
    }

    private List<NavigationItem> mItems;

    public NavigationAdapter(List<NavigationItem> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public NavigationItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return getText(position);
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public CharSequence getText(int position) {
        NavigationItem item = getItem(position);
        return item.name;
    }

    @Override
    public float getTextSizeDp() {
        return 18f;
    }

    /**
     * A linear scan returns the first index whose tag equals the argument, or -1; a null argument
     * throws, and items with a null tag are skipped.
     */
    public int getPositionForTag(String tag) {
        for (int i = 0; i < mItems.size(); i++) {
            NavigationItem currItem = mItems.get(i);
            if (tag.equals(currItem.tag)) {
                return i;
            }
        }
        return -1;
    }
}
