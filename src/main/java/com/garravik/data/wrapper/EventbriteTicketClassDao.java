/*
 * Looks up stored ticket classes with Sugar ORM by event and class id, and can delete them all.
 */
package com.garravik.data.wrapper;

import com.garravik.data.model.eventbrite.EventbriteTicketClass;
import com.orm.query.Condition;
import com.orm.query.Select;

public class EventbriteTicketClassDao {
    public static void removeAll() {
        EventbriteTicketClass.deleteAll(EventbriteTicketClass.class);
    }

    /**
     * Both the event id and the class id must match. If no row matches, null is returned.
     */
    public static String getTicketClassName(long eventId, long ticketClassId) {
        String name = null;

        EventbriteTicketClass ticketClass = Select.from(EventbriteTicketClass.class).where(Condition.prop("event_id").eq(eventId)).and(Condition.prop("id").eq(ticketClassId)).first();
        if (ticketClass != null) {
            name = ticketClass.getName();
        }

        return name;
    }
}
