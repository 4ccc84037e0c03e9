/*
 * Maps rows of the RadioHistory table to RadioHistory models, whose song, artist, album and date
 * fields have no setters. The nested loader supplies the table schema and id column, and its
 * loadModel fills a new instance's private fields from the cursor's current row. Other code
 * reaches that loader only through LOADER.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;

public class RadioHistory extends Model {

    public static final ModelLoader LOADER = new RadioHistoryLoader();

    private long mId;

    private String mArtistName;
    private String mSongName;
    private String mAlbumName;
    private int mDate;

    /**
     * Private so that instances come only from the nested loader, which can set the private fields
     * directly.
     */
    private RadioHistory(){};


    @Override
    public long getId() {
        return this.mId;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.RADIO_HISTORY;
    }

    private static class RadioHistoryLoader extends ModelLoader {

        @Override
        public String getSqlCreateString() {
            // AUTOINCREMENT means SQLite never reuses the id of a deleted row; Date is an INTEGER
            // column that is read back as a Java int.
            return "CREATE TABLE IF NOT EXISTS RadioHistory("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "SongName TEXT,"
                    + "ArtistName TEXT,"
                    + "AlbumName TEXT,"
                    + "Date INTEGER)";
        }

        @Override
        public String getIdColumnName() {
            return "_id";
        }

        @Override
        public ModelType getModelType() {
            return ModelType.RADIO_HISTORY;
        }

        @Override
        public String getTableName() {
            return "RadioHistory";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            RadioHistory model = new RadioHistory();

            // Each read looks up its column by name, so the query's projection must include all
            // five columns named here.
            model.mId = readLong(cursor, "_id");
            model.mSongName = readString(cursor, "SongName");
            model.mArtistName = readString(cursor, "ArtistName");
            model.mAlbumName = readString(cursor, "AlbumName");
            model.mDate = readInt(cursor, "Date");

            return model;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(new String[] {
                "RadioHistory"
            });
        }
    }
}
