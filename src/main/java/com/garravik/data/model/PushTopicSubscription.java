/*
 * Records one device's subscription to a push topic, linking them by the `push_device_id` and
 * `push_topic_id` longs from JSON rather than by object references. Two local flags,
 * isUnsubscribed and isFailed, are skipped by Jackson but stored by Sugar, so they survive reloads
 * and are never overwritten by server data.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

public class PushTopicSubscription extends SugarRecord<PushTopicSubscription> implements GarravikModel {
    private static final String TAG = PushTopicSubscription.class.getSimpleName();

    /**
     * Separate from the Sugar id returned by getPushTopicSubscriptionId; it has no JSON annotation
     * and is set through its setter.
     */
    private long deviceSubscriptionId;
    @JsonProperty("push_device_id")
    private long pushDeviceId;
    @JsonProperty("push_topic_id")
    private long pushTopicId;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonProperty("updated_at")
    private String updatedAt;
    /**
     * Both flags start as false on every new or parsed object.
     */
    @JsonIgnore
    private boolean isUnsubscribed = false;
    @JsonIgnore
    private boolean isFailed = false;

    /**
     * Sugar row id, distinct from deviceSubscriptionId.
     */
    public long getPushTopicSubscriptionId() {
        return id;
    }

    public void setPushTopicSubscriptionId(long pushTopicSubscriptionId) {
        this.id = pushTopicSubscriptionId;
    }

    public long getDeviceSubscriptionId() {
        return deviceSubscriptionId;
    }

    public void setDeviceSubscriptionId(long deviceSubscriptionId) {
        this.deviceSubscriptionId = deviceSubscriptionId;
    }

    public long getPushTopicId() {
        return this.pushTopicId;
    }

    public void setPushTopicId(long pushTopicId) {
        this.pushTopicId = pushTopicId;
    }

    public long getPushDeviceId() {
        return pushDeviceId;
    }

    public void setPushDeviceId(long pushDeviceId) {
        this.pushDeviceId = pushDeviceId;
    }

    public boolean isUnsubscribed() {
        return isUnsubscribed;
    }

    public void setIsUnsubscribed(boolean isUnsubscribed) {
        this.isUnsubscribed = isUnsubscribed;
    }

    public boolean isFailed() {
        return isFailed;
    }

    public void setIsFailed(boolean failed) {
        isFailed = failed;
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
