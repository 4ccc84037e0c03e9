/*
 * Models a location-triggered message and its row in the GeoNotifications table. The nested loader
 * creates the table, reads rows into instances and lists them all. Instances upsert themselves
 * with pushToDB and convert to a Play services Geofence whose request id is the notification id.
 * isValid combines a display-count cap with a start/end time window. Latitude and longitude have
 * no columns; loadModel fills them from test data in test mode and leaves them at 0 otherwise.
 */
package com.bridania.master.geofence;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class GeoNotification extends Model {

    private static final String TAG = GeoNotification.class.getSimpleName();

    /**
     * Shared loader; its table name and column names are used by every database call in this
     * class.
     */
    public static final GeoNotificationModelLoader LOADER = new GeoNotificationModelLoader();

    public long mId;
    /**
     * Radius of the circular region, handed to the Geofence builder in meters.
     */
    public long mRadius;
    public String mMessage;
    public long mStartDate;
    public long mEndDate;
    public int mLinkingTypeId;
    public long mLinkingId;
    public int mMaxDisplayCount;
    public int mDisplayCount;
    /**
     * True registers an entry transition, false an exit transition.
     */
    public boolean mDisplayOnEntry;
    /**
     * Not part of getContentValues or the table schema; set by the constructor or by loadModel.
     */
    public double mLat;
    public double mLon;

    public GeoNotification() {
    }

    public GeoNotification(long id, long radius, String message, long startTime, long endTime, int linkingIdTypeId, long linkingId, int maxDisplayCount, int displayCount, boolean displayOnEntry, double lat, double lon) {
        this.mId = id;
        this.mRadius = radius;
        this.mMessage = message;
        this.mStartDate = startTime;
        this.mEndDate = endTime;
        this.mLinkingTypeId = linkingIdTypeId;
        this.mLinkingId = linkingId;
        this.mMaxDisplayCount = maxDisplayCount;
        this.mDisplayCount = displayCount;
        this.mDisplayOnEntry = displayOnEntry;
        this.mLat = lat;
        this.mLon = lon;
    }

    /**
     * Id-only instance, which is enough for equals since that compares ids alone; unboxing a null
     * id throws NullPointerException.
     */
    public GeoNotification(Long id) {
        mId = id;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * Records one more showing: pushToDB upserts the whole row with the new count, then a targeted
     * update writes DisplayCount again for the row whose GeoNotificationId matches mId.
     */
    public void incrementDisplayCount() {
        Log.e(TAG, "Incrementing GeoNotification: " + mId);
        mDisplayCount++;
        pushToDB();
        // now query geofence and update
        ContentValues cv = new ContentValues();
        cv.put("DisplayCount", mDisplayCount);
        Database appDB = DatabaseFactory.getAppDatabase();
        appDB.update(LOADER.getTableName(), cv, "GeoNotificationId=?", new String[] {String.valueOf(mId)});
    }

    /**
     * Builds a never-expiring circular geofence; the request id is mId as a string, which is what
     * GeofenceManager.removeGeoNotifications matches on. The long radius widens to the builder's
     * float.
     */
    public Geofence toGeofence() {
        return new Geofence.Builder()
                .setRequestId(String.valueOf(mId))
                .setTransitionTypes(getTransitionTypes(mDisplayOnEntry))
                .setCircularRegion(mLat, mLon, mRadius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .build();
    }
    
    private int getTransitionTypes(boolean displayOnEntry) {
        if(displayOnEntry) {
            return Geofence.GEOFENCE_TRANSITION_ENTER;    
        }
        return Geofence.GEOFENCE_TRANSITION_EXIT;
    }

    /**
     * Valid only while under the display cap and inside the time window; for example max 3 with
     * count 2 at a time between start and end is valid, while count 3 is not.
     */
    public boolean isValid() {
        return !hasReachedDisplayLimit() && !hasExpired();
    }

    public boolean hasReachedDisplayLimit() {
        // With a cap of 0 and a count of 0, the limit already counts as reached.
        return mDisplayCount >= mMaxDisplayCount;
    }

    private boolean hasExpired() {
        long curTime = TimeUtils.getCurrentTime();
        // Both bounds are inclusive: with start 100 and end 200, times 100 and 200 are active
        // while 99 and 201 count as expired.
        return mStartDate > curTime || curTime > mEndDate;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

    /**
     * Column values for one row; DisplayOnEntry goes into an INTEGER column, and lat/lon are not
     * written.
     */
    public ContentValues getContentValues() {
        ContentValues cv = new ContentValues();
        cv.put("GeoNotificationId", mId);
        cv.put("Radius", mRadius);
        cv.put("Message", mMessage);
        cv.put("StartDate", mStartDate);
        cv.put("EndDate", mEndDate);
        cv.put("LinkingTypeId", mLinkingTypeId);
        cv.put("LinkingId", mLinkingId);
        cv.put("MaxDisplayCount", mMaxDisplayCount);
        cv.put("DisplayCount", mDisplayCount);
        cv.put("DisplayOnEntry", mDisplayOnEntry);
        return cv;
    }

    /**
     * Insert-or-update keyed by GeoNotificationId: a SELECT checks whether the row exists, then
     * the full column set either updates that row or is inserted as a new one.
     */
    public void pushToDB() {

        final ContentValues cv = getContentValues();

        /** Get GeoNotification ID from object by reading the values in the "cv" object! */
        long id = 0;
        try {
            id = cv.getAsLong("GeoNotificationId");
        } catch (Exception e) {

            Log.e(TAG, "GeoNotifications GeoNotificationId caused an error");
            e.printStackTrace();

        }

        Boolean wasFound = false;
        
        Database appDb = DatabaseFactory.getAppDatabase();
        String where = "GeoNotificationId=?";
        
        Cursor c = appDb.rawQuery("SELECT GeoNotificationId FROM " + LOADER.getTableName() + " WHERE " + where, new String[] {String.valueOf(id)});
        
        if (c.moveToFirst()) {
        	wasFound = true;
        }
        c.close();

        int rowsEffected = 0;
        if (wasFound) {
            rowsEffected = appDb.update(LOADER.getTableName(), cv, where, new String[] {String.valueOf(id)});
        } else {
            // An insert result of -1 counts as zero rows, anything else as one.
            rowsEffected = appDb.insert(LOADER.getTableName(), cv) != -1 ? 1 : 0;
        }

        Log.e(TAG, "Rows effected by update: " + rowsEffected);
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id alone, so a reloaded copy equals the cached one; GeofenceManager
        // relies on this in its contains check.
        if (o instanceof GeoNotification) {
            GeoNotification other = (GeoNotification) o;
            return mId == other.mId;
        }
        return super.equals(o);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("--------------" + super.toString() + "--------------").append("\n");
        sb.append("mId:" + mId).append("\n");
        sb.append("mRadius:" + mRadius).append("\n");
        sb.append("mMessage:" + mMessage).append("\n");
        sb.append("mStartDate:" + mStartDate).append("\n");
        sb.append("mEndDate:" + mEndDate).append("\n");
        sb.append("mLinkingTypeId:" + mLinkingTypeId).append("\n");
        sb.append("mLinkingId:" + mLinkingId).append("\n");
        sb.append("mMaxDisplayCount:" + mMaxDisplayCount).append("\n");
        sb.append("mDisplayCount:" + mDisplayCount).append("\n");
        sb.append("mDisplayOnEntry:" + mDisplayOnEntry).append("\n");
        sb.append("mLat:" + mLat).append("\n");
        sb.append("mLon:" + mLon).append("\n");
        sb.append("--------------" + super.toString() + "--------------");
        return sb.toString();
    }

    /**
     * Describes the GeoNotifications table to the model layer and turns its rows into
     * GeoNotification instances.
     */
    public static class GeoNotificationModelLoader extends ModelLoader {

        protected GeoNotificationModelLoader() {
        }

        @Override
        public String getIdColumnName() {
            return "GeoNotificationId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.GEOFENCE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("GeoNotifications");
        }

        /**
         * Columns match the keys written by getContentValues; IF NOT EXISTS lets this run again
         * without error, as getAllGeoNotification does after a failed query.
         */
        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE IF NOT EXISTS ").append(getTableName());
            sb.append("(");
            sb.append("GeoNotificationId INTEGER PRIMARY KEY,");
            sb.append("Radius INTEGER,");
            sb.append("Message TEXT,");
            sb.append("StartDate INTEGER,");
            sb.append("EndDate INTEGER,");
            sb.append("LinkingTypeId INTEGER,");
            sb.append("LinkingId INTEGER,");
            sb.append("MaxDisplayCount INTEGER,");
            sb.append("DisplayCount INTEGER,");
            sb.append("DisplayOnEntry INTEGER");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public String getTableName() {
            return "GeoNotifications";
        }

        @Override
        public Model loadModel(Cursor c) {
            // Each column is read by name with the base loader's helpers; coordinates come from
            // getLatLng instead of the row.
            GeoNotification model = new GeoNotification();
            model.mId = readLong(c, "GeoNotificationId");
            model.mRadius = readLong(c, "Radius");
            model.mMessage = readString(c, "Message");
            model.mStartDate = readLong(c, "StartDate");
            model.mEndDate = readLong(c, "EndDate");
            model.mLinkingTypeId = readInt(c, "LinkingTypeId");
            model.mLinkingId = readLong(c, "LinkingId");
            model.mMaxDisplayCount = readInt(c, "MaxDisplayCount");
            model.mDisplayCount = readInt(c, "DisplayCount");
            model.mDisplayOnEntry = readBoolean(c, "DisplayOnEntry");

            LatLng latLng = getLatLng(model);
            model.mLat = latLng.latitude;
            model.mLon = latLng.longitude;
            return model;
        }

        /**
         * Returns 0,0 unless GeofenceManager is in test mode, in which case TestData supplies the
         * point for this notification; GeofenceManager.init must have run, since
         * getGeofenceManager throws otherwise.
         */
        private LatLng getLatLng(GeoNotification geoNotification) {
            LatLng latLng = new LatLng(0,0);
            if(GeofenceManager.getGeofenceManager().hasTestDataLoaded() && (latLng.latitude == 0 || latLng.longitude == 0)) {
                latLng = TestData.getLatLngForGeoNotification(geoNotification);
            }
            return latLng;
        }

        /**
         * Reads every row into a list; if the query throws SQLiteException, the table is created
         * and an empty list returned, so the result is never null.
         */
        public List<GeoNotification> getAllGeoNotification () {

            List<GeoNotification> geoNotifications = new ArrayList<>();

            Cursor c;
            try {
                c = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM "+GeoNotification.LOADER.getTableName());
            } catch (SQLiteException e) {
                DatabaseFactory.getAppDatabase().execSQL(GeoNotification.LOADER.getSqlCreateString());
                return geoNotifications;
            }

            if (c.moveToFirst()) {
                do {
                    GeoNotification geoNotification = (GeoNotification) GeoNotification.LOADER.loadModel(c);
                    geoNotifications.add(geoNotification);
                } while (c.moveToNext());
            }
            c.close();

            return geoNotifications;
        }
    }
}
