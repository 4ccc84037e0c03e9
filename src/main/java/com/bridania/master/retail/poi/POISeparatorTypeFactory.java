/*
 * Supplies SeparatorAdapter with headers that group places by subtype. needsSeparator starts a new
 * header when the subtype changes, comparing without regard to case. makeSeparator fills the
 * header with the subtype text, reusing the passed-in view when one is given.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.garravik.data.model.Place;

public class POISeparatorTypeFactory implements SeparatorAdapter.SeparatorFactory<Place> {

    private final LayoutInflater mInflater;

    public POISeparatorTypeFactory(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Place previousItem, Place newItem) {
        // A null item on either side, such as no previous item at the top of the list, always gets
        // a header.
        if (previousItem == null || newItem == null) {
            return true;
        }

        // A missing subtype on either side adds no header, so a place without a subtype joins the
        // group above it.
        if(previousItem.getSubType() == null || newItem.getSubType() == null) {
            return false;
        }

        return !previousItem.getSubType().equalsIgnoreCase(newItem.getSubType());
    }

    @Override
    public View makeSeparator(Place poi, View view) {
        if(null == view) {
            view = mInflater.inflate(R.layout.list_separator_default, null);
        }

        TextView textView = (TextView)view.findViewById(R.id.text);
        if(poi.getSubType() != null) {
            textView.setText("" + poi.getSubType());
        } else {
            textView.setText("");
        }

        return view;
    }
}
