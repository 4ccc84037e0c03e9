/*
 * A performer profile that Jackson parses from JSON and Sugar ORM persists; it is also exposed
 * through GarravikDiscoverModel as a PERFORMER. Several JSON objects are not stored as given:
 * setSocialInfo, setMedia and setImages flatten nested objects into plain URL and text fields, and
 * setLink keeps only the self href. Both setSocialInfo and setMedia write videoUrl, so whichever
 * runs last decides its value.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Performer extends SugarRecord<Performer> implements GarravikDiscoverModel, GarravikModel {

    @JsonProperty("_links")
    private String link;
    private String name;
    private String location;
    private String email;
    private String phone;
    private String bio;
    @Ignore @JsonProperty("_embedded")
    private JsonNode embedded;
    @JsonProperty("likes_count")
    private int likesCount;
    /**
     * These URL and username fields have no JSON keys of their own; they are filled only from
     * social_info and media.
     */
    private String websiteUrl;
    private String facebookUrl;
    private String twitterUsername;
    private String instagramUsername;
    private String soundcloudUsername;
    private String soundcloudUrl;
    private String videoUrl;
    @JsonProperty("social_info")
    @Ignore
    private JsonNode socialInfo;
    @JsonProperty("updated_at")
    private String updatedAt;
    @JsonIgnore
    private long updateCachedTime;
    /**
     * shareUrl and message come only from social_info.share.
     */
    private String shareUrl;
    private String message;
    @Ignore
    private JsonNode images;
    private String eightFive;
    private String originalImage;
    @Ignore
    private JsonNode media;
    /**
     * Fixed at PERFORMER when the object is created and excluded from JSON.
     */
    @JsonIgnore
    GarravikDiscoverModel.ModelType modelType = ModelType.PERFORMER;

    public void setPerformerId(long performerId) { this.id = performerId; }

    public long getPerformerId() { return this.id; }

    public ModelType getModelType() {
        return this.modelType;
    }

    /**
     * Keeps only _links.self.href; a missing self or href throws.
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public String getLink() {
        return link;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getBio() {
        return bio;
    }

    public void setBio(String bio) {
        this.bio = bio;
    }

    public String getPhone() {return phone; }

    public void setPhone(String phone) { this.phone = phone; }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * Each network is optional and needs its nested key, so {"facebook":{}} sets nothing; a null
     * node is ignored entirely.
     */
    public void setSocialInfo(JsonNode socialInfo) {
        if (socialInfo != null) {
            if (socialInfo.hasNonNull("website") && socialInfo.get("website").hasNonNull("url")) {
                this.websiteUrl = socialInfo.get("website").get("url").asText();
            }
            if (socialInfo.hasNonNull("facebook") && socialInfo.get("facebook").hasNonNull("url")) {
                this.facebookUrl = socialInfo.get("facebook").get("url").asText();
            }
            // Twitter takes username first and falls back to handle only when username is absent
            // or null.
            if (socialInfo.hasNonNull("twitter")) {
                if (socialInfo.get("twitter").hasNonNull("username")) {
                    this.twitterUsername = socialInfo.get("twitter").get("username").asText();
                } else if (socialInfo.get("twitter").hasNonNull("handle")) {
                    this.twitterUsername = socialInfo.get("twitter").get("handle").asText();
                }
            }
            // url is read before name, so an explicit url wins. Only when soundcloudUrl is still
            // null does name build one: name "trio" gives the fixed soundcloud prefix followed by
            // "trio".
            if (socialInfo.hasNonNull("soundcloud")) {
                if (socialInfo.get("soundcloud").hasNonNull("url")) {
                    this.soundcloudUrl = socialInfo.get("soundcloud").get("url").asText();
                }
                if (socialInfo.get("soundcloud").hasNonNull("name")) {
                    this.soundcloudUsername = socialInfo.get("soundcloud").get("name").asText();
                    if (this.soundcloudUrl == null) {
                        this.soundcloudUrl = "http://www.soundcloud.com/"+soundcloudUsername;
                    }
                }
            }
            if (socialInfo.hasNonNull("youtube") && socialInfo.get("youtube").hasNonNull("url")) {
                this.videoUrl = socialInfo.get("youtube").get("url").asText();
            }
            // share.url and share.message are read independently, so either one may be absent.
            if (socialInfo.hasNonNull("share")) {
                JsonNode share = socialInfo.get("share");
                if (share.hasNonNull("url")) {
                    this.shareUrl = share.get("url").asText();
                }
                if (share.hasNonNull("message")) {
                    this.message = share.get("message").asText();
                }
            }
        }
    }

    /**
     * Uses only the first entry of media.video and needs both src and id, joining them with a
     * slash: src "cdn/v" and id "9" give videoUrl "cdn/v/9". If anything is missing, videoUrl
     * keeps its previous value.
     */
    public void setMedia(JsonNode media) {
        if (media != null && media.hasNonNull("video")) {
            JsonNode vidArr = media.get("video");
            if (vidArr.hasNonNull(0)) {
                JsonNode firstVid = vidArr.get(0);
                if (firstVid.hasNonNull("src") && firstVid.hasNonNull("id")) {
                    String src = firstVid.get("src").asText();
                    String id = firstVid.get("id").asText();
                    this.videoUrl = src+"/"+id;
                }
            }
        }
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public String getTwitterUsername() {
        return twitterUsername;
    }

    public String getSoundcloudUrl() {
        return soundcloudUrl;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public String getShareUrl() { return shareUrl; }

    public String getMessage() { return message; }

    public void setEmbedded(JsonNode embedded) {
        this.embedded = embedded;
    }

    public JsonNode getEmbedded() {
        return this.embedded;
    }

    /**
     * Stores _original and eight_five as separate fields, and the _original value backs
     * getOriginalImageUrl. A missing key leaves its field unchanged.
     */
    public void setImages(JsonNode images) {
        if (images != null) {
            if (images.hasNonNull("_original")) {
                this.originalImage = images.get("_original").asText();
            }
            if (images.hasNonNull("eight_five")) {
                this.eightFive = images.get("eight_five").asText();
            }
        }
    }

    public String getOriginalImageUrl() {
        return this.originalImage;
    }

    public String getEightFiveImageUrl() {
        return this.eightFive;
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

    public long getUpdateCachedTime() { return this.updateCachedTime; }

    @Override
    public GarravikModel doesExists() {
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }
}
