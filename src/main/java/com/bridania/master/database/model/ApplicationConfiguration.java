/*
 * Maps rows of the ApplicationConfiguration SQLite table to model objects and writes them back.
 * The nested loader supplies the schema, the id column and the row-to-object mapping. loadAll and
 * loadForAppId use that mapping to read through the global database from DatabaseFactory, ordered
 * by SortOrder. createIfNotExists inserts an object's fields only when no row with its AppID is
 * found, so a default built by the int constructor never replaces a stored row.
 */
package com.bridania.master.database.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.preferences.PreferencesFactory;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Model for data found in the ApplicationConfiguration table of the database.
 *
 */
public class ApplicationConfiguration extends Model {

    // TODO - why is ApplicationConfiguration.LOADER public?
    private static final String TABLE_NAME = "ApplicationConfiguration";
    /**
     * Shared loader for this table; its query and insert methods work through the global database
     * rather than through any ApplicationConfiguration instance.
     */
    public static final ApplicationConfigurationLoader LOADER = new ApplicationConfigurationLoader();

    /**
     * Each field below mirrors one table column (AppID, Details, DisplayName, IsRemoved, Logo,
     * Package, SortOrder, BackgroundDrawableName) and is filled either by loadModel or by the int
     * constructor.
     */
    private int mAppID;
    private String mDetails;
    private String mDisplayName;
    private boolean mRemoved;
    private String mLogoUrl;
    private String mPackageUrl;
    private long mSortOrder;
    private String mBackgroundDrawableName;

    private static final String TAG = ApplicationConfiguration.class.getSimpleName();
    /**
     * Leaves every field at its Java default; loadModel uses it and then assigns each column
     * itself.
     */
    public ApplicationConfiguration() {
        super();
    }

    /**
     * Builds a default configuration for appId from the global preferences. The package URL is the
     * server host followed by "/api/Fest.svc/packages/" and the id, so id 7 ends in "/packages/7".
     * Text fields start as empty strings rather than null, and the sort order starts at 1.
     */
    public ApplicationConfiguration(int appId) {
        mAppID = appId;
        mLogoUrl = "";
        mDisplayName = PreferencesFactory.getGlobalPreferences().getFestivalName();
        mPackageUrl =  PreferencesFactory.getGlobalPreferences().getServerHost() + "/api/Fest.svc/packages/" + appId;
        mDetails = "";
        mSortOrder = 1L;
        mRemoved = false;
        mBackgroundDrawableName = "";
    }

    @Override
    public long getId() {
        // The int app id is widened to long to satisfy Model.getId.
        return mAppID;
    }

    @Override
    public ModelType getModelType() {
        return Model.ModelType.APPLICATION_CONFIGURATION;
    }

    @Override
    public String toString() {
        // Anything that renders this object as text shows its display name.
        return getDisplayName();
    }

    public int getAppID() {
        return mAppID;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getDetails() {
        return mDetails;
    }

    public long getSortOrder() {
        return mSortOrder;
    }

    /**
     * Returns the BackgroundDrawableName column, not the logo.
     */
    public String getAppListImageName() {
        return mBackgroundDrawableName;
    }

    public static final class ApplicationConfigurationLoader extends ModelLoader {
        protected ApplicationConfigurationLoader() {
            super();
        }

        @Override
        public ModelType getModelType() {
            return Model.ModelType.APPLICATION_CONFIGURATION;
        }

        @Override
        public String getIdColumnName() {
            return "AppID";
        }

        @Override
        public String getTableName() {
            return "ApplicationConfiguration";
        }

        @Override
        public String getSqlCreateString() {
            // Column names here must match the ones read in loadModel and written in
            // createIfNotExists. IF NOT EXISTS makes repeated calls harmless.
            StringBuilder sb = new StringBuilder();

            sb.append("CREATE TABLE IF NOT EXISTS ");
            sb.append(TABLE_NAME);
            sb.append("(");
            sb.append("AppID INTEGER PRIMARY KEY,");
            sb.append("Details TEXT,");
            sb.append("DisplayName TEXT,");
            sb.append("IsRemoved INTEGER,");
            sb.append("Logo TEXT,");
            sb.append("Package TEXT,");
            sb.append("SortOrder INTEGER,");
            sb.append("BackgroundDrawableName TEXT");
            sb.append(")");

            return sb.toString();
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            // The table name is the only supported subpackage.
            return Arrays.asList(new String[] { TABLE_NAME });
        }

        @Override
        public ApplicationConfiguration loadModel(Cursor cursor) {
            // Reads whatever row the cursor is currently on, so the caller must have positioned it
            // first.
            ApplicationConfiguration appConfig = new ApplicationConfiguration();

            appConfig.mAppID = readInt(cursor, "AppID");
            appConfig.mDetails = readString(cursor, "Details");
            appConfig.mDisplayName = readString(cursor, "DisplayName");
            appConfig.mRemoved = readBoolean(cursor, "IsRemoved");
            appConfig.mLogoUrl = readString(cursor, "Logo");
            appConfig.mPackageUrl = readString(cursor, "Package");
            appConfig.mSortOrder = readLong(cursor, "SortOrder");
            appConfig.mBackgroundDrawableName = readString(cursor, "BackgroundDrawableName");

            return appConfig;
        }

        public List<ApplicationConfiguration> loadAll() {
            List<ApplicationConfiguration> appConfigs = new ArrayList<>();
            Database database = DatabaseFactory.getGlobalDatabase();
            // Null columns and a null selection return every column of every row, sorted ascending
            // by SortOrder.
            Cursor cursor = database.query(TABLE_NAME, null, null, null, null, null, "SortOrder");

            try {
                // An empty table yields an empty list. The finally block closes the cursor even if
                // loadModel throws.
                while (cursor.moveToNext()) {
                    ApplicationConfiguration appConfig = loadModel(cursor);
                    appConfigs.add(appConfig);
                }
            } finally {
                cursor.close();
            }

            return appConfigs;
        }

        public ApplicationConfiguration loadForAppId(long appId) {
            Database database = DatabaseFactory.getGlobalDatabase();
            // AppID is the primary key, so at most one row can match; the id is passed as a string
            // selection argument.
            Cursor cursor = database.query(TABLE_NAME, null, "AppID=?", new String[]{Long.toString(appId)}, null, null, "SortOrder");

            try {
                if (cursor.moveToFirst()) {
                    return loadModel(cursor);
                }

                // A missing id raises SQLiteException instead of returning null, and the cursor is
                // still closed by the finally block.
                throw new SQLiteException("App ID does not exist in the ApplicationConfiguration table. AppId:" + appId);
            } finally {
                cursor.close();
            }
        }

        public void createIfNotExists(ApplicationConfiguration appConfig) {
            Database database = DatabaseFactory.getGlobalDatabase();

            Cursor cursor = null;
            try {
                cursor = database.query(TABLE_NAME, null, "AppID=?", new String[] { Long.toString(appConfig.mAppID) }, null, null, null);
            } catch (SQLiteException e) {
                // A failed lookup is only logged; the cursor stays null and the code goes on to
                // attempt the insert.
                Crashlytics.logException(e);
            }

            if (null != cursor) {
                try {
                    // Any existing row with this AppID ends the call without inserting; the
                    // finally block closes the cursor on both paths.
                    if (cursor.getCount() > 0) {
                        return;
                    }
                } finally {
                    cursor.close();
                }
            }

            ContentValues contentVals = new ContentValues();

            contentVals.put("AppID", appConfig.mAppID);
            contentVals.put("Details", appConfig.mDetails);
            contentVals.put("DisplayName", appConfig.mDisplayName);
            // The boolean is stored in the INTEGER IsRemoved column and read back with readBoolean
            // in loadModel.
            contentVals.put("IsRemoved", appConfig.mRemoved);
            contentVals.put("Logo", appConfig.mLogoUrl);
            contentVals.put("Package", appConfig.mPackageUrl);
            contentVals.put("SortOrder", appConfig.mSortOrder);
            contentVals.put("BackgroundDrawableName", appConfig.mBackgroundDrawableName);

            // Inserts into the table named by getTableName, which is the same string as
            // TABLE_NAME.
            database.insert(getTableName(), contentVals);
        }
    }
}
