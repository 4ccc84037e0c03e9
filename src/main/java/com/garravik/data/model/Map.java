/*
 * A map definition that Jackson parses from JSON and Sugar ORM stores: name, zoom level, self
 * link, plus the address and category group found under "_embedded". setEmbedded keeps the raw
 * node in memory and parses those two children into typed objects, which the getters expose after
 * deserialization.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Map extends SugarRecord<Map> implements GarravikModel {

    @JsonProperty("_links")
    private String link;
    private String name;
    private int zoom;
    private Address address;
    private Groups categoryGroup;
    @Ignore @JsonProperty("_embedded")
    private JsonNode embedded;
    @JsonProperty("updated_at")
    private String updatedAt;

    public void setMapId(long mapId) {
        this.id = mapId;
    }

    public long getMapId() {
        return this.id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return this.name;
    }

    public void setZoom(int zoom) {
        this.zoom = zoom;
    }

    public int getZoom() {
        return this.zoom;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    /**
     * Keeps only _links.self.href from the whole links object; a missing self or href throws.
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public String getLink() {
        return link;
    }

    public Address getAddress() {
        return address;
    }

    public Groups getCategoryGroup() {
        return categoryGroup;
    }

    /**
     * Both children share one try block, so when address fails to parse, the category_group step
     * is skipped and categoryGroup keeps its previous value. An absent or JSON-null key simply
     * leaves its field untouched.
     */
    public void setEmbedded(JsonNode embedded) {
        this.embedded = embedded;
        try {
            if (embedded.hasNonNull("address")) {
                this.address = JsonUtils.parseJson(
                        embedded.get("address").toString(),
                        Address.class);
            }
            if (embedded.hasNonNull("category_group")) {
                this.categoryGroup = JsonUtils.parseJson(
                        embedded.get("category_group").toString(),
                        Groups.class);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public JsonNode getEmbedded() {
        return embedded;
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
