/*
 * Holds one product that Jackson fills from API JSON and Sugar saves, using the Sugar id as the
 * product id. As in Place, setImages keeps only the `_original` image URL and setLink keeps only
 * `self.href`, so the raw nodes are not stored. The cache timestamp is persisted but never read
 * from JSON.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Product extends SugarRecord<Product> implements GarravikModel {

    /**
     * The price is kept as the API's text, not as a number, so no rounding or currency parsing
     * happens here.
     */
    private String price;
    @JsonProperty("avg_rating")
    private double averageRating;
    @JsonProperty("ratings_count")
    private int ratingsCount;
    private String name;
    private String description;
    @Ignore
    private JsonNode images;
    private String originalImage;

    @JsonIgnore
    private long updateCachedTime;

    @JsonProperty("updated_at")
    private String updatedAt;

    /**
     * The field is a String, but Jackson delivers `_links` as a node to setLink.
     */
    @JsonProperty("_links")
    private String link;

    public void setProductId(long productId) {
        this.id = productId;
    }

    public long getProductId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return this.description;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return this.price;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public int getRatingsCount() {
        return this.ratingsCount;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public double getAverageRating() {
        return this.averageRating;
    }

    /**
     * A null node or a missing `_original` key leaves originalImage as it was.
     */
    public void setImages(JsonNode images) {
        if (images != null) {
            if (images.hasNonNull("_original")) {
                this.originalImage = images.get("_original").asText();
            }
        }
    }

    public String getOriginalImageUrl() {
        return this.originalImage;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return this.updateCachedTime;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Needs a `self` object with an `href`; for example, {"self":{"href":"/products/9"}} stores
     * "/products/9".
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public String getLink() {
        return this.link;
    }

    /**
     * Both GarravikModel hooks return null.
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
