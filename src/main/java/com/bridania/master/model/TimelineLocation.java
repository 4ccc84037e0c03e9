/*
 * Follows the same table-backed pattern as the friend model, but for the TimelineLocations table.
 * The private loader builds its schema from getTableName and getIdColumnName and registers "id"
 * and "name" parsers when constructed. Its loadModel copies those two columns from the cursor's
 * current row into a new TimelineLocation.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class TimelineLocation extends Model {
    
    /** The Constant LOADER. */
    public static final ModelLoader LOADER = new TimelineLoader();
    
    //Fields
    public long mId;
    public String mName;        

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.TIMELINE_LOCATION;
    }

    private static class TimelineLoader extends ModelLoader {
        
        /**
         * getIdColumnName runs here before this object is fully constructed, so it must stay a
         * constant that reads no fields.
         */
        protected TimelineLoader() {
            
            putParserHelper(getIdColumnName(), new JsonLongParser(getIdColumnName()));
            putParserHelper("name", new JsonStringParser("name"));
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    getIdColumnName() + " INTEGER PRIMARY KEY," + 
                    "name TEXT)";
        }

        @Override
        public String getIdColumnName() {
            return "id";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(getTableName());
        }

        @Override
        public ModelType getModelType() {
            return ModelType.TIMELINE_LOCATION;
        }

        @Override
        public String getTableName() {
            return "TimelineLocations";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            TimelineLocation model = new TimelineLocation();
            model.mId = readLong(cursor, getIdColumnName());
            model.mName = readString(cursor, "name");
            return model;
        }
    }
}
