/*
 * Represents one push-registered device. Jackson maps `created_at` and `updated_at`, Sugar stores
 * the token, arn, enabled flag and registration id, and the Sugar id doubles as the device id.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

public class PushDevice extends SugarRecord<PushDevice> implements GarravikModel {

    /**
     * Class simple name, returned by getLogTag; unlike most models here, this one reports a tag
     * instead of null.
     */
    private static final String TAG = PushDevice.class.getSimpleName();
    @JsonProperty("created_at")
    private String createdAt;

    @JsonProperty("updated_at")
    private String updatedAt;

    private String arn;
    private String token;
    private boolean enabled;
    private String registrationId;

    /**
     * Setting the device id overwrites the Sugar row id.
     */
    public void setDeviceId(long deviceId) {
        this.id = deviceId;
    }

    public long getDeviceId() {
        return id;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public void setArn(String arn) {
        this.arn = arn;
    }

    public String getArn() {
        return arn;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean getEnabled() {
        return enabled;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getRegistrationId() {
        return registrationId;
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
