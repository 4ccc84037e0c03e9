/*
 * Serves a fixed string array to the action-bar spinner, uppercasing each entry in the default
 * locale for both the closed and the drop-down text and leaving the second drop-down line empty.
 * Item ids come from an optional parallel int array and fall back to the position.
 */
package com.bridania.master.adapter;

import java.util.Locale;

public class ActionBarArraySpinnerAdapter extends ActionBarSpinnerAdapter {
    private String[] mEntries;
    private int[] mValues;

    public ActionBarArraySpinnerAdapter(String[] entries) {
        this(entries, null);
    }

    /**
     * A values array of a different length throws here, so getItemId can index values with any
     * valid entry position.
     */
    public ActionBarArraySpinnerAdapter(String[] entries, int[] values) {
        if (values != null && entries.length != values.length) {
            throw new IllegalArgumentException("entries and values must be the same length.");
        }
        mEntries = entries;
        mValues = values;
    }

    @Override
    public int getCount() {
        return mEntries == null ? 0 : mEntries.length;
    }

    @Override
    public String getItem(int position) {
        return mEntries[position].toUpperCase(Locale.getDefault());
    }

    @Override
    public long getItemId(int position) {
        return mValues == null ? position : mValues[position];
    }

    @Override
    public CharSequence getDropDownText1(int position) {
        return getItem(position).toUpperCase(Locale.getDefault());
    }

    @Override
    public CharSequence getDropDownText2(int position) {
        return null;
    }

    @Override
    public CharSequence getText(int position) {
        return getItem(position).toUpperCase(Locale.getDefault());
    }
}
