package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.orm.SugarRecord;

/**
 * A user's rating and review of a performer, event, place or product. parentObjectUrl is the
 * ratings link of the rated object, which RatingDao looks ratings up by.
 */
public class Rating extends SugarRecord<Rating> implements GarravikModel {

    private int points;
    private String title;
    private String review;
    @JsonProperty("created_at")
    private String createdAt;
    @JsonIgnore
    private String parentObjectUrl;

    public Rating() {
    }

    public long getRatingId() {
        return id;
    }

    public int getPoints() {
        return points;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getReview() {
        return review;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setParentObjectUrl(String parentObjectUrl) {
        this.parentObjectUrl = parentObjectUrl;
    }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return Rating.class.getSimpleName() + " id=" + id;
    }
}
