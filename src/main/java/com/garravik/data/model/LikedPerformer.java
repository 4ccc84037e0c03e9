/*
 * A persisted record that ties a performer id to a likeable id, with a flag marking it unliked. It
 * has no JSON annotations, so its fields are set directly through the constructor or the setters.
 * The no-argument constructor lets Sugar ORM build instances when it loads rows.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class LikedPerformer extends SugarRecord<LikedPerformer> {

    private long performerId;
    private long likeableId;
    private boolean isUnliked;

    public LikedPerformer() {
    }

    public LikedPerformer(long performerId) {
        this.performerId = performerId;
    }

    public void setPerformerId(long performerId) {
        this.performerId = performerId;
    }

    public long getPerformerId() {
        return this.performerId;
    }

    public void setLikeableId(long likeableId) {
        this.likeableId = likeableId;
    }

    public long getLikeableId() {
        return this.likeableId;
    }

    public void setIsUnliked(boolean isUnliked) {
        this.isUnliked = isUnliked;
    }

    public boolean getIsUnliked() {
        return this.isUnliked;
    }
}
