/*
 * A persisted pairing of a map id with a pin id, plus a cached-time value. It has no JSON
 * annotations, so instances are built with the two-argument constructor or the setters. The empty
 * constructor lets Sugar ORM instantiate the rows it loads.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class MapPin extends SugarRecord<MapPin> implements GarravikModel {

    private long mapId;
    private long pinId;
    private long updateCachedTime;

    public MapPin() {
    }

    public MapPin(long mapId, long pinId) {
        this.mapId = mapId;
        this.pinId = pinId;
    }

    public void setMapId(long mapId) {
        this.mapId = mapId;
    }

    public long getMapId() {
        return this.mapId;
    }

    public void setPinId(long pinId) {
        this.pinId = pinId;
    }

    public long getPinId() {
        return this.pinId;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return this.updateCachedTime;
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
