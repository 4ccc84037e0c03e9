/*
 * Stores a received push message as a Sugar row with its text, optional rich content, receive time
 * and an on-site flag. It does not implement GarravikModel and carries no JSON mapping.
 */
package com.garravik.data.model;

import com.orm.SugarRecord;

public class PushNotification extends SugarRecord<PushNotification> {

    private String message;
    private String richContent;
    private String receivedTime;
    private boolean isOnsiteNotification;

    /**
     * Empty constructor for Sugar row loading.
     */
    public PushNotification() {
    }

    /**
     * Short form for plain messages: the rich content becomes the empty string and the on-site
     * flag false, so ("Hi", t) equals ("Hi", "", t, false).
     */
    public PushNotification(String message, String receivedTime) {
        this(message, "", receivedTime, false);
    }

    public PushNotification(String message, String richContent, String receivedTime, boolean isOnsiteNotification) {
        this.message = message;
        this.richContent = richContent;
        this.receivedTime = receivedTime;
        this.isOnsiteNotification = isOnsiteNotification;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getRichContent() {
        return richContent;
    }

    public void setRichContent(String richContent) {
        this.richContent = richContent;
    }

    public String getMessage() {
        return this.message;
    }

    public String getReceivedTime() {
        return this.receivedTime;
    }

    public void setReceivedTime(String receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setOnsiteNotification(boolean onsiteNotification) {
        this.isOnsiteNotification = onsiteNotification;
    }

    public boolean isOnsiteNotification() {
        return isOnsiteNotification;
    }
}
