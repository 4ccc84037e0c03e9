/*
 * Models a time window tied to a reaction, bounded by start and end times and carrying a display
 * limit, and stores it in the timeWindows table. Windows arrive through fromJson with their
 * reaction id supplied by the caller, are written via getAllDeviceContentValues, and are read back
 * by getFilteredTimeWindows, which returns only windows open at a given moment. displayCount is
 * kept only on the device side: fromJson never sets it and the JSON column values leave it out.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TimeWindow extends ProximityBaseModel {

    private static final String TAG = TimeWindow.class.getSimpleName();

    public long id;
    public long reactionId;
    public long startTime;
    public long endTime;
    public int displayCount;
    public int maxDisplays;
    public boolean isRemoved;

    @SuppressWarnings("WeakerAccess")
    public static int timeWindowObjectCount = 0;

    public static void incrementObjectCountAndPrint() {
        timeWindowObjectCount++;

        printLogs();
    }

    public static void printLogs() {
        Log.d("Proximity", "Created new TimeWindow object. Total count = " + timeWindowObjectCount);
    }

    public TimeWindow() {
        super();
        incrementObjectCountAndPrint();
    }

    /**
     * Fills the given window in place and returns it, or returns null when json is null. startTime
     * and endTime default to -1 and Long.MAX_VALUE, the widest bounds for the strict comparisons
     * in getFilteredTimeWindows.
     */
    public static TimeWindow fromJson(TimeWindow timeWindow, JSONObject json, long reactionId) {
        if (json == null) {
            return null;
        } else {
            timeWindow.id = json.optLong("id", -1);
            timeWindow.reactionId = reactionId;
            timeWindow.startTime = optTimestampInSecStoreInMillis(json, "startTime", -1L);
            timeWindow.endTime = optTimestampInSecStoreInMillis(json, "endTime", Long.MAX_VALUE);
            timeWindow.maxDisplays = json.optInt("maxDisplays");
            timeWindow.isRemoved = json.optBoolean("isRemoved", false);
            return timeWindow;
        }
    }

    /**
     * Rebuilds a window from the current cursor row, with the count column filling displayCount;
     * the caller owns and positions the cursor.
     */
    private static TimeWindow fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            TimeWindow timeWindow = new TimeWindow();

            timeWindow.id = cursor.getLong(cursor.getColumnIndex("id"));
            timeWindow.reactionId = cursor.getLong(cursor.getColumnIndex("reactionId"));
            timeWindow.startTime = cursor.getLong(cursor.getColumnIndex("startTime"));
            timeWindow.endTime = cursor.getLong(cursor.getColumnIndex("endTime"));
            timeWindow.displayCount = cursor.getInt(cursor.getColumnIndex("count"));
            timeWindow.maxDisplays = cursor.getInt(cursor.getColumnIndex("maxDisplays"));
            return timeWindow;
        }
    }

    @Override
    protected String getTableName() {
        return "timeWindows";
    }

    @Override
    protected String getIdKey() {
        return "id";
    }

    /**
     * No report is produced for time windows; callers get null.
     */
    @Override
    public JSONObject createReport(Location location) {
        return null;
    }

    @Override
    protected ContentValues getAllDeviceContentValues() {
        ContentValues vals = new ContentValues();

        vals.put("id", id);
        vals.put("reactionId", reactionId);
        vals.put("startTime", startTime);
        vals.put("endTime", endTime);
        vals.put("count", displayCount);
        vals.put("maxDisplays", maxDisplays);
        vals.put("isRemoved", isRemoved);

        return vals;
    }

    /**
     * Same as getAllDeviceContentValues without count, so the display tally is left out of
     * JSON-sourced writes.
     */
    @Override
    protected ContentValues getJSONContentValues() {
        ContentValues vals = getAllDeviceContentValues();
        vals.remove("count");
        return vals;
    }

    public static String getSqlCreateString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("timeWindows");
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("reactionId INTEGER,");
        sb.append("startTime INTEGER,");
        sb.append("endTime INTEGER,");
        sb.append("count INTEGER,");
        sb.append("maxDisplays INTEGER");
        sb.append(")");

        return sb.toString();
    }

    /**
     * Returns windows of this reaction that are strictly open at now: with start 100 and end 200,
     * now 150 matches but 100 and 200 do not. An SQLiteException ends the read early with what was
     * collected, and the cursor is always closed.
     */
    public static List<TimeWindow> getFilteredTimeWindows(long reactionId, long now) {
        Database db = DatabaseFactory.getProximityDatabase();

        final String query =
                "SELECT * FROM timeWindows " +
                        "WHERE reactionId=" + reactionId +
                        " AND startTime<" + now +
                        " AND endTime>" + now;

        Cursor c = db.rawQuery(query);
        List<TimeWindow> timeWindows = new ArrayList<>();
        try {
            if (c.moveToFirst()) {
                do {
                    timeWindows.add(TimeWindow.fromCursor(c));
                } while (c.moveToNext());
            }

        } catch (SQLiteException ignore) {

        } finally {
            c.close();
        }
        return timeWindows;
    }

}
