package com.bridania.master.nowandnext;

import android.view.View;

import com.bridania.master.lineup.event.EventDetailActivity;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.EventDao;

/**
 * Pages of the featured footer: the events running now or within the hour. Tapping a page opens
 * that event; the page's tag is its event id (see FestNowAndNextFooterAdapter).
 */
public class FeaturedEventsAdapter extends FestNowAndNextFooterAdapter {

    public FeaturedEventsAdapter() {
        super(new FestNowAndNextFooterDataLoader(), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long eventId = Long.parseLong((String) v.getTag());
                Event event = new EventDao().getItem(eventId);
                if (event != null) {
                    v.getContext().startActivity(EventDetailActivity.createEventIntent(v.getContext(), eventId, event.getLink()));
                }
            }
        });
    }
}
