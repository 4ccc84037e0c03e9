package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

/**
 * A festival day, embedded in events as "schedule_day". The server id is the SugarRecord row id,
 * so events store it in their schedule_day column.
 */
public class ScheduleDay extends SugarRecord<ScheduleDay> implements GarravikModel {

    private String name;
    @JsonProperty("starts_at")
    private String startsAt;

    public ScheduleDay() {
    }

    public long getScheduleDayId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The server time text, e.g. "2015-06-11T17:00:00.000Z".
     */
    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return ScheduleDay.class.getSimpleName() + " id=" + id;
    }
}
