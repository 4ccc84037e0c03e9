/*
 * Holds one taxonomy entry (name, code, parent id, settings, self link and timestamps) as a Sugar
 * ORM row that Jackson fills from a server resource. Nested JSON is flattened on the way in:
 * settings keeps its raw JSON text and _links keeps only its self href, so both fit plain string
 * columns. The _embedded node lives in memory only, and the cache time is never read from JSON.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

@SuppressWarnings("serial")
public class Taxonomy extends SugarRecord<Taxonomy> implements GarravikModel {
	
	@Override
	public GarravikModel doesExists() {
		return null;
	}
	
	@Override
	public String getLogTag() {
		return null;
	}
	
	@JsonProperty("settings")
	private String settings;
	
	private String name;
	
	private String code;
	
	@JsonProperty("_links")
	private String link;
	
	@JsonProperty("parent_id")
	private long parentId;
	
	@JsonProperty("updated_at")
	private String updatedAt;
	
	/**
	 * Kept out of JSON binding but still stored as a column, so only local code sets it.
	 */
	@JsonIgnore
	private long updateCachedTime;
	
	@JsonProperty("_embedded")
	@Ignore
	private JsonNode embedded;

	public Taxonomy() {
        super();
    }
	
	/**
	 * The taxonomy id lives in the record's own id field, the one Sugar ORM uses as the row key.
	 */
	public void setTaxonomyId(long taxonomyId) {
		this.id = taxonomyId;
	}
	
	public long getTaxonomyId() {
		return this.id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	public void setCode(String code) {
		this.code = code;
	}
	
	public String getCode() {
		return this.code;
	}

	/**
	 * Jackson binds _links through this setter, which keeps only self.href; both keys must be
	 * present or the chained get calls reach null.
	 */
	public void setLink(JsonNode linksObject) {
		this.link = linksObject.get("self").get("href").asText();
	}
	
	public String getLink() {
		return this.link;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
	
	public long getParentTaxonomyId() {
		return this.parentId;
	}

	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}

	public String getUpdatedAt() {
		return this.updatedAt;
	}

	public void setUpdateCachedTime(long updateCachedTime) {
		this.updateCachedTime = updateCachedTime;
	}
	
	public long getUpdateTime() {
		return this.updateCachedTime;
	}

	public String getSettings() {
		return this.settings;
	}

	/**
	 * Stores the node's JSON text, so readers must parse getSettings again to use it.
	 */
	public void setSettings(JsonNode settingsObject) {
		this.settings = settingsObject.toString();
	}
	
	public void setEmbedded(JsonNode embedded) {
		this.embedded = embedded;
	}
	
	public JsonNode getEmbedded() {
		return this.embedded;
	}
}
