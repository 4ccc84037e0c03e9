package com.garravik.data.model;

import com.orm.SugarRecord;

/**
 * Platform name stored by Sugar under its own id. Unlike most models here, it does not implement
 * GarravikModel.
 */
public class Platform extends SugarRecord<Platform> {

    private String platform;

    public long getPlatformId() {
        return this.id;
    }

    public void setPlatformId(long platformId) {
        this.id = platformId;
    }

    public String getPlatform() {
        return this.platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }
}
