/*
 * Defines the RoadtripPins table and turns its rows into RoadtripPins models that carry only the
 * row id. The nested loader holds the schema and table name. Its loadModel creates an instance
 * through the private constructor and reads _id from the cursor's current row. Other code reaches
 * the loader through LOADER.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class RoadtripPins extends Model {

    private static final String TAG = RoadtripPins.class.getSimpleName();
    public static final ModelLoader LOADER = new RoadtripPinsLoader();
    private long mId;

    /**
     * Private so that only the nested loader creates instances.
     */
    private RoadtripPins() {}

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.ROADTRIP_PIN;
    }

    private static class RoadtripPinsLoader extends ModelLoader {

        @Override
        public String getIdColumnName() {
            return "_id";
        }

        @Override
        public ModelType getModelType() {
            return null;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("RoadtripPins");
        }

        @Override
        public String getSqlCreateString() {
            // Because _id is an INTEGER PRIMARY KEY, SQLite makes it an alias of the rowid; Lat,
            // Long and AverageRating are declared double, which SQLite stores with REAL affinity.
            return "CREATE TABLE IF NOT EXISTS RoadtripPins( "
                    + "_id integer PRIMARY KEY, "
                    + "PinId integer, "
                    + "PinTypeId integer, "
                    + "Name text, "
                    + "Address1 text, "
                    + "Address2 text, "
                    + "City text, "
                    + "StateAbbr text, "
                    + "Zip text, "
                    + "CreatedDate integer, "
                    + "Lat double, "
                    + "Long double, "
                    + "AverageRating double)";
        }

        @Override
        public String getTableName() {
            return "RoadtripPins";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            RoadtripPins model = new RoadtripPins();

            // Only _id is read from the row, so a query feeding this loader needs that column at
            // least.
            model.mId = readLong(cursor, "_id");

            return model;
        }
    }
}
