/*
 * Maps rows of TimelinePosts to TimelinePost models. Each model holds a body, an image URL,
 * related artist, lineup and location ids, friends text, creation and push times, and an RFID
 * flag. The public loader builds its schema from getTableName and getIdColumnName, and its
 * loadModel reads every column back. Unlike the other timeline loaders, it registers no JSON
 * parsers.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class TimelinePost extends Model {
    
    /** The Constant LOADER. */
    public static final TimelineLoader LOADER = new TimelineLoader();
    
    //Fields
    public String mBody;
    public String mImageUrl;
    /**
     * The -1 defaults hold only for posts built directly, because loadModel overwrites all three
     * ids with the stored values.
     */
    public long mArtistId = -1;
    public long mLineupId = -1;
    public long mLocationId = -1;
    public long mId;
    public String mFriends;
    /**
     * The schema declares both times as DATETIME, but the model keeps them as the raw strings read
     * from the row.
     */
    public String mCreatedAt;
    public String mPushedAt;
    public boolean mRfidPost; 

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.TIMELINE_POST;
    }

     public static class TimelineLoader extends ModelLoader {
        
        /**
         * No parsers are registered here, so the parser map inherited from ModelLoader stays
         * empty.
         */
        protected TimelineLoader() {
            
        }
        
        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS " + getTableName() + "(" +
                    getIdColumnName() + " INTEGER PRIMARY KEY," + 
                    "body TEXT," +
                    "image_url TEXT," +
                    "location_id INTEGER," + 
                    "artist_id INTEGER," +
                    "lineup_id INTEGER," +
                    "friends TEXT," +
                    "created_on DATETIME," +
                    "pushed_at DATETIME," +
                    "is_rfid_post INTEGER)";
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
            return ModelType.TIMELINE_POST;
        }

        @Override
        public String getTableName() {
            return "TimelinePosts";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            TimelinePost model = new TimelinePost();
            model.mId = readLong(cursor, getIdColumnName());
            model.mBody = readString(cursor, "body");
            model.mImageUrl = readString(cursor, "image_url");
            model.mArtistId = readLong(cursor, "artist_id");
            model.mLineupId = readLong(cursor, "lineup_id");
            model.mLocationId = readLong(cursor, "location_id");
            model.mFriends = readString(cursor, "friends");
            model.mCreatedAt = readString(cursor, "created_on");
            model.mPushedAt = readString(cursor, "pushed_at");
            // readBoolean accepts only 0 or 1 in is_rfid_post; any other integer throws a
            // RuntimeException, and the post fails to load.
            model.mRfidPost = readBoolean(cursor, "is_rfid_post");
            return model;
        }
    }
}
