/*
 * Joins one event id to one category id as its own Sugar row. The two-argument constructor takes
 * the event id first, then the category id. Unlike the other models, updateCachedTime here has no
 * @JsonIgnore mark.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class EventCategory extends SugarRecord<EventCategory> implements GarravikModel {
    private long categoryId;
    private long eventId;

    private long updateCachedTime;

    public EventCategory() {
    }

    /**
     * The row id is left unset, so a save creates a new row rather than updating an existing one.
     */
    public EventCategory(long eventId, long categoryId) {
        this.eventId = eventId;
        this.categoryId = categoryId;
    }

    public void setEventId(long eventId) {
        this.eventId = eventId;
    }

    public long getEventId() {
        return eventId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryId() {
        return categoryId;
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
