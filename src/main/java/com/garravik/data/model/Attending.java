package com.garravik.data.model;

import com.orm.SugarRecord;

/**
 * Local attendance record for one event. It is not a GarravikModel, so it cannot go through
 * ModelQueueManager. attendingId is a column separate from the row id. New rows start scheduled
 * and not failed.
 */
public class Attending extends SugarRecord<Attending> {
    private long eventId;
    private long attendingId;
    private boolean isScheduled = true;
    private boolean isFailed = false;

    public Attending() {
    }

    public Attending(long eventId) {
        this.eventId = eventId;
        isScheduled = true;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setAttendingId(long id) {
        attendingId = id;
    }

    public long getAttendingId() {
        return attendingId;
    }

    public boolean isScheduled() {
        return isScheduled;
    }

    public void setIsScheduled(boolean isScheduled) {
        this.isScheduled = isScheduled;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setIsFailed(boolean isFailed) {
        this.isFailed = isFailed;
    }
}
