/*
 * Keeps each event's alert state and each event type's filter flag in a preferences store named
 * after this class, using the inherited get, put and remove helpers. Every value sits under a key
 * made of a fixed prefix plus the id, so one event's status, hours and minutes use three separate
 * keys.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.model.EventAlert;

public class EventPreferences extends PreferencesManager {

    EventPreferences(Context ctx) {
        super(ctx, EventPreferences.class.getSimpleName());
    }

    public boolean isEventAlertScheduled(long eventId) {
        // Returns false when no status was ever stored for this id.
        return getBoolean(getAlertStatusKey(eventId), false);
    }

    public void setEventAlert(EventAlert alert) {
        // A null alert writes nothing.
        if (alert != null) {
            putBoolean(getAlertStatusKey(alert.getEventId()), alert.isAlertSet());
            setEventAlertHrsUntil(alert.getEventId(), alert.getHoursUntilStart());
            setEventAlertMinUntil(alert.getEventId(), alert.getMinUntilStart());
        }
    }

    public void removeEventAlert(long eventId) {
        // Only the status key is cleared, so the stored hours and minutes stay readable
        // afterwards.
        remove(getAlertStatusKey(eventId));
    }

    public int getEventAlertHrsUntil(long eventId) {
        // Returns -1 when no hours were stored; the minutes getter does the same.
        return getInt(getAlertHrsKey(eventId), -1);
    }

    public void setEventAlertHrsUntil(long eventId, int hrs) {
        putInt(getAlertHrsKey(eventId), hrs);
    }

    public int getEventAlertMinUntil(long eventId) {
        return getInt(getAlertMinKey(eventId), -1);
    }

    public void setEventAlertMinUntil(long eventId, int min) {
        putInt(getAlertMinKey(eventId), min);
    }

    public boolean isFilterOn(long eventTypeId) {
        return getBoolean(getFilterStatusKey(eventTypeId), false);
    }

    public void setFilterStatus(long eventTypeId, boolean isOn) {
        putBoolean(getFilterStatusKey(eventTypeId), isOn);
    }

    private String getAlertStatusKey(long eventId) {
        // For example, event id 42 gives the key "EP_PREF_001_42".
        return "EP_PREF_001_" + eventId;
    }

    private String getAlertHrsKey(long eventId) {
        return "EP_PREF_002_" + eventId;
    }

    private String getAlertMinKey(long eventId) {
        return "EP_PREF_003_" + eventId;
    }

    private String getFilterStatusKey(long eventTypeId) {
        return "EP_PREF_004_" + eventTypeId;
    }
}
