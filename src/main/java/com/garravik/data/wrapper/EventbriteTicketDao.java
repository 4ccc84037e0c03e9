/*
 * Static Sugar ORM reads and a bulk delete for stored tickets, by event or by ticket id.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.eventbrite.EventbriteTicket;
import com.orm.query.Condition;
import com.orm.query.Select;

import java.util.List;

public class EventbriteTicketDao {
    public static void removeAll() {
        EventbriteTicket.deleteAll(EventbriteTicket.class);
    }

    public static List<EventbriteTicket> getTicketsForEvent(long eventId) {
        return Select.from(EventbriteTicket.class).where(Condition.prop("event_id").eq(eventId))
                        .list();
    }

    /**
     * Matches the id column and returns null when no row has ticketId.
     */
    public static EventbriteTicket getItem(long ticketId) {
        return Select.from(EventbriteTicket.class).where(Condition.prop("id").eq(ticketId)).first();
    }
}
