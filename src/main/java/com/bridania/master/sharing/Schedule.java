/*
 * Represents the list of event ids a Facebook user shares and converts it between a Parse
 * "Schedule" record, an Android Parcel and the app's object. Parcels carry the ids as one
 * comma-separated string, built by eventsToString and parsed by eventsFromString. Both directions
 * must agree on that format and on the field order: object id, events, Facebook id. Equality
 * matches on object id or Facebook id.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.preferences.PreferencesFactory;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.List;

public class Schedule implements Parcelable {

    public String objectId;
    public String facebook_id;
    /**
     * Left as whatever getList returns when read from a record, which is null if the field is
     * absent. After a parcel round trip it is always a list, possibly empty.
     */
    public List<Integer> event_ids;

    public Schedule() {

    }

    /**
     * Reads in the same order writeToParcel writes: object id, joined event string, Facebook id.
     */
    public Schedule(Parcel in) {
        objectId = in.readString();
        event_ids = eventsFromString(in.readString());
        facebook_id = in.readString();
    }

    public static final Parcelable.Creator<Schedule> CREATOR
            = new Parcelable.Creator<Schedule>() {
        public Schedule createFromParcel(Parcel in) {
            return new Schedule(in);
        }

        public Schedule[] newArray(int size) {
            return new Schedule[size];
        }
    };

    /**
     * Joins the Graph base URL from preferences with the user id and the requested size. For
     * example, width 100 and height 50 give the base, then the id, then
     * "/picture?width=100&height=50".
     */
    public String getProfileImageUrl(int width, int height) {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookGraphUrl() + facebook_id + "/picture" + "?width=" + width + "&height=" + height;
    }

    /**
     * Converts each record in input order into a list presized to the input length.
     */
    public static List<Schedule> toFriendSchedules(List<ParseObject> parseObjects) {
        List<Schedule> scheduleList = new ArrayList<>(parseObjects.size());

        for (ParseObject parseObject : parseObjects) {
            Schedule schedule = toSchedule(parseObject);
            if (schedule != null) {
                scheduleList.add(schedule);
            }
        }

        return scheduleList;
    }

    /**
     * Keeping the object id means a later toParseObject on this schedule updates the same record.
     */
    public static Schedule toSchedule(ParseObject parseObject) {
        Schedule schedule = new Schedule();
        schedule.objectId = parseObject.getObjectId();
        schedule.event_ids = parseObject.getList("event_ids");
        schedule.facebook_id = parseObject.getString("facebook_id");
        return schedule;
    }

    /**
     * A non-empty object id makes the save update that record, while an empty one makes it insert
     * a new record. device_id is the string form of the app device type.
     */
    public static ParseObject toParseObject(Schedule schedule) {
        ParseObject parseObject = new ParseObject("Schedule");
        if (!TextUtils.isEmpty(schedule.objectId)) {
            parseObject.setObjectId(schedule.objectId);
        }
        parseObject.put("facebook_id", schedule.facebook_id);
        parseObject.put("event_ids", schedule.event_ids);
        parseObject.put("device_id", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));
        return parseObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(eventsToString());
        dest.writeString(facebook_id);
    }

    /**
     * Joins ids with commas and no trailing comma. For example, [3, 17, 42] becomes "3,17,42", and
     * a null or empty list becomes "".
     */
    private String eventsToString() {
        StringBuilder eventStringBuilder = new StringBuilder();
        if (event_ids != null && event_ids.size() > 0) {
            for (int i = 0; i < event_ids.size(); i++) {
                eventStringBuilder.append(event_ids.get(i));
                if (i + 1 < event_ids.size()) {
                    eventStringBuilder.append(',');
                }
            }
        }
        return eventStringBuilder.toString();
    }

    /**
     * Reverses eventsToString: "3,17,42" gives [3, 17, 42], and null or "" gives an empty list.
     * Each piece must be a plain integer, because Integer.valueOf throws NumberFormatException
     * otherwise.
     */
    private List<Integer> eventsFromString(String events) {
        List<Integer> eventIds = new ArrayList<>();
        if(!(events == null || "".equalsIgnoreCase(events))) {
            String[] eventsArray = events.split(",");
            for (String event : eventsArray) {
                eventIds.add(Integer.valueOf(event));
            }
        }
        return eventIds;
    }

    /**
     * Equal when the other's object id is non-null and matches ignoring case, or when the Facebook
     * ids match ignoring case. Otherwise it falls back to Object identity.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof Schedule) {
            Schedule compare = (Schedule) o;
            if ((compare.objectId != null && compare.objectId.equalsIgnoreCase(objectId)) || compare.facebook_id.equalsIgnoreCase(facebook_id)) {
                return true;
            }
        }
        return super.equals(o);
    }

}
