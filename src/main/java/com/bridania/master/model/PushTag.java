/*
 * Defines the PushTag model, a push tag with a registration flag, stored in the UrbanAirshipTag
 * table. Its loader supplies that table's schema, id column and subpackage name, and reads one
 * cursor row into a PushTag.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class PushTag extends Model {

    public static final ModelLoader LOADER = new UrbanAirshipTagModelLoader();
    private long mTagId;
    private String mName;
    private boolean mIsRegistered;
    /**
     * Starts false and is not set by the loader, so every loaded tag begins untoggled.
     */
    private boolean mRegisteredToggled = false;

    /**
     * Getters
     */
    @Override
    public long getId() {
        return mTagId;
    }


    @Override
    public ModelType getModelType() {
        return ModelType.URBAN_AIRSHIP_TAG;
    }

    private static class UrbanAirshipTagModelLoader extends ModelLoader {
        /**
         * Registers no parser helpers, unlike the News loader.
         */
        protected UrbanAirshipTagModelLoader() {
            super();
        }

        @Override
        public String getIdColumnName() {
            return "TagId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.URBAN_AIRSHIP_TAG;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("UrbanAirshipTag");
        }

        @Override
        public String getSqlCreateString() {

            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append("UrbanAirshipTag");
            sb.append("(");
            sb.append("TagId INTEGER PRIMARY KEY,");
            sb.append("Name TEXT,");
            sb.append("IsRegistered INTEGER");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public String getTableName() {
            return "UrbanAirshipTag";
        }

        /**
         * IsRegistered is stored as INTEGER and read back through readBoolean. Columns are looked
         * up by the same names used in the schema.
         */
        @Override
        public Model loadModel(Cursor c) {
            PushTag model = new PushTag();
            model.mTagId =          readLong(c, "TagId");
            model.mName =           readString(c, "Name");
            model.mIsRegistered =   readBoolean(c, "IsRegistered");
            return model;
        }
    }
}
