/*
 * Supplies time headers for a separated event list. A header goes before each event whose start
 * differs from the event above it, and shows that start as an hour-and-minute label in the current
 * exposition's timezone. Recycled header views are reused when given.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Event;

public class EventTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {

    private final LayoutInflater mInflater;

    public EventTimeSeparatorFactory(Context context) {
        super();

        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Event previous, Event object) {
        // A null previous means this is the first event, which always gets a header. For starts of
        // 18:00, 18:00 and 19:30, headers appear before the first and third events only.
        return previous == null || previous.getStartsAtInMillis() != object.getStartsAtInMillis();
    }

    @Override
    public View makeSeparator(Event object, View convertView) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_separator_small, null);
        }

        final long start = object.getStartsAtInMillis();

        ((TextView) convertView.findViewById(R.id.text)).setText(Utils.getHhMmXM(start, ExpositionManager.getCurrentExposition().getTimezone()));

        // The raw start, in milliseconds, is kept on the view as a Long tag.
        convertView.setTag(Long.valueOf(start));

        return convertView;
    }
}
