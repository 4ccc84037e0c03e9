/*
 * Describes one asset of a map, such as its type and its full and compressed URLs, parsed from
 * JSON and stored by Sugar ORM. The settings object itself is not kept; setSettings spreads its
 * keys into zoom limits and a custom pin flag. The @JsonIgnore fields never come from JSON and are
 * set only through their setters.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class MapAssets extends SugarRecord<MapAssets> implements GarravikModel {

    @JsonProperty("asset_type")
    private String assetType;
    @JsonProperty("compressed_url")
    private String compressedUrl;
    private String url;
    @Ignore
    private JsonNode settings;
    /**
     * Stays false unless settings supplies use_custom_saved_pin_icon.
     */
    private boolean hasCustomSavedPinIcon = false;
    private int minZoom;
    private int maxZoom;
    @JsonIgnore
    private String folder;
    @JsonIgnore
    private boolean isDownloaded = false;
    @JsonIgnore
    private long updateCachedTime;
    @JsonIgnore
    private long parentMapId;

    public long getMapAssetsId() {
        return this.id;
    }

    public void setMapAssetsId(long mapAssetsId) {
        this.id = mapAssetsId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getCompressedUrl() {
        return compressedUrl;
    }

    public void setCompressedUrl(String compressedUrl) {
        this.compressedUrl = compressedUrl;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    /**
     * Each key is optional and applied on its own. For example, {"min_z": 3} sets minZoom to 3 and
     * leaves maxZoom and the pin flag at their previous values, which default to 0 and false. A
     * key whose value is JSON null is skipped like a missing key.
     */
    public void setSettings(JsonNode settings) {
        if (settings.hasNonNull("min_z")) {
            this.minZoom = settings.get("min_z").asInt();
        }
        if (settings.hasNonNull("max_z")) {
            this.maxZoom = settings.get("max_z").asInt();
        }
        if (settings.hasNonNull("use_custom_saved_pin_icon")) {
            this.hasCustomSavedPinIcon = settings.get("use_custom_saved_pin_icon").asBoolean();
        }
    }

    public int getMinZoom() { return this.minZoom; }

    public int getMaxZoom() { return this.maxZoom; }

    public boolean hasCustomSavedPinIcon() {
        return this.hasCustomSavedPinIcon;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }

    public long getParentMapId() {
        return this.parentMapId;
    }

    public void setParentMapId(long parentMapId) {
        this.parentMapId = parentMapId;
    }

    public boolean isDownloaded() {
        return isDownloaded;
    }

    public void setDownloaded(boolean isDownloaded) {
        this.isDownloaded = isDownloaded;
    }

    public long getUpdateCachedTime() {
        return updateCachedTime;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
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
