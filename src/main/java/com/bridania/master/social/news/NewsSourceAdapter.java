/*
 * Feeds a list of SpinnerItems to an action-bar spinner, showing each item's title upper-cased as
 * both the closed text and the single drop-down line.
 */
package com.bridania.master.social.news;

import com.bridania.master.adapter.ActionBarSpinnerAdapter;
import com.bridania.master.social.base.SocialSpinnerFragment;

import java.util.List;
import java.util.Locale;

public class NewsSourceAdapter extends ActionBarSpinnerAdapter {

    private List<SocialSpinnerFragment.SpinnerItem> mItems;

    public NewsSourceAdapter(List<SocialSpinnerFragment.SpinnerItem> items) {
        mItems = items;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public SocialSpinnerFragment.SpinnerItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id matches the item only for this list.
        return position;
    }


    @Override
    public CharSequence getDropDownText1(int position) {
        // Locale.US keeps the upper-casing the same on every device, whatever its default locale.
        return getItem(position).getTitle().toString().toUpperCase(Locale.US);
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public CharSequence getText(int position) {
        return getItem(position).getTitle().toString().toUpperCase(Locale.US);
    }
}
