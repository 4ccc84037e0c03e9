/*
 * Adds a check box to each spinner drop-down row and reports check changes, with the row position,
 * to one registered listener. getDropDownView lets the base class inflate and fill the row from
 * getLayoutResId. It then wires a click that toggles the box, sets the box state from isChecked,
 * and finally attaches a change listener bound to the current position.
 */
package com.bridania.master.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bridania.master.R;

public abstract class ActionBarCheckedSpinnerAdapter extends ActionBarSpinnerAdapter {
    public interface OnItemCheckedListener {
        void onChecked(int position, boolean isChecked);
    }

    private OnItemCheckedListener mOnItemCheckedListener;

    @Override
    public View getDropDownView(final int position, View convertView, ViewGroup parent) {
        boolean needsClickListener = false;
        // Only a newly inflated row gets the click listener; a recycled row already has one, and
        // its handler finds the check box at click time, so it needs no position.
        if (convertView == null) {
            needsClickListener = true;
        }

        View v = super.getDropDownView(position, convertView, parent);

        if (needsClickListener) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);
                    checkBox.toggle();
                }
            });
        }

        // get reference to the row's CheckBox
        final CheckBox checkBox = (CheckBox) v.findViewById(R.id.checkBox);

        // Prevent the listener from firing while we set up the CheckBox
        checkBox.setOnCheckedChangeListener(null);

        // Set the CheckBox state...
        boolean checked = isChecked(checkBox, position);
        if (checked != checkBox.isChecked()) {
            checkBox.setChecked(checked);
        }

        // ...and then restore the listener...
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (mOnItemCheckedListener != null) {
                    mOnItemCheckedListener.onChecked(position, isChecked);
                }
            }
        });

        return v;
    }

    @Override
    int getLayoutResId() {
        return R.layout.spinner_checked_dropdown_item;
    }

    public void setOnItemCheckedListener(OnItemCheckedListener l) {
        mOnItemCheckedListener = l;
    }

    /**
     * Returns the box's present state, so a recycled row keeps the state it showed for its
     * previous position unless this method is overridden.
     */
    public boolean isChecked(CheckBox checkBox, int position) {
        return checkBox.isChecked();
    }
}
