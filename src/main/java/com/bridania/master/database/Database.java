/*
 * Wraps one SQLite file and manages its lifecycle from the constructor. The constructor opens an
 * existing file or creates a new one, running the subclass's onCreate and storing the version in
 * one transaction. It also runs onUpgrade when getVersion exceeds the stored version. After that,
 * the other methods forward to the single SQLiteDatabase handle. Writes and the drop methods are
 * synchronized on the instance; reads and execSQL are not.
 */
package com.bridania.master.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import java.io.File;

public abstract class Database {
    private static final String TAG = Database.class.getSimpleName();

    private Context mContext;
    private String mDatabaseName;
    private SQLiteDatabase mDatabase;

    public Database(Context context, String dbName) {
        initialize(context, dbName);
    }

    private synchronized void initialize(Context ctx, String dbName) {
        mContext = ctx.getApplicationContext();
        mDatabaseName = dbName;

        File dbFile = mContext.getDatabasePath(mDatabaseName);

        // An existing file never runs onCreate unless its stored version is still 0.
        if (dbFile.exists()) {
            Log.d(TAG, "Database file exists already.\n(" + dbFile.getAbsolutePath() + ")");
            openDatabase(dbFile.getAbsolutePath());
            // 0 is SQLite's default user_version, and openOrCreateDatabase only replaces it in the
            // same transaction as onCreate.
            if (mDatabase.getVersion() == 0) {
                // Creation never completed, so run it again.
                mDatabase.close();
                openOrCreateDatabase(mDatabaseName);
                return;
            }
            // needUpgrade is true only when the target exceeds the stored version, so equal or
            // higher stored versions skip onUpgrade entirely.
            int version = getVersion();
            if (mDatabase.needUpgrade(version)) { // triggers db upgrades
                Log.d(TAG, "Upgrading database from " + mDatabase.getVersion() + " to " + version);
                int updatedVersion = onUpgrade(mDatabase.getVersion(), version);
                // Math.min stops a subclass from storing a version past the target. Returning
                // oldVersion keeps the old number: stored 1, target 2, result 1 leaves the file at
                // 1, so the upgrade runs again on the next open.
                mDatabase.setVersion(Math.min(version, updatedVersion));
            }
        } else {
            Log.d(TAG, "Database did not exist already.\n(" + dbFile.getAbsolutePath() + ")");
            openOrCreateDatabase(mDatabaseName);
        }
    }

    private void openDatabase(String path) {
        mDatabase = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
    }

    private void openOrCreateDatabase(String dbName) {
        mDatabase = mContext.openOrCreateDatabase(dbName, SQLiteDatabase.OPEN_READWRITE, null);
        // The version is written in the same transaction as the tables are created.
        mDatabase.beginTransaction();
        try {
            onCreate();
            mDatabase.setVersion(getVersion());
            mDatabase.setTransactionSuccessful();
        } catch (SQLiteException e) {
            mDatabase.endTransaction();
            this.dropDatabase();
            throw e;
        }
        // On success this commits the tables and the version together.
        mDatabase.endTransaction();
    }

    protected abstract int onUpgrade(int oldVersion, int newVersion);

    protected abstract void onCreate();

    public abstract int getVersion();

    /**
     * Not synchronized, unlike the write helpers; onCreate and onUpgrade use it during
     * construction.
     */
    public void execSQL(String sql) {
        mDatabase.execSQL(sql);
    }

    public synchronized int delete(String table, String whereClause) {
        return mDatabase.delete(table, whereClause, null);
    }

    public synchronized int delete(String table, String whereClause, String[] whereArgs) {
        return mDatabase.delete(table, whereClause, whereArgs);
    }

    public synchronized long insert(String table, ContentValues values) {
        return mDatabase.insert(table, null, values);
    }

    /**
     * The caller owns the returned Cursor and must close it.
     */
    public Cursor rawQuery(String sql) {
        return mDatabase.rawQuery(sql, null);
    }

    public Cursor rawQuery(String sql, String[] bindargs) {
        return mDatabase.rawQuery(sql, bindargs);
    }

    /**
     * A null limit leaves the query unbounded.
     */
    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy) {
        return query(table, columns, selection, selectionArgs, groupBy, having, orderBy, null);
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs, String groupBy, String having, String orderBy, String limit) {
        return mDatabase.query(table, columns, selection, selectionArgs, groupBy, having, orderBy, limit);
    }

    public synchronized int update(String table, ContentValues values, String whereClause) {
        return mDatabase.update(table, values, whereClause, null);
    }

    public synchronized int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return mDatabase.update(table, values, whereClause, whereArgs);
    }

    /**
     * The handle stays closed afterwards, so the other methods cannot be used until
     * openOrCreateDatabase assigns a new one. Returns false if the file could not be deleted.
     */
    public synchronized boolean dropDatabase() {
        if (mDatabase.isOpen()) {
            mDatabase.close();
        }
        File dbFile = new File(mDatabase.getPath());
        return dbFile.delete();
    }

    /**
     * Recreates only when the delete succeeded; on false, mDatabase remains the closed handle.
     * True means the new file has run onCreate and stores getVersion().
     */
    public synchronized boolean dropAndCreateDatabase() {
        boolean dropped = false;

        if(dropDatabase()) {
            openOrCreateDatabase(mDatabaseName);
            dropped = true;
        }

        return dropped;
    }
}
