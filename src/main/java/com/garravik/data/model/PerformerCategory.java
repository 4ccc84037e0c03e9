/*
 * Stores one performer–category pairing as a Sugar row holding two plain long ids and a cache
 * timestamp, with no object references between the linked records.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class PerformerCategory extends SugarRecord<PerformerCategory> implements GarravikModel {

    private long performerId;
    private long categoryId;
    private long updateCachedTime;

    /**
     * Sugar creates rows read from the database through this empty constructor, so both ids start
     * at zero until they are set.
     */
    public PerformerCategory() {
    }

    public PerformerCategory(long performerId, long categoryId) {
        this.performerId = performerId;
        this.categoryId = categoryId;
    }

    public void setPerformerId(long performerId) {
        this.performerId = performerId;
    }

    public long getPerformerId() {
        return performerId;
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

    /**
     * Both GarravikModel hooks below return null, so no existing row is looked up here.
     */
    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }
}
