/*
 * Holds one exposition from server JSON as a Sugar row keyed by the server id. The nested
 * social_info and settings objects are flattened into plain text fields for Facebook, Twitter,
 * Instagram, the countdown and the Eventbrite event ids. _embedded is parsed into an Address. The
 * start time and countdown are also offered in milliseconds; EventDao.getTimeInMillis converts
 * them on each call, and the results are not stored.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.garravik.data.wrapper.EventDao;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Exposition extends SugarRecord<Exposition> implements GarravikModel {

    private String name;
    private String timezone;
    private String eventbriteEventIds;

    @JsonProperty("starts_at")
    private String startsAt;
    @JsonProperty("ends_at")
    private String endsAt;
    @JsonProperty("updated_at")
    private String updatedAt;
    @JsonProperty("_links")
    private String link;

    private String countdown;
    
    private String facebookUsername;
    
    private String twitterName;
    private String twitterUrl;
    private String twitterHash;
    private String twitterUserWidgetId;
    private String twitterHashtagWidgetId;

    private String instagramId;
    private String instagramHash;
    private String instagramUsername;

    @JsonProperty("social_info")
    @Ignore
    public JsonNode socialInfo;

    @Ignore
    public JsonNode settings;

    /**
     * Filled only by setEmbedded, from _embedded.address.
     */
    private Address address;

    @JsonProperty("_embedded")
    @Ignore
    private JsonNode embedded;

    public Exposition() {
    }

    public void setExpositionId( long id ) {
        this.id = id;
    }

    public long getExpositionId() {
        return id;
    }

    public void setLink( JsonNode linksObject ) {
        this.link = linksObject.get("self").get("href").asText();
    }

    public void setTimezone( String timezoneString ) {
        this.timezone = timezoneString;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setUpdatedAt( String updatedAtString ) {
        this.updatedAt = updatedAtString;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setStartsAt( String startsAtString ) {
        this.startsAt = startsAtString;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public long getStartTimeMillis() {
        // Converted on each call from the stored startsAt text. EventDao.getTimeInMillis decides
        // the accepted format and what a null input gives.
        return EventDao.getTimeInMillis(getStartsAt());
    }

    public String getTwitterHash() {
        return twitterHash;
    }

    public String getTwitterUserWidgetId() {
        return twitterUserWidgetId;
    }

    public String getTwitterHashtagWidgetId() {
        return twitterHashtagWidgetId;
    }
    public String getTwitterUrl() {
        return twitterUrl;
    }

    public String getInstagramId() {
        return instagramId;
    }

    public String getInstagramHash() {
        return instagramHash;
    }

    public void setSocialInfo(JsonNode socialInfoNode) {
        if (socialInfoNode != null) {
            // hasNonNull guards the network object itself. Each inner key is tested only for being
            // present, because get returns Java null only for an absent key.
            if (socialInfoNode.hasNonNull("facebook")) {
                if (socialInfoNode.get("facebook").get("username") != null) {
                    facebookUsername = socialInfoNode.get("facebook").get("username").asText();
                }
            }
            if (socialInfoNode.hasNonNull("twitter")) {
                // A twitter object may carry any mix of username, hashtag and the two widget ids,
                // and each one is copied only when its key is present.
                if (socialInfoNode.get("twitter").get("username") != null) {
                    twitterName = socialInfoNode.get("twitter").get("username").asText();
                }
                if (socialInfoNode.get("twitter").get("hashtag") != null) {
                    twitterHash = socialInfoNode.get("twitter").get("hashtag").asText();
                }
                if (socialInfoNode.get("twitter").get("user_widget_id") != null) {
                    twitterUserWidgetId = socialInfoNode.get("twitter").get("user_widget_id").asText();
                }
                if (socialInfoNode.get("twitter").get("hashtag_widget_id") != null) {
                    twitterHashtagWidgetId = socialInfoNode.get("twitter").get("hashtag_widget_id").asText();
                }
            }
            if (socialInfoNode.hasNonNull("instagram")) {
                // The "userid" key feeds instagramId, and "hashtag" feeds instagramHash.
                if (socialInfoNode.get("instagram").get("userid") != null) {
                    instagramId = socialInfoNode.get("instagram").get("userid").asText();
                }
                if (socialInfoNode.get("instagram").get("hashtag") != null) {
                    instagramHash = socialInfoNode.get("instagram").get("hashtag").asText();
                }
            }
        }
    }

    public String getFacebookUsername() {
        return facebookUsername;
    }

    public String getTwitterName() {
        return twitterName;
    }

    public JsonNode getSocialInfo() {
        return socialInfo;
    }

    public void setSettings(JsonNode settings) {
        if (settings != null) {
            // The countdown text is kept as given; getCountdownInMillis converts it later.
            if (settings.hasNonNull("countdown")) {
                countdown = settings.get("countdown").asText();
            }
            if (settings.hasNonNull("mobile")) {
                // The Eventbrite ids sit at settings.mobile.Eventbrite.EventIds. Each level is
                // checked with hasNonNull, so a missing or null level leaves eventbriteEventIds
                // unchanged.
                if (settings.get("mobile").hasNonNull("Eventbrite")) {
                    if (settings.get("mobile").get("Eventbrite").hasNonNull("EventIds")) {
                        // Stored as a single text value produced by asText.
                        eventbriteEventIds = settings.get("mobile").get("Eventbrite").get("EventIds").asText();
                    }
                }
            }
        }

    }

    public JsonNode getSettings() {
        return settings;
    }

    public void setCountdown(String countdown) {
        this.countdown = countdown;
    }

    public String getEventbriteEventIds() {
        return eventbriteEventIds;
    }

    public String getCountdown() {
        return countdown;
    }

    public long getCountdownInMillis() {
        // Returns -1 when no countdown is set or it is empty, for example after settings arrived
        // without a countdown key. Otherwise the text goes through EventDao.getTimeInMillis.
        return (countdown == null || countdown.isEmpty()) ? -1 : EventDao.getTimeInMillis(getCountdown());
    }

    public void setEmbedded(JsonNode embeddedNode) {
        // Follows the same pattern as Event.setEmbedded: a null node is stored, then the
        // NullPointerException from hasNonNull is caught and printed.
        embedded = embeddedNode;
        try {
            if (embeddedNode.hasNonNull("address")) {
                // The address subnode is turned back into JSON text and parsed on its own into an
                // Address; if parsing fails, the previous address stays.
                address = JsonUtils.parseJson(embeddedNode.get("address").toString(), Address.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public JsonNode getEmbedded() {
        return embedded;
    }

    public Address getAddress() {
        return address;
    }

    @Override
    public GarravikModel doesExists() {
        // Always null; no existing row is looked up.
        return null;
    }

    @Override
    public String getLogTag() {
        return null;
    }
}
