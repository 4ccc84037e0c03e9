/*
 * Links a place to a map pin by storing the place id and the pin id as plain longs in a Sugar row,
 * plus a cache timestamp.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class PlacePin extends SugarRecord<PlacePin> implements GarravikModel {

    private long placeId;
    private long pinId;
    /**
     * The cache time has no constructor argument and stays zero until setUpdateCachedTime is
     * called.
     */
    private long updateCachedTime;

    public PlacePin() {
    }

    public PlacePin(long placeId, long pinId) {
        this.placeId = placeId;
        this.pinId = pinId;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }

    public long getPlaceId() {
        return this.placeId;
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
