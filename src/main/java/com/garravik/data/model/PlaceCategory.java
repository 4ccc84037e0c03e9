/*
 * Joins a place to a category by their long ids in one Sugar row, with a cache timestamp. Both ids
 * also have setters, so an existing row can be repointed in place.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class PlaceCategory extends SugarRecord<PlaceCategory> implements GarravikModel {

    private long placeId;
    private long categoryId;
    private long updateCachedTime;

    /**
     * Empty constructor needed by Sugar's row loading; the ids start at zero.
     */
    public PlaceCategory() {
    }

    public PlaceCategory(long placeId, long categoryId) {
        this.placeId = placeId;
        this.categoryId = categoryId;
    }

    public void setPlaceId(long placeId) {
        this.placeId = placeId;
    }

    public long getPlaceId() {
        return this.placeId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryId() {
        return this.categoryId;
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
