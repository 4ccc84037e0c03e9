/*
 * Feeds a checkable action-bar spinner with event types (taxonomies), each shown by name under one
 * shared "filter" label. Each check state is stored in the event preferences under the taxonomy
 * id, and isChecked reads it back from there, so filter choices live outside the adapter. The
 * listener registered with the superclass saves each change first and then passes it on to any
 * listener set on this adapter.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.widget.CheckBox;

import com.bridania.master.R;
import com.bridania.master.adapter.ActionBarCheckedSpinnerAdapter;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Taxonomy;

import java.util.List;
import java.util.Locale;

public class EventTypeSpinnerAdapter extends ActionBarCheckedSpinnerAdapter {

    private List<Taxonomy> mData;
    private OnItemCheckedListener mOnItemCheckedListener;
    private final String mFilterText;
    private final long mLineupFilterId;

    public EventTypeSpinnerAdapter(Context context, List<Taxonomy> data, long lineupFilterId) {

        mData = data;
        mFilterText = context.getString(R.string.filter);
        mLineupFilterId = lineupFilterId;

        // Registered with the superclass so that every check change is saved before anyone else is
        // told.
        super.setOnItemCheckedListener(new OnItemCheckedListener() {

            @Override
            public void onChecked(int position, boolean isChecked) {

                Taxonomy eventType = getItem(position);
                PreferencesFactory.getEventPreferences().setFilterStatus(eventType.getTaxonomyId(), isChecked);

                // The outside listener is optional and is called only after the preference has
                // been written.
                if(mOnItemCheckedListener != null) {
                    mOnItemCheckedListener.onChecked(position, isChecked);
                }
            }
        });
    }

    @Override
    public int getCount() {

        return mData.size();
    }

    @Override
    public Taxonomy getItem(int position) {

        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Ids are positions, not taxonomy ids.
        return position;
    }

    @Override
    public CharSequence getDropDownText1(int position) {

        Taxonomy eventType = getItem(position);
        return eventType.getName();
    }

    @Override
    public CharSequence getDropDownText2(int position) {

        return null;
    }

    @Override
    public CharSequence getText(int position) {

        // Every position shows the same upper-cased filter label in the closed spinner; the type
        // names appear only in the drop-down.
        return mFilterText.toUpperCase(Locale.getDefault());
    }

    @Override
    public boolean isChecked(CheckBox checkBox, int position) {

        Taxonomy eventType = getItem(position);
        // The check state comes from the saved preference for this taxonomy, not from the CheckBox
        // passed in.
        return PreferencesFactory.getEventPreferences().isFilterOn(eventType.getTaxonomyId());
    }

    @Override
    public void setOnItemCheckedListener(OnItemCheckedListener l) {

        // Overridden so callers do not replace the superclass listener that saves filter state.
        // Theirs is stored and called from it instead.
        mOnItemCheckedListener = l;
    }
}
