package com.garravik.data.model.eventbrite;

import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.model.GarravikModel;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the user's Eventbrite "orders" list: the buyer's name, the event and the attendees,
 * one per ticket. The event and attendees are not stored with the row.
 */
public class EventbriteOrder extends SugarRecord<EventbriteOrder> implements GarravikModel {

    private String name;

    @Ignore
    private Event event;

    @Ignore
    private List<Attendee> attendees = new ArrayList<Attendee>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Event getEvent() {
        return event;
    }

    public void setEvent(Event event) {
        this.event = event;
    }

    public List<Attendee> getAttendees() {
        return attendees;
    }

    public void setAttendees(List<Attendee> attendees) {
        this.attendees = attendees;
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }

    /**
     * The order's event: its id and the plain text of its name ({"name":{"text":...}}).
     */
    public static class Event {
        private long id;
        private String text;

        public long getId() {
            return id;
        }

        public void setId(long id) {
            this.id = id;
        }

        public String getText() {
            return text;
        }

        /**
         * A name without "text" leaves the text null.
         */
        public void setName(JsonNode name) {
            if (name != null && name.hasNonNull("text")) {
                text = name.get("text").asText();
            }
        }
    }
}
