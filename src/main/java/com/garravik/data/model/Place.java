/*
 * Holds one venue record that Jackson builds from API JSON and Sugar persists. Several setters
 * take raw JsonNode values and flatten them: setLink keeps the `self.href` string, setImages keeps
 * `_original`, setSocialInfo copies each network's url (or the Twitter username and the share
 * message), and setEmbedded parses `address` and `product_group` into their own models. Fields
 * marked @Ignore skip the database and @JsonIgnore fields skip JSON, so subType, pinnableType and
 * the cache time are set by the caller.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

import java.util.List;

public class Place extends SugarRecord<Place> implements GarravikDiscoverModel, GarravikModel, Pinnable {

    /**
     * Starts as PLACE and has no setter in this class.
     */
    @JsonIgnore
    private GarravikDiscoverModel.ModelType modelType = ModelType.PLACE;
    /**
     * The field is declared as a String, but Jackson delivers `_links` to setLink(JsonNode), which
     * extracts the href.
     */
    @JsonProperty("_links")
    private String link;
    private String name;
    private String description;
    private String location;
    private String preview;

    @JsonProperty("image")
    private String imageURL;
    private String originalImage;

    @JsonProperty("avg_rating")
    private double averageRating;

    @JsonProperty("ratings_count")
    private int ratingsCount;

    /**
     * Can be filled straight from a top-level `product_group` key or from the copy inside
     * `_embedded`; whichever Jackson applies later wins.
     */
    @JsonProperty("product_group")
    private Groups productGroup;

    @JsonProperty("likes_count")
    private int likesCount;
    private Address address;

    /**
     * Jackson passes `images` to setImages, which stores only the `_original` URL in
     * originalImage.
     */
    @Ignore
    private JsonNode images;

    /**
     * Jackson passes `social_info` to setSocialInfo, which copies its values into the plain URL
     * fields below.
     */
    @JsonProperty("social_info")
    @Ignore
    private JsonNode socialInfo;

    private String websiteUrl;
    private String facebookUrl;
    private String twitterUsername;
    private String instagramUrl;
    private String soundcloudUrl;
    private String shareUrl;
    private String message;

    @JsonProperty("_embedded")
    @Ignore
    private JsonNode embedded;

    @JsonProperty("updated_at")
    private String updatedAt;

    /**
     * Local cache timestamp: not read from JSON, but persisted by Sugar.
     */
    @JsonIgnore
    private long updateCachedTime;

    @Ignore
    private List<Taxonomy> categories;

    @JsonIgnore
    @Ignore
    private String subType;

    @JsonIgnore
    @Ignore
    private Pinnable.PinnableType pinnableType;

    /**
     * Empty constructor that Sugar and Jackson use to create the object before filling its fields.
     */
    public Place() {
    }

    /**
     * Builds a reference by Sugar id alone, leaving every other field at its default.
     */
    public Place(long placeId) {
        this.id = placeId;
    }

    public Place(long placeId, String link) {
        this.id = placeId;
        this.link = link;
    }

    public void setPlaceId(long placeId) {
        this.id = placeId;
    }

    @Override
    public GarravikDiscoverModel.ModelType getModelType() {
        return this.modelType;
    }

    /**
     * The node must contain `self` with an `href`; for example, {"self":{"href":"/places/4"}}
     * stores "/places/4".
     */
    public void setLink(JsonNode linksObject) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public String getLink() {
        return this.link;
    }

    @Override
    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Keeps the raw node for getEmbedded, then parses `address` and `product_group` when present
     * and non-null. A parse failure is printed and swallowed, leaving the earlier values, although
     * the raw node has already been stored.
     */
    public void setEmbedded(JsonNode embedded) {
        this.embedded = embedded;
        try {
            if (embedded.hasNonNull("address")) {
                this.address = JsonUtils.parseJson(embedded.get("address").toString(), Address.class);
            }
            if (embedded.hasNonNull("product_group")) {
                this.productGroup = JsonUtils.parseJson(embedded.get("product_group").toString(), Groups.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonNode getEmbedded() {
        return this.embedded;
    }

    public Groups getProductGroup() {
        return this.productGroup;
    }

    public Address getAddress() {
        return this.address;
    }

    public String getLocation() {
        return this.location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPreview() {
        return this.preview;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public double getAverageRating() {
        return this.averageRating;
    }

    public int getRatingsCount() {
        return this.ratingsCount;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public int getLikesCount() {
        return this.likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * Same value as the Sugar id set through setPlaceId or the constructors.
     */
    public long getPlaceId() {
        return this.id;
    }

    /**
     * A null node or a missing `_original` key leaves originalImage unchanged; the other image
     * sizes are dropped.
     */
    public void setImages(JsonNode images) {
        if (images != null) {
            if (images.hasNonNull("_original")) {
                this.originalImage = images.get("_original").asText();
            }
        }
    }

    @Override
    public String getOriginalImageUrl() {
        return this.originalImage;
    }

    /**
     * Each network is read only when both its object and its inner key are non-null, so absent
     * entries keep their previous values. Twitter contributes a username rather than a url, and
     * `share` can supply both a url and a message.
     */
    public void setSocialInfo(JsonNode socialInfo) {
        if (socialInfo != null) {
            if (socialInfo.hasNonNull("website")) {
                JsonNode websiteNode = socialInfo.get("website");
                if (websiteNode.hasNonNull("url")) {
                    this.websiteUrl = websiteNode.get("url").asText();
                }
            }
            if (socialInfo.hasNonNull("facebook")) {
                JsonNode facebookNode = socialInfo.get("facebook");
                if (facebookNode.hasNonNull("url")) {
                    this.facebookUrl = facebookNode.get("url").asText();
                }
            }
            if (socialInfo.hasNonNull("instagram")) {
                JsonNode instagramNode = socialInfo.get("instagram");
                if (instagramNode.hasNonNull("url")) {
                    this.instagramUrl = instagramNode.get("url").asText();
                }
            }
            if (socialInfo.hasNonNull("twitter")) {
                JsonNode twitterNode = socialInfo.get("twitter");
                if (twitterNode.hasNonNull("username")) {
                    this.twitterUsername = twitterNode.get("username").asText();
                }
            }
            if (socialInfo.hasNonNull("soundcloud")) {
                JsonNode soundcloudNode = socialInfo.get("soundcloud");
                if (soundcloudNode.hasNonNull("url")) {
                    this.soundcloudUrl = soundcloudNode.get("url").asText();
                }
            }
            if (socialInfo.hasNonNull("share")) {
                JsonNode shareNode = socialInfo.get("share");
                if (shareNode.hasNonNull("url")) {
                    this.shareUrl = shareNode.get("url").asText();
                }
                if (shareNode.hasNonNull("message")) {
                    this.message = shareNode.get("message").asText();
                }
            }
        }
    }

    public String getWebsiteUrl() {
        return this.websiteUrl;
    }

    public String getFacebookUrl() {
        return this.facebookUrl;
    }

    public String getTwitterUsername() {
        return this.twitterUsername;
    }

    public String getInstagramUrl() {
        return this.instagramUrl;
    }

    public String getSoundcloudUrl() {
        return this.soundcloudUrl;
    }

    public String getShareUrl() {
        return this.shareUrl;
    }

    public String getMessage() {
        return this.message;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return this.updatedAt;
    }

    public long getUpdateCachedTime() {
        return this.updateCachedTime;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public String getDescription() {
        return this.description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSubType(String subType) {
        this.subType = subType;
    }

    public String getSubType() {
        return this.subType;
    }

    /**
     * subType and pinnableType are neither parsed nor stored, so getPinnableType returns null
     * until a caller sets one.
     */
    public void setPinnableType(Pinnable.PinnableType pinnableType) {
        this.pinnableType = pinnableType;
    }

    @Override
    public Pinnable.PinnableType getPinnableType() {
        return this.pinnableType;
    }

    /**
     * Both GarravikModel hooks return null here.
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
