/*
 * Models a proximity reaction: a message of a given type with plain and rich content, an intent
 * string, an interval and the groups it belongs to. fromJson reads server JSON, storing a link for
 * each group id through GroupReaction and saving each of its time windows through TimeWindow,
 * while fromCursor reads a stored row back. The two ContentValues builders feed
 * ProximityBaseModel's save path. createReport builds a timestamped location report, and
 * getReactionsWithGroupId finds a group's reactions through the group_reaction table.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reaction extends ProximityBaseModel {

    /**
     * Each constant's text is stored in the mode column and matched on read ignoring case, so
     * "live message" gives msglive; null or unmatched text gives unknown.
     */
    public enum Type {
        message("Message"),
        msglive("Live Message"),
        unknown("null");

        private String text;

        Type(String text) {
            this.text = text;
        }

        public static Type fromString(String text) {
            if (text != null) {
                for (Type t : Type.values()) {
                    if (text.equalsIgnoreCase(t.text)) {
                        return t;
                    }
                }
            }
            return unknown;
        }
    }

    private static final String TAG = Reaction.class.getSimpleName();

    public static int reactionObjectCount = 0;

    public long id;
    public String name;
    public Type type;
    /**
     * Milliseconds: fromJson multiplies the JSON seconds by 1000, and the database holds that
     * value unchanged.
     */
    public int interval;
    public String plainMessage;
    public String richMessage;
    public String intent;

    public List<Long> groupIds;
    /**
     * Milliseconds and tracked only by the device, so getJSONContentValues leaves it out, and
     * createReport divides it by 1000.
     */
    public long timestamp;
    public boolean isRemoved;

    public Reaction() {
        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        reactionObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        Log.d("Proximity", "Created new Reaction object. Total count = " + reactionObjectCount);
    }

    /**
     * Returns null for a null object; otherwise it fills a new Reaction, passing one scratch
     * TimeWindow that is reused for every time window entry.
     */
    public static Reaction fromJson(JSONObject obj) {
        Reaction r;

        if (obj == null) {
            r = null;
        } else {
            r = new Reaction();
            TimeWindow dummy = new TimeWindow();

            r = Reaction.fromJson(r, dummy, obj);
        }

        return r;
    }

    /**
     * Fills r in place; for a null object it returns null and writes nothing to the database. The
     * type is read from the "mode" key, which matches the column name. A missing id gives -1 and a
     * missing name gives "Unknown".
     */
    public static Reaction fromJson(Reaction r, TimeWindow t, JSONObject obj) {
        if (obj == null) {
            r = null;
        } else {
            r.id = obj.optLong("id", -1);
            r.name = obj.optString("name", "Unknown");
            r.type = Type.fromString(obj.optString("mode"));

            // Example: an interval of 45 gives 45000.
            r.interval = obj.optInt("interval") * 1000;
            r.plainMessage = obj.optString("content");
            r.richMessage = obj.optString("richContent");
            r.intent = obj.optString("intent");

            List<Long> groupIds = new ArrayList<>();
            JSONArray jIds = obj.optJSONArray("groupIds");
            if (jIds != null && jIds.length() > 0) {
                for (int i = 0; i < jIds.length(); i++) {
                    // Absent or non-numeric entries read as -1 and are skipped; r.id is already
                    // set, so each stored link carries this reaction's id.
                    long groupId = jIds.optLong(i, -1);
                    if (groupId != -1) {
                        groupIds.add(groupId);
                        GroupReaction.storeGroupReaction(r.id, groupId);
                    }
                }
            }
            r.groupIds = groupIds;
            r.isRemoved = obj.optBoolean("isRemoved", false);

            JSONArray timeWindows = obj.optJSONArray("timeWindows");
            if (timeWindows != null) {
                for (int i = 0; i < timeWindows.length(); i++) {
                    // Each entry is passed to TimeWindow.fromJson with r.id and the same t, and
                    // the result replaces t; only a non-null result whose id is not -1 is saved.
                    t = TimeWindow.fromJson(t,
                            timeWindows.optJSONObject(i),
                            r.id);
                    if (t != null && t.id != -1) {
                        //Store TimeWindow in the DB, subclass creates the table name
                        TimeWindow.createOrUpdateFromJSON(t);
                    }
                }
            }
        }

        return r;
    }

    /**
     * Reads the row at the cursor's current position. An empty or null groupIds column gives an
     * empty list, and isRemoved stays false because no column holds it.
     */
    private static Reaction fromCursor(Cursor c) {
        Reaction r;

        if (c == null) {
            r = null;
        } else {
            r = new Reaction();

            r.id = c.getLong(c.getColumnIndex("id"));
            r.name = c.getString(c.getColumnIndex("name"));
            r.type = Type.fromString(c.getString(c.getColumnIndex("mode")));
            r.interval = c.getInt(c.getColumnIndex("interval"));
            r.plainMessage = c.getString(c.getColumnIndex("content"));
            r.richMessage = c.getString(c.getColumnIndex("richContent"));
            r.intent = c.getString(c.getColumnIndex("intent"));

            r.groupIds = fromCommaList(c.getString(c.getColumnIndex("groupIds")));
            r.timestamp = c.getLong(c.getColumnIndex("timestamp"));
        }

        return r;
    }

    @Override
    protected String getTableName() {
        return "reactions";
    }

    @Override
    protected String getIdKey() {
        return "id";
    }

    @Override
    public JSONObject createReport(Location d) {
        JSONObject report = new JSONObject();

        try {
            report.put("id", this.id);
            report.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());
            report.put("timestamp", this.timestamp / 1000);
            if (d != null) {
                report.put("geoLat", d.getLatitude());
                report.put("geoLon", d.getLongitude());
                report.put("geoAccuracy", d.getAccuracy());
            } else {
                report.put("geoLat", 0);
                report.put("geoLon", 0);
                report.put("geoAccuracy", 0);
            }

        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group report, id: " + this.id);
            e.printStackTrace();
        }

        return report;
    }

    /**
     * The column names match getAllDeviceContentValues apart from isRemoved, which createOrUpdate
     * strips before writing; the type is stored under mode.
     */
    public static String getSqlCreateString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("reactions");
        sb.append("(");

        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("mode TEXT,");

        sb.append("interval INTEGER,");
        sb.append("content TEXT,");
        sb.append("richContent TEXT,");
        sb.append("intent TEXT,");

        sb.append("groupIds TEXT,");
        sb.append("timestamp INTEGER");

        sb.append(")");
        return sb.toString();
    }

    @Override
    protected ContentValues getAllDeviceContentValues() {
        ContentValues cv = new ContentValues();

        cv.put("id", id);
        cv.put("name", name);
        cv.put("mode", type.text);

        cv.put("interval", interval);
        cv.put("content", plainMessage);
        cv.put("richContent", richMessage);
        cv.put("intent", intent);

        cv.put("groupIds", toCommaList(groupIds));
        cv.put("isRemoved", isRemoved);//needed to delete old reactions from db
        cv.put("timestamp", timestamp);

        return cv;
    }

    @Override
    protected ContentValues getJSONContentValues() {
        ContentValues cv = getAllDeviceContentValues();
        cv.remove("timestamp");
        return cv;
    }

    @Override
    public boolean equals(Object o) {

        if (o instanceof Reaction) {
            return this.id == ((Reaction) o).id;
        } else if (o instanceof Long) {
            return this.id == ((Long) o).longValue();
        } else if (o instanceof String) {
            try {
                return (this.id == Long.valueOf((String) o).longValue());
            } catch (Exception e) {
                //not a number, fall back to the default comparison
            }
        }

        return super.equals(o);
    }

    /**
     * Works like Group.getGroupsWithRuleId: reaction ids come from group_reaction, each one is
     * loaded with its own query, and missing rows are skipped. Any failure is printed and the
     * reactions found so far are returned.
     */
    public static List<Reaction> getReactionsWithGroupId(long groupId) {

        List<Reaction> result = new ArrayList<>();
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor groupReactionCursor = db.rawQuery("SELECT reaction_id FROM group_reaction WHERE group_id = " + groupId);
        try {
            if (groupReactionCursor.moveToFirst()) {
                do {
                    int columnIndex = groupReactionCursor.getColumnIndex("reaction_id");
                    long id = groupReactionCursor.getLong(columnIndex);
                    Cursor reactionCursor = db.rawQuery("SELECT * FROM reactions WHERE id = " + id);

                    try {
                        if (reactionCursor.moveToFirst()) {
                            Reaction reaction = fromCursor(reactionCursor);
                            if (reaction != null) result.add(reaction);
                        }
                    } finally {
                        reactionCursor.close();
                    }
                } while (groupReactionCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            groupReactionCursor.close();
        }
        return result;
    }
}
