/*
 * Holds one camera frame from server JSON as a Sugar row keyed by the server id. setImages splits
 * the "images" object into separate preview and overlay URL columns, and setLink reduces "_links"
 * to its self href. The frame's description is read and written through getFrameDescription and
 * setFrameDescription, not through accessors named after the field.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class CameraFrame extends SugarRecord<CameraFrame> implements GarravikModel {

    private String title;
    private String description;

    private String preview;
    private String overlay;

    @JsonProperty("_links")
    private String link;
    @JsonProperty("updated_at")
    private String updatedAt;

    @Ignore
    private JsonNode images;

    @JsonIgnore
    private long updateCachedTime;

    public void setCameraFrameId(long cameraFrameId) {
        id = cameraFrameId;
    }

    public long getCameraFrameId() {
        return id;
    }

    public String getFrameDescription() {
        return description;
    }

    public void setFrameDescription(String cameraFrameDescription) {
        description = cameraFrameDescription;
    }

    public void setLink(JsonNode linksObject) {
        // Jackson's get returns null for a missing key, so a "_links" object without self, or a
        // self without href, throws a NullPointerException here.
        this.link = linksObject.get("self").get("href").asText();
    }

    public String getLink() {
        return link;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setImages(JsonNode images) {
        if (images != null) {
            // Each key is checked on its own. A response with only "preview" updates preview and
            // leaves overlay at its earlier value.
            if (images.hasNonNull("preview")) {
                preview = images.get("preview").asText();
            }
            if (images.hasNonNull("overlay")) {
                overlay = images.get("overlay").asText();
            }
        }
    }

    public String getPreview() {
        return preview;
    }

    public String getOverlay() {
        return overlay;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return updateCachedTime;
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
