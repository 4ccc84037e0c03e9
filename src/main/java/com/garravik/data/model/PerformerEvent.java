/*
 * Records that a performer appears at an event as a Sugar row of two long ids plus a cache
 * timestamp; the ids have getters but no setters, so only the two-argument constructor or Sugar's
 * own row loading fills them.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class PerformerEvent extends SugarRecord<PerformerEvent> implements GarravikModel {

    private long performerId;
    private long eventId;
    private long updateCachedTime;

    public PerformerEvent() {
    }

    public PerformerEvent(long performerId, long eventId) {
        this.performerId = performerId;
        this.eventId = eventId;
    }

    public long getPerformerId() {
        return performerId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return updateCachedTime;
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
