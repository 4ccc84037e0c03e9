/*
 * Model for a circular geofence notice that can come from JSON through LOADER or from the
 * GeoNotifications SQLite table, and that converts itself into a Play services Geofence. LOADER is
 * one static instance holding the JSON parsers, the table schema and the cursor reader.
 * getModelType delegates to it. Equality among GeoNotifications rests on mId alone. That is what
 * lets a list's contains skip duplicate ids, and mId also becomes the Geofence request id.
 */
package com.bridania.master.proximity.manager.geofence;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.Arrays;
import java.util.Collection;

/**
 * Model representing a entity with latitude/longitude and radius
 * Used to create/set Geofences
 *
 */
public class GeoNotification extends Model {

    private static final String TAG = GeoNotification.class.getSimpleName();

    /**
     * One loader shared by every instance; getModelType reads the model type from it.
     */
    public static final GeoNotificationModelLoader LOADER = new GeoNotificationModelLoader();

    public long mId;
    /**
     * Passed unchanged as the radius of the circular region, which the Geofence API reads in
     * metres.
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
     * Decides the only transition the geofence reports: entry when true, exit when false.
     */
    public boolean mDisplayOnEntry;

    //geo location
    public double mLat;
    public double mLon;

    /**
     * Leaves every field at its Java default; loadModel fills it from a cursor.
     */
    public GeoNotification() {
    }

    /**
     * Stores each argument as given, without checks; GeofenceManager.addRule supplies fixed
     * defaults for the non-location fields.
     */
    public GeoNotification(long id, long radius, String message, long startDate, long endDate, int linkingTypeId, long linkingId, int maxDisplayCount, int displayCount, boolean displayOnEntry, double lat, double lon) {
        mId = id;
        mRadius = radius;
        mMessage = message;
        mStartDate = startDate;
        mEndDate = endDate;
        mLinkingTypeId = linkingTypeId;
        mLinkingId = linkingId;
        mMaxDisplayCount = maxDisplayCount;
        mDisplayCount = displayCount;
        mDisplayOnEntry = displayOnEntry;
        mLat = lat;
        mLon = lon;
    }

    @Override
    public long getId() {
        return mId;
    }

    /**
     * The request id is mId as text, e.g. 7 gives "7", and the geofence is set never to expire.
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
        // Exit is the default, and entry replaces it rather than being combined with it, so a
        // geofence never reports both.
        int transTypes = Geofence.GEOFENCE_TRANSITION_EXIT;
        if(displayOnEntry) {
            transTypes = Geofence.GEOFENCE_TRANSITION_ENTER;
        }
        return transTypes;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

    @Override
    public boolean equals(Object object) {
        // Two GeoNotifications with the same mId are equal whatever their other fields; any other
        // object falls back to Model's equality.
        if(object instanceof GeoNotification) {
            return mId == ((GeoNotification) object).mId;
        } else {
            return super.equals(object);
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        // The model's super.toString framed by dashes opens and closes the dump, with one
        // "name:value" line per field between.
        sb.append("--------------"+super.toString()+"--------------").append("\n");
        sb.append("mId:"+mId).append("\n");
        sb.append("mRadius:"+mRadius).append("\n");
        sb.append("mMessage:"+mMessage).append("\n");
        sb.append("mStartDate:"+mStartDate).append("\n");
        sb.append("mEndDate:"+mEndDate).append("\n");
        sb.append("mLinkingTypeId:"+mLinkingTypeId).append("\n");
        sb.append("mLinkingId:"+mLinkingId).append("\n");
        sb.append("mMaxDisplayCount:"+mMaxDisplayCount).append("\n");
        sb.append("mDisplayCount:"+mDisplayCount).append("\n");
        sb.append("mDisplayOnEntry:"+mDisplayOnEntry).append("\n");
        sb.append("mLat:"+mLat).append("\n");
        sb.append("mLon:"+mLon).append("\n");
        sb.append("--------------"+super.toString()+"--------------");

        return sb.toString();
    }

    /**
     * Maps each JSON key and table column of a GeoNotification to a parser, the schema and a
     * cursor reader.
     */
    public static class GeoNotificationModelLoader extends ModelLoader {

        protected GeoNotificationModelLoader() {
            // Each key is also used as the JSON field name and matches a column in
            // getSqlCreateString.
            putParserHelper("GeoNotificationId", new ModelLoader.JsonLongParser("GeoNotificationId"));
            putParserHelper("Radius", new ModelLoader.JsonLongParser("Radius"));
            putParserHelper("Message", new ModelLoader.JsonStringParser("Message"));
            putParserHelper("StartDate", new ModelLoader.JsonLongParser("StartDate"));
            putParserHelper("EndDate", new ModelLoader.JsonLongParser("EndDate"));
            putParserHelper("LinkingTypeId", new ModelLoader.JsonLongParser("LinkingTypeId"));
            putParserHelper("LinkingId", new ModelLoader.JsonLongParser("LinkingId"));
            putParserHelper("MaxDisplayCount", new ModelLoader.JsonLongParser("MaxDisplayCount"));
            putParserHelper("DisplayCount", new ModelLoader.JsonLongParser("DisplayCount"));
            putParserHelper("DisplayOnEntry", new ModelLoader.JsonBooleanParser("DisplayOnEntry"));
        }

        @Override
        public String getIdColumnName() {
            // Primary key column of the table, which loadModel copies into mId.
            return "GeoNotificationId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.GEOFENCE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // Only the "GeoNotifications" subpackage is handled by this loader.
            return Arrays.asList("GeoNotifications");
        }

        @Override
        public String getSqlCreateString() {
            // Uses IF NOT EXISTS so the statement can be run again on an existing database;
            // DisplayOnEntry is an INTEGER column since SQLite has no boolean type.
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append("GeoNotifications");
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
            // Builds a new model for each row, reading every column by name, with the linking type
            // and both display counts narrowed to int.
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

        private LatLng getLatLng(GeoNotification geoNotification) {
            return new LatLng(0.0, 0.0);
        }
    }

}
