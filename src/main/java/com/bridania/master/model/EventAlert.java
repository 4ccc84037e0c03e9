/*
 * Holds an alert setting for one event: the event id, the lead time before start as separate hours
 * and minutes, and whether the alert is on. Values are fixed at construction, since there are no
 * setters.
 */
package com.bridania.master.model;

public class EventAlert {
    private long eventId;
    private int hoursUntilStart;
    private int minUntilStart;
    private boolean isSet;

    public EventAlert(long eventId, int hoursUntilStart, int minUntilStart, boolean isSet){
        this.eventId = eventId;
        this.hoursUntilStart = hoursUntilStart;
        this.minUntilStart = minUntilStart;
        this.isSet = isSet;
    }

    public long getEventId(){
        return eventId;
    }
    public boolean isAlertSet(){
        return isSet;
    }

    public int getHoursUntilStart() {
        return hoursUntilStart;
    }

    public int getMinUntilStart(){
        return minUntilStart;
    }
}
