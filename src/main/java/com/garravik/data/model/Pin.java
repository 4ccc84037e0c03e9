/*
 * Describes one map marker. Jackson fills its text fields from the API, the caller supplies the
 * coordinates, and getPosition hands those coordinates to the map clustering library as a LatLng.
 * The `_embedded` object is not kept; setEmbedded only pulls its `map` child into the map field.
 * Sugar persists every field not marked @Ignore, and equality and hashing both go by the Sugar id.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Pin extends SugarRecord<Pin> implements GarravikModel, ClusterItem {

    private String code;
    private String label;
    private String color;

    @JsonProperty("image")
    private String imageUrl;

    @JsonProperty("pinnable_type")
    String pinnableType;

    /**
     * Marked for neither JSON nor the database, so it starts as false whenever a pin is parsed or
     * loaded.
     */
    @JsonIgnore
    @Ignore
    private boolean canGroup;

    /**
     * The coordinates are skipped by Jackson but still saved by Sugar, so they come only from
     * setLatitude and setLongitude.
     */
    @JsonIgnore
    private double latitude;

    @JsonIgnore
    private double longitude;

    @JsonProperty("updated_at")
    private String updatedAt;
    private Map    map;

    @JsonProperty("_embedded")
    @Ignore
    private JsonNode embedded;

    @JsonIgnore
    @Ignore
    private Pinnable pinnable;

    /**
     * The pin id is the Sugar row id itself, so setting it changes which row this object refers
     * to.
     */
    public void setPinId(long pinId) {
        this.id = pinId;
    }

    public long getPinId() {
        return this.id;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return this.code;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return this.label;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public String getColor() {
        return this.color;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public void setPinnableType(String pinnableType) {
        this.pinnableType = pinnableType;
    }

    public String getPinnableType() {
        return this.pinnableType;
    }

    public void setCanGroup(boolean canGroup) {
        this.canGroup = canGroup;
    }

    public boolean canGroup() {
        return this.canGroup;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLatitude() {
        return this.latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLongitude() {
        return this.longitude;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public Map getMap() {
        return this.map;
    }

    public void setPinnable(Pinnable pinnable) {
        this.pinnable = pinnable;
    }

    public Pinnable getPinnable() {
        return this.pinnable;
    }

    /**
     * Parses only the `map` child into a Map. Any exception, including one from a null argument,
     * is printed and swallowed, leaving map as it was.
     */
    public void setEmbedded(JsonNode embedded) {

        try {
            if (embedded.hasNonNull("map")) {
                this.map = JsonUtils.parseJson(embedded.get("map").toString(), Map.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public LatLng getPosition() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }

    /**
     * Two pins are equal when their Sugar ids match; for example, two pins with id 7 compare equal
     * even if their labels differ.
     */
    @Override
    public boolean equals(Object object) {
        boolean isEqual = false;
        if (object == this) {
            isEqual = true;
        } else if (object instanceof Pin) {
            isEqual = ((Pin) object).getPinId() == this.getPinId();
        }

        return isEqual;
    }

    @Override
    public int hashCode() {
        // A null id hashes to 0, and equal ids give equal hashes, which keeps this consistent with
        // equals.
        Long pinId = this.id;
        return pinId == null ? 0 : pinId.hashCode();
    }
}
