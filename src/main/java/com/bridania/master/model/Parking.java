/*
 * Defines the Parking model for a parking area and its loader. The loader provides the Parking
 * table schema, its id column and its subpackage name, and builds a Parking from one cursor row.
 * MasterModelLoader registers LOADER and uses it for type PARKING. Getters expose name,
 * description, coordinates, general location and type id.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class Parking extends Model {

    private static final String TAG = Parking.class.getSimpleName();
    private long mId;
    private String mName;
    private String mDescription;
    private String mLocationDescripiton;
    private double mLat;
    private double mLon;
    private boolean mIsActive;
    /**
     * Total and currently available space counts, read from NoOfParkingSpaces and
     * AvailableNoOfParkingSpaces.
     */
    private long mSpacesTotal;
    private long mSpacesAvailable;
    private boolean mIsADA;
    private String mStatus;
    /**
     * Id of a row in ParkingTypes; ModelQueries.getParkingDisplayName turns it into a name.
     */
    private long mTypeId;

    /**
     * Shared loader; getModelType on each Parking delegates to it, so both report PARKING.
     */
    public static ModelLoader LOADER = new ParkingModelLoader();

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }


    /**
     * Getters
     */
    public String getName() {
        return mName;
    }

    public String getDescription() {
        return mDescription;
    }

    public double getLat() {
        return mLat;
    }

    public double getLon() {
        return mLon;
    }

    public String getLocation() {
        return mLocationDescripiton;
    }

    public long getTypeId() {
        return mTypeId;
    }

    private static class ParkingModelLoader extends ModelLoader {
        /**
         * No parser helpers are registered here, unlike the News loader.
         */
        protected ParkingModelLoader() {
            super();
        }

        @Override
        public String getIdColumnName() {
            return "ParkingId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Parking");
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append("Parking");
            sb.append("(");
            sb.append("ParkingId INTEGER PRIMARY KEY,");
            sb.append("ParkingName TEXT,");
            sb.append("ParkingDescription TEXT,");
            sb.append("GeneralLocation TEXT,");
            // Lat and Long hold the coordinates as REAL. Column names must match the reads in
            // loadModel, which looks columns up by name.
            sb.append("Lat REAL,");
            sb.append("Long REAL,");
            sb.append("IsActive INTEGER,");
            sb.append("NoOfParkingSpaces INTEGER,");
            sb.append("AvailableNoOfParkingSpaces INTEGER,");
            sb.append("IsADA INTEGER,");
            sb.append("ParkingStatus STRING,");
            sb.append("ParkingTypeId INTEGER");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public String getTableName() {
            return "Parking";
        }

        @Override
        public Model loadModel(Cursor c) {
            final Parking parking = new Parking();
            parking.mId =                   readLong(c, "ParkingId");
            parking.mName =                 readString(c, "ParkingName");
            parking.mDescription =          readString(c, "ParkingDescription");
            parking.mLocationDescripiton =  readString(c, "GeneralLocation");
            parking.mLat =                  readDouble(c, "Lat");
            parking.mLon =                  readDouble(c, "Long");
            // IsActive and IsADA are stored as INTEGER and read back as booleans. GeneralLocation
            // fills mLocationDescripiton, which getLocation returns.
            parking.mIsActive =             readBoolean(c, "IsActive");
            parking.mSpacesTotal =          readLong(c, "NoOfParkingSpaces");
            parking.mSpacesAvailable =      readLong(c, "AvailableNoOfParkingSpaces");
            parking.mIsADA =                readBoolean(c, "IsADA");
            parking.mStatus =               readString(c, "ParkingStatus");
            parking.mTypeId =               readLong(c, "ParkingTypeId");
            return parking;
        }
    }
}
