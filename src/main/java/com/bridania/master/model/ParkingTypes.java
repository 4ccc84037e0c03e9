/*
 * Defines the ParkingTypes model, with one named, coloured parking category per row. Its loader
 * creates the table and reads rows into instances, and MasterModelLoader registers LOADER for type
 * PARKING_TYPE.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class ParkingTypes extends Model {

    public static final ModelLoader LOADER = new ParkingTypeLoader();

    private long mId;
    private String mName;
    private String mColor;

    /**
     * Static construction only
     */
    private ParkingTypes() {

    }


    @Override
    public ModelType getModelType() {
        return ModelType.PARKING_TYPE;
    }

    @Override
    public long getId() {
        return mId;
    }

    private static class ParkingTypeLoader extends ModelLoader {

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append("ParkingTypes");
            sb.append("(");
            // ParkingTypeId is the key that Parking rows refer to through their own ParkingTypeId
            // column. ParkingTypeName is the column that ModelQueries.getParkingDisplayName
            // selects.
            sb.append("ParkingTypeId INTEGER PRIMARY KEY,");
            sb.append("ParkingTypeName TEXT,");
            sb.append("ParkingTypeColor TEXT");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public String getIdColumnName() {
            return "ParkingTypeId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.PARKING_TYPE;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("ParkingTypes");
        }

        @Override
        public String getTableName() {
            return "ParkingTypes";
        }

        @Override
        public Model loadModel(Cursor c) {
            ParkingTypes model = new ParkingTypes();
            model.mId =     readLong(c, "ParkingTypeId");
            model.mName =   readString(c, "ParkingTypeName");
            // The color is kept as the stored text; no parsing into a color value happens here.
            model.mColor =  readString(c, "ParkingTypeColor");
            return model;
        }
    }
}
