/*
 * Maps one push-service configuration from JSON, reusing the Sugar id as the configuration id. The
 * `push_platform` key lands in pushPlatform, which the getPlatform and setPlatform accessors
 * expose under a shorter name.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

/**
 * Push setup record stored by Sugar. Unlike most models here, it does not implement GarravikModel.
 */
public class PushConfiguration extends SugarRecord<PushConfiguration> {

    @JsonProperty("push_platform")
    private String pushPlatform;

    private String name;

    @JsonProperty("application_arn")
    private String applicationArn;

    @JsonProperty("private_key")
    private String privateKey;

    private String createdAt;
    private String updatedAt;

    /**
     * Empty constructor for creation by Sugar and Jackson.
     */
    public PushConfiguration() {
    }

    public long getPushConfigId() {
        return this.id;
    }

    public void setPushConfigId(long pushConfigId) {
        this.id = pushConfigId;
    }

    public String getPlatform() {
        return this.pushPlatform;
    }

    public void setPlatform(String platform) {
        this.pushPlatform = platform;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getApplicationArn() {
        return this.applicationArn;
    }

    public void setApplicationArn(String applicationArn) {
        this.applicationArn = applicationArn;
    }

    public String getPrivateKey() {
        return this.privateKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }
}
