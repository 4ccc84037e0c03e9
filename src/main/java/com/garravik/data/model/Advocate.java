/*
 * Holds one advocate read from server JSON and stored as a Sugar row whose row id is the server
 * id. Nested JSON is flattened on arrival: setLink keeps only the self href, and setImages keeps a
 * single original-image URL. The raw images node is marked @Ignore, so it stays out of the table.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Advocate extends SugarRecord<Advocate> implements GarravikModel {

    private String name;
    private String url;
    private String originalImage;

    @JsonProperty("_links")
    private String link;
    @JsonProperty("updated_at")
    private String updatedAt;

    @Ignore
    private JsonNode images;

    /**
     * Excluded from JSON mapping, so it changes only through setUpdateCachedTime.
     */
    @JsonIgnore
    private long updateCachedTime;

    public Advocate() {
    }

    /**
     * Sets the inherited row id, so ModelQueueManager.makeRowForId will create a row with this id
     * before saving.
     */
    public Advocate(long id) {
        this.id = id;
    }

    public void setAdvocateId(long advocateId) {
        id = advocateId;
    }

    public long getAdvocateId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getLink() {
        return link;
    }

    /**
     * "_links" arrives as an object and only self.href is kept. A missing self or href makes get
     * return null and this throws. asText stores a text href without its JSON quotes.
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public void setImages(JsonNode images) {
        if (images != null) {
            // The "original" key wins. "_original" is read only when "original" is absent or JSON
            // null, and with neither key the earlier URL stays.
            if (images.hasNonNull("original")) {
                originalImage = images.get("original").asText();
            } else if (images.hasNonNull("_original")) {
                originalImage = images.get("_original").asText();
            }
        }
    }

    public String getOriginalImageUrl() {
        return originalImage;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return updateCachedTime;
    }

    @Override
    public GarravikModel doesExists() {
        // Always null; no lookup of an existing row is done here.
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }

}
