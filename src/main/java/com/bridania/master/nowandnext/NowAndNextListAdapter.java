/*
 * Shows the events that start between now and one hour from now as list rows. The constructor
 * calls load(), which fetches that window from the event DAO and replaces the cached list. Every
 * other accessor reads that same list. getView fills a new or recycled row from one event, the
 * event's scheduled state and the app and global preferences. It then sets a click that reloads
 * the event by id and opens its detail screen.
 */
package com.bridania.master.nowandnext;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * {@link NowAndNextListAdapter} is intended to be used with a ListView
 * to display Events that are currently occurring.
 *
 */
public class NowAndNextListAdapter extends LifeCycleAdapter {

	/**
	 * Replaced as a whole by each load() call; getCount, getItem, getItemId and getView all index
	 * into it.
	 */
	private List<Event> mData = null;

	public NowAndNextListAdapter() {
		load();
	}

	/**
	 * Hands out the cached list itself, so a caller sees exactly what the rows are built from.
	 */
	public List<Event> getEvents() {return mData;}

	@Override
    public int getCount() {
	    return mData.size();
    }

	@Override
    public Event getItem(int position) {
		return mData.get(position);
    }

	@Override
    public long getItemId(int position) {
	    // The row id is the event's own id rather than its position.
	    return mData.get(position).getEventId();
    }

	@Override
	public boolean isEmpty() {
		// Goes through getCount so emptiness always follows the same cached list.
		return getCount() == 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated only when none is offered for reuse; a recycled row still holds
		// the previous event's state, so every field below is set or hidden explicitly.
		if (convertView == null) {
			final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
			convertView = inflater.inflate(R.layout.event_list_item, parent, false);
		}

		Context ctx = parent.getContext();
		Event event;
		// A position outside the cached list returns the row unfilled instead of throwing.
		try {
			event = mData.get(position);
		} catch (Exception ex) {
			ex.printStackTrace();
			return convertView;
		}

		final NetworkImageView image = (NetworkImageView) convertView.findViewById(R.id.event_list_item_image);
		final TextView name = (TextView) convertView.findViewById(R.id.event_list_item_name);
        final TextView featured = (TextView)convertView.findViewById(R.id.event_list_item_featured_image);
        final TextView stageText = (TextView) convertView.findViewById(R.id.event_list_item_stage);

		final TextView schedules = (TextView) convertView.findViewById(R.id.event_list_item_schedules);

        final TextView typeText = (TextView)convertView.findViewById(R.id.event_list_item_type);
		final View sideColor = convertView.findViewById(R.id.event_type_side_color);

        final TextView ticketStatus = (TextView) convertView.findViewById(R.id.event_list_item_ticket_status);
        final ViewGroup getTickets = (ViewGroup) convertView.findViewById(R.id.event_list_item_get_tickets);
        final TextView getTicketsText = (TextView) convertView.findViewById(R.id.event_list_item_get_tickets_txt);
        final TextView ticketsRemaining = (TextView) convertView.findViewById(R.id.event_list_item_tickets_remaining);

		final TextView tag1 = (TextView) convertView.findViewById(R.id.event_list_item_tag1);
		final TextView tag2 = (TextView) convertView.findViewById(R.id.event_list_item_tag2);

        // Hidden first because a recycled row may still show them from another event.
        featured.setVisibility(View.GONE);
		ticketStatus.setVisibility(View.GONE);
		getTickets.setVisibility(View.GONE);

        // Held in a final local so the click listener below can use it after binding.
        final long eventId = event.getEventId();

		name.setText(event.getName());
		// The scheduled state is looked up again through a new AttendingDao each time a row is
		// bound, so the name color follows the latest schedule.
		name.setTextColor(
				new AttendingDao().isScheduled(event.getEventId()) ?
						ctx.getResources().getColor(R.color.lineup_list_item_scheduled) :
						ctx.getResources().getColor(R.color.lineup_list_item_not_scheduled)
		);

		if (event.getOriginalImageUrl() != null) {
			// Requests a 100x100 face-cropped thumbnail, after any query the stored URL carries.
			String url = ImageUrlBuilder.appendQuery(event.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100");
			// Images load through the shared DataFetcher's ImageLoader, obtained for the
			// application context.
			image.setImageUrl(url, DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
        }

		// Drawable the image view shows before, or instead of, the network image.
		image.setDefaultImageResId(R.drawable.list_view_default_ic);

		// A missing place hides the stage label
		try {
			// A missing place throws here, and the catch turns that into a hidden stage label.
			String stageName = event.getPlace().getName();
			stageText.setText(stageName);
			stageText.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			stageText.setVisibility(View.GONE);
		}

		// The count and the label are joined with a space, e.g. 12 becomes "12 " followed by the
		// label text.
		schedules.setText(event.getAttendingsCount() + " " + ctx.getString(R.string.scheduled_label));

        if (PreferencesFactory.getActiveAppPreferences().shouldHideScheduleCount()) {
            schedules.setVisibility(View.GONE);
        } else {
            schedules.setVisibility(View.VISIBLE);
        }

		if (PreferencesFactory.getGlobalPreferences().isTicketsRemainingEnabled()) {
			ticketsRemaining.setVisibility(View.VISIBLE);
		} else {
			ticketsRemaining.setVisibility(View.GONE);
		}

		// A ticket URL of length 0 or 1 counts as absent, and the global lineup ticket-button
		// setting must also be on; the URL rides in the view's tag for whatever handles that
		// button.
		if (event.getTicketUrl() != null && event.getTicketUrl().length() > 1 && PreferencesFactory.getGlobalPreferences().hasLineupListTicketBtnEnabled()) {
			getTickets.setVisibility(View.VISIBLE);
			getTickets.setTag(event.getTicketUrl());
		} else {
			getTickets.setVisibility(View.GONE);
		}

        // Uses the same length rule as the ticket URL: the status shows only when it has at least
        // two characters.
        if (event.getTicketStatus() != null && event.getTicketStatus().length() > 1) {
            ticketStatus.setText(event.getTicketStatus());
            ticketStatus.setVisibility(View.VISIBLE);
        } else {
            ticketStatus.setVisibility(View.GONE);
        }

        // Tags are always hidden in this list.
        tag1.setVisibility(View.GONE);
        tag2.setVisibility(View.GONE);

		convertView.setTag(event.getEventId());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At click time the event is fetched again from the DAO by id to get its link,
				// rather than using the object bound to the row.
				Event event = new EventDao().getItem(eventId);
				Intent intent = EventDetailActivity.createEventIntent(v.getContext(),
						eventId,
						event.getLink());
				v.getContext().startActivity(intent);
			}
		});

		return convertView;
	}

	public void load() {
		long currentTime = TimeUtils.getCurrentTime();
		// The window runs from now to now plus 3,600,000 ms.
		long upperBound = currentTime + TimeUnit.HOURS.toMillis(1);
		mData = new EventDao().getNowAndNextEvents(currentTime, upperBound);
    }

}
