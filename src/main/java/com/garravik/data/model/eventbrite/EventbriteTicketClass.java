package com.garravik.data.model.eventbrite;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.garravik.data.ModelQueueManager;
import com.garravik.data.model.GarravikModel;
import com.orm.SugarRecord;

/**
 * One entry of an Eventbrite event's "ticket_classes" list. The JSON "id" becomes the Sugar id,
 * so EventbriteTicketClassDao can look a class up by event id and ticket class id.
 */
public class EventbriteTicketClass extends SugarRecord<EventbriteTicketClass> implements GarravikModel {

    private String name;

    @JsonProperty("event_id")
    private long eventId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getEventId() {
        return eventId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    /** Saved under its Eventbrite id, new or not (see ModelQueueManager.makeRowForId). */
    @Override
    public void save() {
        ModelQueueManager.makeRowForId(this);
        super.save();
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }
}
