/*
 * A grouping record that Jackson parses from JSON and Sugar ORM persists, holding a label, a code,
 * a child count and the href of its own link. The "_embedded" node is kept unparsed in memory
 * only, because @Ignore keeps it out of the table. Faq and Map parse Groups from nested JSON to
 * learn a parent or category group.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Groups extends SugarRecord<Groups> implements GarravikModel {

    @JsonProperty("_links")
    private String link;
    @JsonProperty("children_count")
    private int childrenCount;
    @Ignore @JsonProperty("_embedded")
    private JsonNode embedded;
    private String label;
    private String code;
    @JsonProperty("updated_at")
    private String updatedAt;
    @JsonIgnore
    private long updateCachedTime;

    public void setLabel(String label) {
        this.label = label;
    }

    public long getGroupsId() {
        return this.id;
    }

    /**
     * Jackson hands the whole "_links" object here, and only _links.self.href is kept:
     * {"self":{"href":"/groups/3"}} stores "/groups/3". If self or href is missing, get returns
     * null and this line throws.
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public String getLink() {
        return link;
    }

    public void setChildrenCount(int childrenCount) {
        this.childrenCount = childrenCount;
    }

    public int getChildrenCount() {
        return childrenCount;
    }

    public void setEmbedded(JsonNode embedded) {
        this.embedded = embedded;
    }

    public JsonNode getEmbedded() {
        return embedded;
    }

    public String getLabel() {
        return label;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() { return this.updatedAt; }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() { return this.updateCachedTime; }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }

    /**
     * Debug text in which the same id appears twice, once as groupsId and once as id.
     */
    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("groupsId: " + id)
                .append("\nid: " + id)
                .append("\nlabel: " + label)
                .append("\ncode: " + code)
                .append("\nlink: " + link);
        return stringBuilder.toString();
    }
}
