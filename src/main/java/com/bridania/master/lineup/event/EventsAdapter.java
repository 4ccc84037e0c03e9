/*
 * Binds a list of events to rows of a list view and opens the event's detail screen when a row is
 * tapped. getView reuses row views through a Holder kept in a view tag. processHolder fills the
 * holder's views from the Event: name colour by schedule state, thumbnail, place, scheduled count,
 * ticket button and ticket status. getView then adds an optional position prefix to the name. The
 * hide-schedule preference is read once, in the constructor.
 */
package com.bridania.master.lineup.event;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.web.WebActivity;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.AttendingDao;

import java.util.List;

public class EventsAdapter extends LifeCycleAdapter {

    /**
     * View-tag keys that let several values sit on one row view without clashing with the default
     * tag.
     */
    protected static final int KEY_HOLDER = R.id.holder;
    protected static final int KEY_EVENT_ID = R.id.event_id;
    protected static final int KEY_TASK_ID = R.id.event_view_task;
    private static final String TAG = EventsAdapter.class.getSimpleName();
    /**
     * When true, getView prefixes each name with its 1-based position. It is false after
     * construction.
     */
    protected boolean isOrdered;
    private List<Event> eventList;
    /**
     * Copied from the app preferences at construction, so a later change to the preference does
     * not reach this adapter.
     */
    protected boolean hideSchedule;

    public EventsAdapter(List<Event> eventList) {
        this.isOrdered = false;
        this.eventList = eventList;
        hideSchedule = PreferencesFactory.getActiveAppPreferences().shouldHideScheduleCount();
    }

    @Override
    public int getCount() {

        // A null list counts as empty, so the list view asks for no rows. getItem and getView
        // index the list without this check.
        return isValidData() ? eventList.size() : 0;
    }

    @Override
    public Event getItem(int position) {

        return eventList.get(position);
    }

    @Override
    public long getItemId(int position) {

        // Row ids are event ids, not positions.
        return getItem(position).getEventId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Event event = eventList.get(position);
        final String eventLink = event.getLink();
        Context context = parent.getContext();
        Holder holder;
        // A new row is inflated and its child views are looked up once. A recycled row reuses the
        // Holder stored under KEY_HOLDER.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.event_list_item, parent, false);
            holder = new Holder(convertView);
            convertView.setTag(KEY_HOLDER, holder);
        } else {
            holder = (Holder) convertView.getTag(KEY_HOLDER);
            // Clears the recycled row's image. processHolder loads a new URL only when the event
            // has one, so this stops the previous event's picture from staying on the row.
            holder.image.setImageUrl(null,DataFetcher.getInstance(context).getImageLoader());
        }

        // The event id is stored both under KEY_EVENT_ID and as the view's default tag. The click
        // listener below reads the keyed one.
        convertView.setTag(KEY_EVENT_ID, event.getEventId());
        convertView.setTag(event.getEventId());
        processHolder(position, holder, event, parent.getContext(), hideSchedule);

        // pass event ID as a tag
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // The id is read from the tapped view at click time. The link, by contrast, is
                // captured when the row was bound.
                long eventId = (Long) v.getTag(KEY_EVENT_ID);
                Intent intent = EventDetailActivity.createEventIntent(v.getContext(), eventId, eventLink);
                v.getContext().startActivity(intent);
            }
        });

        final String titleText;
        final int pos = position;
        //Set Name text
        titleText = holder.name.getText().toString();
        if (isOrdered) {
            String formattedText = pos + 1 + ". " + titleText;
            holder.name.setText(formattedText);
        } else {
            holder.name.setText(titleText);
        }

        return convertView;
    }

    /**
     * Writes every field that differs between events, so a recycled row shows only the current
     * event. The position argument is not read here.
     */
    public void processHolder(int position, final Holder holder, final Event event, final Context ctx,
                              boolean hideScheduled) {

        holder.name.setText(event.getName());
        // The name is drawn in the theme's scheduled colour when the event is scheduled, and in a
        // fixed colour otherwise.
        holder.name.setTextColor(new AttendingDao().isScheduled(event.getEventId()) ?
                ThemeManager.getScheduledTextColor(ctx)
                : ctx.getResources().getColor(R.color.lineup_list_item_not_scheduled));
        holder.name.setTag(event.getEventId());

        // A null original URL skips loading, so the row falls back to the default image set below.
        // Otherwise a 100×100 face-cropped version is requested.
        if(event.getOriginalImageUrl() != null) {
            holder.image.setImageUrl(ImageUrlBuilder.appendQuery(event.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"),
                    DataFetcher.getInstance(ctx.getApplicationContext()).getImageLoader());
        }

        holder.image.setDefaultImageResId(R.drawable.list_view_default_ic);

        if (event.getPlace() != null) {
            holder.stage.setText(event.getPlace().getName());
            holder.stage.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the stage line's space, so rows with and without a
            // place line up alike.
            holder.stage.setVisibility(View.INVISIBLE);
        }

        /*
        SCHEDULES
        */
        if (hideScheduled) {
            holder.schedules.setVisibility(View.GONE);
        } else {
            // The text is the attending count, a space, then the localised label.
            holder.schedules.setText(event.getAttendingsCount() + " "  + ctx.getString(R.string.scheduled_label));
            holder.schedules.setVisibility(View.VISIBLE);
        }

        // The tickets-remaining line is hidden for every event.
        holder.ticketsRemaining.setVisibility(View.GONE);

        /*
        GET TICKETS
        */
        if (event.getTicketingUrl() != null && event.getTicketingUrl().length() > 1) {
            holder.getTicketsButton.setVisibility(View.VISIBLE);

            // Paid and free events use the same icon and differ only in the button background.
            if (event.isPaid()) {
                holder.getTicketsText.setBackgroundResource(R.drawable.featured_buy_btn);
                holder.getTicketsText.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            } else {
                holder.getTicketsText.setBackgroundResource(R.drawable.sec_btn);
                holder.getTicketsText.setCompoundDrawablesWithIntrinsicBounds(ctx.getResources().getDrawable(R.drawable.featured_buy_ic), null, null, null);
            }

            holder.getTicketsButton.setTag(event.getTicketUrl());
        } else {
            holder.getTicketsButton.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is hidden. A tap opens the in-app web
        // screen on the ticketing URL, read from the event at click time.
        holder.getTicketsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent i = new Intent(v.getContext(), WebActivity.class);
                i.putExtra("webview_url", event.getTicketingUrl());
                v.getContext().startActivity(i);
            }
        });

        /*
        TICKET STATUS
        */
        if (event.getTicketStatus() != null && event.getTicketStatus().length() > 1) {
            holder.ticketStatus.setText(event.getTicketStatus());
            holder.ticketStatus.setVisibility(View.VISIBLE);
        } else {
            holder.ticketStatus.setVisibility(View.GONE);
        }

        /*
        TAGS
        */
        holder.tag1.setVisibility(View.GONE);
        holder.tag2.setVisibility(View.GONE);
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is inflated. getView and
     * processHolder read its fields directly.
     */
    public static class Holder {

        public NetworkImageView image;
        public TextView name;
        public TextView featured;
        public TextView stage;
        public TextView schedules;
        public TextView type;
        public View sideColor;
        public TextView ticketStatus;
        public ViewGroup getTicketsButton;
        public TextView getTicketsText;
        public TextView ticketsRemaining;
        public TextView tag1;
        public TextView tag2;

        public Holder(View v) {

            image = (NetworkImageView) v.findViewById(R.id.event_list_item_image);
            name = (TextView) v.findViewById(R.id.event_list_item_name);
            featured = (TextView) v.findViewById(R.id.event_list_item_featured_image);
            stage = (TextView) v.findViewById(R.id.event_list_item_stage);
            schedules = (TextView) v.findViewById(R.id.event_list_item_schedules);
            type = (TextView) v.findViewById(R.id.event_list_item_type);
            sideColor = v.findViewById(R.id.event_type_side_color);
            ticketStatus = (TextView) v.findViewById(R.id.event_list_item_ticket_status);
            getTicketsButton = (ViewGroup) v.findViewById(R.id.event_list_item_get_tickets);
            getTicketsText = (TextView) v.findViewById(R.id.event_list_item_get_tickets_txt);
            ticketsRemaining = (TextView) v.findViewById(R.id.event_list_item_tickets_remaining);
            tag1 = (TextView) v.findViewById(R.id.event_list_item_tag1);
            tag2 = (TextView) v.findViewById(R.id.event_list_item_tag2);
        }
    }

    @Override
    public void onPause() {

        // Pause and resume only log; the adapter keeps no resources that need releasing.
        Log.d(TAG, "Event adapter onPause");
    }

    @Override
    public void onResume() {

        Log.d(TAG, "Event adapter onResume");
    }

    private boolean isValidData() {

        return eventList != null;
    }

}
