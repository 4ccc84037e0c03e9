/*
 * Holds one user's shared map position and converts it between a Parse "Location" record, an
 * Android Parcel and the plain object the app uses. Records fetched from the server pass through
 * toLocationShare or toFriendLocationShares, and local changes go back out through toParseObject.
 * The Parcel constructor and writeToParcel must read and write the same five fields in the same
 * order. The Facebook id links a share to a friend entry and also drives equality.
 */
package com.bridania.master.sharing;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.modelcore.Model;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.model.Pinnable;
import com.parse.ParseGeoPoint;
import com.parse.ParseObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationShare extends Model implements Parcelable, Pinnable {

    /**
     * Server-assigned record id. It is null or empty for a share that has not been saved yet, and
     * then toParseObject builds a record that is inserted rather than updated.
     */
    public String objectId;
    public String facebook_id;
    public double latitude;
    public double longitude;
    /**
     * Set only when built from a Parse object or a parcel. It is written to parcels as epoch
     * milliseconds.
     */
    public Date updatedAt;

    public LocationShare() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them: object id, Facebook id, latitude,
     * longitude, update time.
     */
    public LocationShare(Parcel in) {
        objectId = in.readString();
        facebook_id = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        updatedAt = new Date(in.readLong());
    }

    public static final Parcelable.Creator<LocationShare> CREATOR
            = new Parcelable.Creator<LocationShare>() {
        public LocationShare createFromParcel(Parcel in) {
            return new LocationShare(in);
        }

        public LocationShare[] newArray(int size) {
            return new LocationShare[size];
        }
    };

    /**
     * Scans the friend list from FacebookShareUtil for an entry whose id matches facebook_id,
     * ignoring case. Returns null when no friend matches.
     */
    public FacebookFriend getFacebookFriend() {
        List<FacebookFriend> friendList = FacebookShareUtil.retrieveFacebookFriends();
        for (FacebookFriend friend : friendList) {
            if (facebook_id.equalsIgnoreCase(friend.id)) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Converts each record in input order into a list presized to the input length.
     */
    public static List<LocationShare> toFriendLocationShares(List<ParseObject> parseObjects) {
        List<LocationShare> sharedLocations = new ArrayList<>(parseObjects.size());

        for ( ParseObject parseObject : parseObjects) {
            LocationShare locationShare = toLocationShare(parseObject);
            if (locationShare != null) {
                sharedLocations.add(locationShare);
            }
        }

        return sharedLocations;
    }

    /**
     * Latitude and longitude both come from the record's "location" geo point. Keeping the object
     * id means a later toParseObject on this share updates the same record.
     */
    public static LocationShare toLocationShare(ParseObject parseObject) {
        LocationShare locationShare = new LocationShare();
        locationShare.objectId = parseObject.getObjectId();
        locationShare.facebook_id = parseObject.getString("facebook_id");
        locationShare.latitude = parseObject.getParseGeoPoint("location").getLatitude();
        locationShare.longitude = parseObject.getParseGeoPoint("location").getLongitude();
        locationShare.updatedAt = parseObject.getUpdatedAt();
        return locationShare;
    }

    /**
     * Setting the object id only when one exists makes a later save update that record, while an
     * empty id makes the save insert a new one. The app device type from global preferences is
     * stored in its string form under "device_id". updatedAt is not written.
     */
    public static ParseObject toParseObject(LocationShare locationShare) {
        ParseObject parseObject = new ParseObject("Location");
        if (!TextUtils.isEmpty(locationShare.objectId)) {
            parseObject.setObjectId(locationShare.objectId);
        }
        parseObject.put("facebook_id", locationShare.facebook_id);
        parseObject.put("location", new ParseGeoPoint(locationShare.latitude, locationShare.longitude));
        parseObject.put("device_id", String.valueOf(PreferencesFactory.getGlobalPreferences().getAppDeviceType()));
        return parseObject;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order here must match the Parcel constructor. updatedAt must be non-null because its
     * millisecond time is written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(objectId);
        dest.writeString(facebook_id);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeLong(updatedAt.getTime());
    }

    @Override
    public ModelType getModelType() {
        return ModelType.LOCATION_SHARE;
    }

    @Override
    public PinnableType getPinnableType() {
        return PinnableType.LOCATION_SHARE;
    }

    /**
     * Two shares are equal when the other's object id is non-null and matches this one ignoring
     * case, or when their Facebook ids match ignoring case. So two records for the same Facebook
     * user compare equal even with different object ids. Otherwise the check falls back to Model's
     * equality.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof LocationShare) {
            LocationShare compare = (LocationShare) o;
            if ((compare.objectId != null && compare.objectId.equalsIgnoreCase(objectId)) || compare.facebook_id.equalsIgnoreCase(facebook_id)) {
                return true;
            }
        }
        return super.equals(o);
    }

    @Override
    public long getId() {
        return 0;
    }

}
