/*
 * Describes one push topic from JSON (arn, name, display name, timestamps) and can carry a
 * PushTopicSubscription that the caller attaches through setPushTopicSubscription. The Sugar id
 * serves as the topic id, and getLogTag reports the class name.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

public class PushTopic extends SugarRecord<PushTopic> implements GarravikModel {

    private static final String TAG = PushTopic.class.getSimpleName();

    private String arn;
    private String name;

    @JsonProperty("display_name")
    private String displayName;

    /**
     * created_at and updated_at are mapped from JSON but have no accessors in this class.
     */
    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    /**
     * Stays null until setPushTopicSubscription is called.
     */
    private PushTopicSubscription pushTopicSubscription;

    public void setPushTopicId(long pushTopicId) {
        this.id = pushTopicId;
    }

    public long getPushTopicId() {
        return id;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public String getArn() {
        return arn;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setPushTopicSubscription(PushTopicSubscription pushTopicSubscription) {
        this.pushTopicSubscription = pushTopicSubscription;
    }

    public PushTopicSubscription getPushTopicSubscription() {
        return pushTopicSubscription;
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return TAG;
    }
}
