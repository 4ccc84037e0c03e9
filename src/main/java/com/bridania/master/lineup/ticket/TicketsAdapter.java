/*
 * Backs a ticket list with the platform's two-line rows. getView reuses a recycled row or inflates
 * android.R.layout.simple_list_item_2, then puts the event name in text1 and the ticket details in
 * text2. The list passed in is kept by reference, so changes made to it appear once the list is
 * redrawn.
 */
package com.bridania.master.lineup.ticket;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.adapter.LifeCycleAdapter;
import com.garravik.data.model.eventbrite.EventbriteTicket;

import java.util.List;

/**
 * One row per stored ticket: the event name over the ticket class and owner. The row id is the
 * ticket's record id, which is what the ticket info screen looks up.
 */
public class TicketsAdapter extends LifeCycleAdapter {

    private final LayoutInflater mInflater;
    private final List<EventbriteTicket> mTickets;

    public TicketsAdapter(FragmentActivity activity, List<EventbriteTicket> tickets) {
        mInflater = LayoutInflater.from(activity);
        mTickets = tickets;
    }

    @Override
    public int getCount() {
        return mTickets.size();
    }

    @Override
    public EventbriteTicket getItem(int position) {
        return mTickets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mTickets.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself; a recycled row keeps
            // its old text until both lines are overwritten below.
            convertView = mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }

        EventbriteTicket ticket = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(ticket.getEventName());
        String details = ticket.getTicketClass();
        // A null or empty owner leaves only the class: class "VIP" with owner "Guest" gives "VIP -
        // Guest", and with no owner just "VIP".
        if (ticket.getOwnerName() != null && !ticket.getOwnerName().isEmpty()) {
            details = details + " - " + ticket.getOwnerName();
        }
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(details);

        return convertView;
    }
}
