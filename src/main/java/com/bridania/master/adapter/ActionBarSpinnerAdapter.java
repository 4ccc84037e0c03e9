/*
 * Base for action-bar spinner adapters: subclasses supply count, items and row text, and this
 * class builds the closed spinner view and the drop-down rows. getView inflates either a two-line
 * layout or the platform single-line item, which is styled once at inflation with the theme's
 * action-bar text color, a dp size and a condensed typeface. getDropDownView inflates
 * getLayoutResId and hides the second line when its text is null.
 */
package com.bridania.master.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.util.CustomTypeface;

public abstract class ActionBarSpinnerAdapter extends BaseAdapter {
    private boolean mShowTwoLine;

    public abstract CharSequence getDropDownText1(int position);

    public abstract CharSequence getDropDownText2(int position);

    public abstract CharSequence getText(int position);

    public CharSequence getText2(int position) {
        return null;
    }

    public float getTextSizeDp() {
        return 14f;
    }

    public void setTwoLineEnabled(boolean enabled) {
        mShowTwoLine = enabled;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Context context = parent.getContext();
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Styling runs only when a view is inflated, and a recycled view keeps the layout it
            // was inflated with, so setTwoLineEnabled takes effect only for views created after
            // the call.
            if (mShowTwoLine) {
                v = inflater.inflate(R.layout.spinner_item, parent, false);
            } else {
                v = inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
                TextView spinnerText = (TextView) v.findViewById(android.R.id.text1);
                spinnerText.setTextColor(getTextColor(context));
                spinnerText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTextSizeDp());
                spinnerText.setTypeface(CustomTypeface.ROBOTO_CONDENSED.obtain(context));
            }
        }

        TextView spinnerText = (TextView) v.findViewById(android.R.id.text1);
        spinnerText.setText(getText(position));

        // Landscape hides the main text line, leaving only any second line in the closed spinner.
        if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            spinnerText.setVisibility(View.GONE);
        }

        // The platform single-line layout has no text2 view, so this lookup gives null there;
        // two-line layouts show getText2, which is null by default.
        TextView spinnerSubText = (TextView) v.findViewById(android.R.id.text2);
        if (spinnerSubText != null) {
            spinnerSubText.setText(getText2(position));
        }

        return v;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            v = inflater.inflate(getLayoutResId(), parent, false);
        }

        TextView dropDownText = (TextView) v.findViewById(R.id.text1);
        dropDownText.setText(getDropDownText1(position));

        TextView textView = (TextView) v.findViewById(R.id.text2);
        CharSequence subText = getDropDownText2(position);
        // A null second line collapses the row to one line; VISIBLE is set again explicitly
        // because a recycled row may have been hidden for an earlier position.
        if (subText == null) {
            textView.setVisibility(View.GONE);
        } else {
            textView.setText(subText);
            textView.setVisibility(View.VISIBLE);
        }

        return v;
    }

    protected int getTextColor(Context context) {
        // Reads actionBarTextColor from the context's theme and defaults to opaque white when it
        // is unset; the TypedArray is recycled before returning.
        TypedArray a = context.obtainStyledAttributes(new int[]{R.attr.actionBarTextColor});
        int value = a.getColor(0, 0xffffffff);
        a.recycle();
        return value;
    }

    /**
     * This is a package-private hook; the checked subclass returns its check-box row layout here.
     */
    int getLayoutResId() {
        return R.layout.spinner_dropdown_item;
    }
}
