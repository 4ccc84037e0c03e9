/*
 * Holds one article from server JSON as a Sugar row keyed by the server id that setArticleId sets.
 * Title, body, publish time and category values are stored as given, and setLink reduces the
 * "_links" object to its self href. The "_embedded" node is kept on the object for callers, but it
 * is marked @Ignore, so it is not written to the table.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Article extends SugarRecord<Article> implements GarravikModel {
    private String title;
    private String body;
    private String categoryCode;
    /**
     * Kept beside categoryCode, but setCategoryCode and setCategoryId are independent, so nothing
     * here keeps the two values in step.
     */
    private long categoryId;
    @JsonProperty("_embedded")
    @Ignore
    private JsonNode embedded;
    @JsonProperty("_links")
    private String link;
    @JsonProperty("publish_at")
    private String publishedAt;
    @JsonProperty("updated_at")
    private String updatedAt;
    /**
     * Excluded from JSON mapping; only setUpdateCachedTime changes it.
     */
    @JsonIgnore
    private long updateCachedTime;

    public Article() {
    }

    public void setArticleId(long articleId) {
        // Writes the inherited row id, which ModelQueueManager.makeRowForId uses to insert the row
        // before a batch save.
        id = articleId;
    }

    public long getArticleId() {
        return id;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public void setPublishedAt(String publishedAt) {
        this.publishedAt = publishedAt;
    }

    public String getPublishedAt() {
        return publishedAt;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return updateCachedTime;
    }

    public String getLink() {
        return link;
    }

    public void setCategoryCode(String category) {
        categoryCode = category;
    }

    public String getCategoryCode() {
        return categoryCode;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    /**
     * "_links" is an object and only self.href is kept; a missing key throws. asText stores a
     * text href without its JSON quotes.
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public void setEmbedded(JsonNode _embedded) {
        // Stores the node as it is, without parsing any embedded objects out of it.
        this.embedded = _embedded;
    }

    public JsonNode getEmbedded() {
        return embedded;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    @Override
    public GarravikModel doesExists() {
        // Always null, so no existing article is looked up here.
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }
}
