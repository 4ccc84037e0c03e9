/*
 * Stores friends in the TimelineFriends table and rebuilds TimelineFbFriend models from it. The
 * public loader names the id column "id" and builds its CREATE statement from getTableName and
 * getIdColumnName, which keeps the table and key in step. It registers JSON parsers for id and
 * name when constructed. Its loadModel copies both columns from the cursor's current row.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class TimelineFbFriend extends Model {
    
    /** The Constant LOADER. */
    public static final TimelineLoader LOADER = new TimelineLoader();
    
    //Fields
    public long mId;
    public String mName;        

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.TIMELINE_FB_FRIEND;
    }

    public static class TimelineLoader extends ModelLoader {
        
        /**
         * This constructor calls the overridable getIdColumnName before the object is fully built.
         * That works only because the method returns a constant and reads no fields.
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
            return ModelType.TIMELINE_FB_FRIEND;
        }

        @Override
        public String getTableName() {
            return "TimelineFriends";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            TimelineFbFriend model = new TimelineFbFriend();
            // This read uses the same getIdColumnName as the schema, so renaming the key column
            // changes both together.
            model.mId = readLong(cursor, getIdColumnName());
            model.mName = readString(cursor, "name");
            return model;
        }
    }
}
