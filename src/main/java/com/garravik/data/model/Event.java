/*
 * Holds one event from the server as a Sugar row keyed by the server id, and serves it as a
 * discover item of type EVENT. Nested JSON objects are flattened as they arrive: ticketing,
 * social_info, messages and images each feed plain fields, and _embedded is parsed into Place and
 * ScheduleDay objects. Start, end and open times arrive as text. Their millisecond forms are
 * separate fields that are filled only through their setters. Raw JsonNode fields marked @Ignore
 * stay out of the table.
 */
package com.garravik.data.model;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.JsonNode;
import com.garravik.data.utils.JsonUtils;
import com.orm.SugarRecord;
import com.orm.dsl.Ignore;

public class Event extends SugarRecord<Event>
        implements GarravikDiscoverModel, GarravikModel {

    /**
     * Fixed at EVENT for every instance and excluded from JSON, so getModelType never depends on
     * the response.
     */
    @JsonIgnore
    private ModelType modelType = ModelType.EVENT;

    private String name;
    @JsonProperty("description")
    private String eventDescription;
    @JsonProperty("starts_at")
    private String startsAt;
    @JsonProperty("ends_at")
    private String endsAt;
    @JsonProperty("opens_at")
    private String opensAt;
    @JsonProperty("attendings_count")
    private int attendingsCount;
    @JsonProperty("ticket_url")
    private String ticketUrl;
    private String shareUrl;

    /**
     * Filled only by setTicketing from the ticketing object. It is separate from ticketUrl, which
     * maps the top-level "ticket_url" key.
     */
    @JsonIgnore
    private String ticketingUrl;
    @JsonIgnore
    private boolean isPaid;

    @JsonIgnore
    private String ticketStatus;

    @JsonProperty("likes_count")
    private int likesCount;
    @JsonProperty("ratings_count")
    private int ratingsCount;
    @JsonProperty("avg_rating")
    private double averageRating;

    private String message;

    @JsonProperty("_embedded")
    @Ignore
    private JsonNode embedded;

    @Ignore
    private JsonNode images;

    private String originalImage;

    @Ignore
    private JsonNode ticketing;

    @JsonProperty("social_info")
    @Ignore
    private  JsonNode socialInfo;

    private ScheduleDay scheduleDay;
    private Place place;

    /**
     * Excluded from JSON. The three millisecond fields are set only through setStartsAtInMillis
     * and its siblings, and they stay 0 until then.
     */
    @JsonIgnore
    private long startsAtInMillis;
    @JsonIgnore
    private long endsAtInMillis;
    @JsonIgnore
    private long opensAtInMillis;

    private JsonNode messages;
    @JsonIgnore
    private String alert;

    @JsonIgnore
    private long updateCachedTime;

    @JsonProperty("_links")
    private String link;
    /**
     * Maps the top-level "image" key. It is separate from originalImage, which setImages fills
     * from the images object.
     */
    @JsonProperty("image")
    private String imageUrl;
    @JsonProperty("updated_at")
    private String updatedAt;

    public Event() {
    }

    /**
     * Sets the inherited row id, which ModelQueueManager.makeRowForId uses to insert the row
     * before saving.
     */
    public Event(long id) {
        this.id = id;
    }

    public void setEventId(long id) {
        this.id = id;
    }

    public long getEventId() {
        return id;
    }

    @Override
    public ModelType getModelType() {
        return modelType;
    }

    public String getLink() {
        return link;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEventDescription() {
        return eventDescription;
    }

    public void setEventDescription(String eventDescription) {
        this.eventDescription = eventDescription;
    }

    public String getStartsAt() {
        return startsAt;
    }

    public void setStartsAt(String startsAt) {
        this.startsAt = startsAt;
    }

    public String getEndsAt() {
        return endsAt;
    }

    public void setEndsAt(String endsAt) {
        this.endsAt = endsAt;
    }

    public String getOpensAt() {
        return opensAt;
    }

    public void setOpensAt(String opensAt) {
        this.opensAt = opensAt;
    }

    public int getAttendingsCount() {
        return attendingsCount;
    }

    public void setAttendingsCount(int attendingsCount) {
        this.attendingsCount = attendingsCount;
    }

    public void setTicketUrl(String ticketUrl) {
        this.ticketUrl = ticketUrl;
    }

    public String getTicketUrl() {
        return ticketUrl;
    }

    public void setRatingsCount(int ratingsCount) {
        this.ratingsCount = ratingsCount;
    }

    public int getRatingsCount() {
        return ratingsCount;
    }

    public void setAverageRating(double averageRating) {
        this.averageRating = averageRating;
    }

    public double getAverageRating() {
        return averageRating;
    }

    public void setTicketing(JsonNode ticketing) {
        // Each key is applied only if it is present and not JSON null, so a partial ticketing
        // object keeps the earlier values of the other two fields.
        if (ticketing != null) {
            if (ticketing.hasNonNull("paid")) {
                // asBoolean converts the node to a boolean: JSON true or the text "true" gives
                // true, and a value it cannot read gives false.
                isPaid = ticketing.get("paid").asBoolean();
            }
            if (ticketing.hasNonNull("url")) {
                ticketingUrl = ticketing.get("url").asText();
            }
            if (ticketing.hasNonNull("status")) {
                ticketStatus = ticketing.get("status").asText();
            }
        }
    }

    public boolean isPaid() {
        return isPaid;
    }

    public String getTicketingUrl() {
        return ticketingUrl;
    }

    public String getTicketStatus() {
        return ticketStatus;
    }

    public void setSocialInfo(JsonNode socialInfoNode) {
        // Only social_info.share is read; this setter does not store the social_info node itself.
        if (socialInfoNode != null && socialInfoNode.hasNonNull("share")) {
            JsonNode shareNode = socialInfoNode.get("share");
            if (shareNode.hasNonNull("url")) {
                shareUrl = shareNode.get("url").asText();
            }
            if (shareNode.hasNonNull("message")) {
                message = shareNode.get("message").asText();
            }
        }
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessages(JsonNode messagesNode) {
        if (messagesNode != null) {
            // Only the alert text is kept; other keys in the messages object are ignored here.
            if (messagesNode.hasNonNull("alert")) {
                String alertText = messagesNode.get("alert").asText();
                alert = alertText;
            }
        }
    }

    public String getAlert() {
        return alert;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public void setLikesCount(int likesCount) {
        this.likesCount = likesCount;
    }

    public void setOpensAtInMillis(long opensAtInMillis) {
        this.opensAtInMillis = opensAtInMillis;
    }

    public long getOpensAtInMillis() {
        return opensAtInMillis;
    }

    public void setStartsAtInMillis(long startsAtInMillis) {
        this.startsAtInMillis = startsAtInMillis;
    }

    public long getStartsAtInMillis() {
        return startsAtInMillis;
    }

    public void setEndsAtInMillis(long endsAtInMillis) {
        this.endsAtInMillis = endsAtInMillis;
    }

    public long getEndsAtInMillis() {
        return endsAtInMillis;
    }

    public void setUpdateCachedTime(long updateCachedTime) {
        this.updateCachedTime = updateCachedTime;
    }

    public long getUpdateCachedTime() {
        return updateCachedTime;
    }

    public ScheduleDay getScheduleDay() {
        return scheduleDay;
    }

    public void setPlace(Place place) {
        this.place = place;
    }

    public Place getPlace() {
        return place;
    }

    @Override
    public String getOriginalImageUrl() {
        return originalImage;
    }

    public void setEmbedded(JsonNode embeddedRep) {
        // Assigned first, so a null argument stores null. The hasNonNull call then throws a
        // NullPointerException, which the catch below swallows.
        embedded = embeddedRep;
        try {
            if (embeddedRep.hasNonNull("place")) {
                // The subnode is turned back into JSON text and parsed on its own into a Place.
                // Place is parsed before ScheduleDay, so a failure on schedule_day still leaves
                // the new place set.
                place = JsonUtils.parseJson(embeddedRep.get("place").toString(), Place.class);
            }
            if (embeddedRep.hasNonNull("schedule_day")) {
                scheduleDay = JsonUtils.parseJson(embeddedRep.get("schedule_day").toString(), ScheduleDay.class);
            }
        } catch (Exception e) {
            // Any parse failure is printed and dropped. The field that failed keeps its earlier
            // value, and after a place failure schedule_day is not attempted.
            e.printStackTrace();
        }
    }

    public JsonNode getEmbedded() {
        return embedded;
    }

    public void setScheduleDay(ScheduleDay scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public void setLink(JsonNode linksObject) {
        // Throws a NullPointerException when self or href is missing, because Jackson's get
        // returns null for an absent key.
        this.link = linksObject.get("self").get("href").asText();
    }

    @Override
    public String getLogTag() {
        // For an event with id 42, this returns "Event id=42".
        return Event.class.getSimpleName() + " id=" + id;
    }

    @Override
    public GarravikModel doesExists() {
        // Always null; no match against stored rows is made.
        return null;
    }

    public void setImages(JsonNode imagesNode) {
        if (imagesNode != null) {
            // Only the "_original" key is read, unlike Advocate.setImages, which also accepts
            // "original".
            if (imagesNode.hasNonNull("_original")) {
                originalImage = imagesNode.get("_original").asText();
            }
        }
    }
}
