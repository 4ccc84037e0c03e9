/*
 * Defines the News model and its loader. The loader supplies the News table schema, the JSON
 * parser helpers keyed by field name, and the mapping from a cursor row to a News instance.
 * MasterModelLoader registers LOADER under type NEWS and subpackage "News".
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class News extends Model {

    private long mId;
    private String mTitle;
    private String mText;
    private long mDate;
    private long mCreatedDate;
    private long mFeedId;

    /**
     * Single shared loader; News instances are built only through it, since the constructor is
     * private.
     */
    public static final ModelLoader LOADER = new NewsLoader();

    /**
     * Static construction only
     */
    private News() { };

    /**
     * Getters
     */
    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.NEWS;
    }

    private static class NewsLoader extends ModelLoader {
        private NewsLoader() {
            super();

            // Each JSON key is registered with a parser of the matching value type. Each key is
            // also the column name used in the schema and in loadModel, so the three lists must
            // stay in step when a field is added.
            putParserHelper("NewsId",       new JsonLongParser("NewsId"));
            putParserHelper("NewsTitle",    new JsonStringParser("NewsTitle"));
            putParserHelper("NewsText",     new JsonStringParser("NewsText"));
            putParserHelper("AddDate",      new JsonLongParser("AddDate"));
            putParserHelper("CreatedDate",  new JsonLongParser("CreatedDate"));
            putParserHelper("FeedId",       new JsonLongParser("FeedId"));
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS News" +
                    "(NewsId INTEGER PRIMARY KEY," +
                    "NewsTitle TEXT," +
                    "NewsText TEXT," +
                    "AddDate INTEGER," +
                    "CreatedDate INTEGER," +
                    "FeedId INTEGER)";
        }

        @Override
        public String getIdColumnName() {
            return "NewsId";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.NEWS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("News");
        }

        @Override
        public String getTableName() {
            return "News";
        }

        @Override
        public Model loadModel(Cursor c) {
            final News model = new News();
            model.mId =             readLong(c, "NewsId");
            model.mTitle =          readString(c, "NewsTitle");
            model.mText =           readString(c, "NewsText");
            // The AddDate column feeds mDate; CreatedDate is kept as a separate timestamp.
            model.mDate =           readLong(c, "AddDate");
            model.mCreatedDate =    readLong(c, "CreatedDate");
            model.mFeedId =         readLong(c, "FeedId");
            return model;
        }
    }
}
