/*
 * Builds time headers for the now-and-next list. A separator goes before the first event and
 * wherever an event's start time differs from the one before it, so the events are expected in
 * start-time order. Each separator shows that start time, formatted in the current exposition's
 * timezone.
 */
package com.bridania.master.nowandnext;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.data.ExpositionManager;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Event;

public class NowPlayingTimeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {

	private final LayoutInflater mInflater;

	public NowPlayingTimeSeparatorFactory(Activity nowAndNextActivity) {
		mInflater = LayoutInflater.from(nowAndNextActivity);
	}

	@Override
	public boolean needsSeparator(Event previousEvent, Event nextEvent) {
		// A null previous event marks the top of the list.
		return previousEvent == null || previousEvent.getStartsAtInMillis() != nextEvent.getStartsAtInMillis();
	}

	@Override
	public View makeSeparator(Event event, View recycledSeparator) {
		if (recycledSeparator == null) {
			// Inflated without a parent; a recycled separator is relabeled in place.
			recycledSeparator = mInflater.inflate(R.layout.list_separator_small, null);
		}

		long startTime = event.getStartsAtInMillis();
		TextView text = (TextView) recycledSeparator.findViewById(R.id.text);
		text.setText(Utils.getHhMmXM(startTime, ExpositionManager.getCurrentExposition().getTimezone()));
		// Tagged with the start time it displays.
		recycledSeparator.setTag(startTime);
		return recycledSeparator;
	}
}
