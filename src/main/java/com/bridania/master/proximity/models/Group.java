/*
 * Models a proximity group: a set of rule ids combined under an AND, OR or sequence mode, plus
 * progress tracked on the device (fired rules, start and finish times and the start location).
 * fromJson reads server JSON and records each rule-to-group link as it goes, while fromCursor
 * reads a stored row back. Both the JSON and the database paths feed ProximityBaseModel's save
 * helpers through the two ContentValues builders. The JSON builder leaves out the device-tracked
 * columns, so a save from server data carries no progress. createReport turns the group into a
 * report with timestamps in seconds, and getGroupsWithRuleId finds a rule's groups through the
 * rule_group table.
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

public class Group extends ProximityBaseModel {

    /**
     * The text of each constant is what getAllDeviceContentValues writes to the mode column, and
     * fromString matches it again on read, so a stored group reads back to the same constant.
     */
    public enum Mode {

        and("AND"),
        or("OR"),
        sequence("SEQ"),
        unknown("NULL");

        private String text;

        Mode(String text) {
            this.text = text;
        }

        /**
         * Matching ignores case, so "seq" and "SEQ" both give sequence; null or unmatched text
         * gives unknown instead of throwing.
         */
        public static Mode fromString(String text) {
            if (text != null) {
                for (Mode m : Mode.values()) {
                    if (text.equalsIgnoreCase(m.text)) {
                        return m;
                    }
                }
            }
            return unknown;
        }

    }

    private static final String TAG = Group.class.getSimpleName();

    /**
     * Running total of Group objects constructed, including those built by fromCursor; nothing
     * here decrements it.
     */
    public static int groupObjectCount = 0;

    public long id;
    public String name;
    public Mode mode;
    /**
     * Milliseconds: fromJson converts from seconds, and fromCursor reads the stored milliseconds
     * unchanged.
     */
    public long interval;
    public List<Long> ruleIds;
    public boolean isRemoved;

    /**
     * Its size is used as the index into ruleIds of the next expected rule in ruleIsNextRule.
     */
    public List<Long> firedRuleIds;
    public long lastReactionTime;
    public long startTime;
    public long finishTime;

    public double startLatitude, startLongitude;
    public float startAccuracy;

    public Group() {
        // -1 marks a time as unset; createReport divides times by 1000 with long division, so an
        // unset time is reported as 0.
        startTime = -1;
        finishTime = -1;

        incrementObjectCountAndPrint();
    }

    public static void incrementObjectCountAndPrint() {
        groupObjectCount++;
        printLogs();
    }

    public static void printLogs() {
        Log.d("Proximity", "Created new GROUP object. Total count = " + groupObjectCount);
    }

    /**
     * Fills the caller's Group in place and returns it, or returns null for a null object without
     * touching g. A missing id gives -1, a missing name gives "Unknown" and a missing mode gives
     * unknown.
     */
    public static Group fromJson(Group g, JSONObject obj) {

        if (obj == null) {
            g = null;
        } else {
            g.id = obj.optLong("id", -1);
            g.name = obj.optString("name", "Unknown");
            g.mode = Mode.fromString(obj.optString("mode"));
            //Intervals are given in seconds and stored in milliseconds
            g.interval = obj.optInt("interval") * 1000;

            // g.id must already be set above, because each kept rule id is passed together with it
            // to RuleGroup.storeRuleGroup.
            List<Long> ruleIds = new ArrayList<>();
            JSONArray jRuleIds = obj.optJSONArray("ruleIds");
            if (jRuleIds != null && jRuleIds.length() > 0) {
                for (int i = 0; i < jRuleIds.length(); i++) {
                    // Entries that are absent or not convertible to a number read as -1 and are
                    // skipped, so they are neither kept nor linked.
                    long ruleId = jRuleIds.optLong(i, -1);
                    if (ruleId != -1) {
                        ruleIds.add(ruleId);
                        RuleGroup.storeRuleGroup(g.id, ruleId);
                    }
                }
            }
            g.ruleIds = ruleIds;
            g.isRemoved = obj.optBoolean("isRemoved", false);
        }


        return g;
    }

    /**
     * Reads the row at the cursor's current position, so the caller must already have moved the
     * cursor there. Empty or null id-list columns read as empty lists, and isRemoved stays false
     * because no column holds it.
     */
    private static Group fromCursor(Cursor c) {
        Group g;

        if (c == null) {
            g = null;
        } else {
            g = new Group();
            g.id = c.getLong(c.getColumnIndex("id"));
            g.name = c.getString(c.getColumnIndex("name"));
            g.mode = Mode.fromString(c.getString(c.getColumnIndex("mode")));
            g.interval = c.getLong(c.getColumnIndex("interval"));

            String fc = c.getString(c.getColumnIndex("ruleIds"));
            g.ruleIds = fromCommaList(fc);

            g.firedRuleIds = fromCommaList(c.getString(c.getColumnIndex("firedRuleIds")));
            g.lastReactionTime = c.getLong(c.getColumnIndex("lastReactionTime"));
            g.startTime = c.getLong(c.getColumnIndex("startTime"));
            g.finishTime = c.getLong(c.getColumnIndex("finishTime"));

            g.startLatitude = c.getDouble(c.getColumnIndex("startGeoLat"));
            g.startLongitude = c.getDouble(c.getColumnIndex("startGeoLon"));
            g.startAccuracy = c.getFloat(c.getColumnIndex("startGeoAcc"));
        }

        return g;
    }

    /**
     * A null location leaves the earlier start coordinates unchanged.
     */
    public void setLocation(Location l) {
        if (l != null) {
            this.startLatitude = l.getLatitude();
            this.startLongitude = l.getLongitude();
            this.startAccuracy = l.getAccuracy();
        }
    }

    @Override
    protected String getTableName() {
        return "groups";
    }

    @Override
    protected String getIdKey() {
        return "id";
    }

    /**
     * Example: a startTime of 1500000 ms and a finishTime of 1620000 ms give timestamps of 1500
     * and 1620 s. If a JSONException occurs, filling stops at that point and the partly built
     * report is still returned.
     */
    @Override
    public JSONObject createReport(Location finishLocation) {
        JSONObject report = new JSONObject();

        try {
            report.put("id", id);
            report.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());

            JSONObject start = new JSONObject();
            JSONObject finish = new JSONObject();
            //Timestamps are reported in seconds
            start.put("timestamp", startTime / 1000);
            finish.put("timestamp", finishTime / 1000);

            if (this.mode == Mode.or) {
                // Both start and finish use the finish location; a null location is reported as 0s
                assignJSONGeoInfo(start, finishLocation);
                assignJSONGeoInfo(finish, finishLocation);
            } else {
                // Other modes report the start location stored by setLocation or read by
                // fromCursor; if neither set it, the fields are still 0.
                assignJSONGeoInfo(start, startLatitude, startLongitude, startAccuracy);
                assignJSONGeoInfo(finish, finishLocation);
            }

            report.put("start", start);
            report.put("finish", finish);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group report, id: " + this.id);
            e.printStackTrace();
        }

        Log.d("Beacon Logs", "Group " + this.name + " Log: " + report.toString());
        return report;
    }

    /**
     * A null location is written as latitude, longitude and accuracy of 0.
     */
    private void assignJSONGeoInfo(JSONObject info, Location locationIn) {
        if (locationIn == null) {
            assignJSONGeoInfo(info, 0, 0, 0);
        } else {
            assignJSONGeoInfo(info, locationIn.getLatitude(), locationIn.getLongitude(), locationIn.getAccuracy());
        }
    }

    private void assignJSONGeoInfo(JSONObject info, double latitudeIn, double longitudeIn, float accuracyIn) {

        try {
            info.put("geoLat", latitudeIn);
            info.put("geoLon", longitudeIn);
            info.put("geoAccuracy", accuracyIn);
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group location report, id: " + this.id);
            e.printStackTrace();
        }

    }

    @Override
    protected ContentValues getAllDeviceContentValues() {
        // Full row for saves made by the device: mode is stored as its text and both id lists as
        // comma-separated strings.
        ContentValues cv = new ContentValues();
        cv.put("id", id);
        cv.put("name", name);
        cv.put("mode", mode.text);
        cv.put("interval", interval);
        cv.put("ruleIds", toCommaList(ruleIds));
        // A null firedRuleIds is stored as SQL null, which fromCursor reads back as an empty list.
        cv.put("firedRuleIds", firedRuleIds == null ? null : toCommaList(firedRuleIds));
        // The groups table has no isRemoved column; createOrUpdate takes it out of these values
        // and uses it to choose between delete, update and insert.
        cv.put("isRemoved", isRemoved);

        cv.put("lastReactionTime", lastReactionTime);
        cv.put("startTime", startTime);
        cv.put("finishTime", finishTime);

        cv.put("startGeoLat", startLatitude);
        cv.put("startGeoLon", startLongitude);
        cv.put("startGeoAcc", startAccuracy);

        return cv;
    }

    @Override
    public ContentValues getJSONContentValues() {
        // Keeps only the fields the server defines, so a save from JSON passes no fired rules,
        // times or start location on to the update.
        ContentValues cv = getAllDeviceContentValues();
        cv.remove("firedRuleIds");
        cv.remove("lastReactionTime");
        cv.remove("startTime");
        cv.remove("finishTime");

        cv.remove("startGeoLat");
        cv.remove("startGeoLon");
        cv.remove("startGeoAcc");
        return cv;
    }

    /**
     * The column names must match the keys of getAllDeviceContentValues, apart from isRemoved, and
     * the names that fromCursor reads.
     */
    public static String getSqlCreateString() {

        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("groups");
        sb.append("(");

        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("mode TEXT,");
        sb.append("interval INTEGER,");
        sb.append("ruleIds TEXT,");  //use commaList to map to a list of items
        sb.append("firedRuleIds TEXT,");//use commaList to map to a list of items
        sb.append("lastReactionTime INTEGER,");

        sb.append("startTime INTEGER,");
        sb.append("finishTime INTEGER,");

        sb.append("startGeoLat DOUBLE,");
        sb.append("startGeoLon DOUBLE,");
        sb.append("startGeoAcc REAL");

        sb.append(")");
        return sb.toString();
    }

    /**
     * A group equals another Group with the same id, a Long holding that id or a String that
     * parses to it. For example, 5L and "5" both equal a group whose id is 5. Any other value, or
     * a string that is not a number, falls back to identity.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof Group) {
            return this.id == ((Group) o).id;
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
     * Example: with ruleIds [4, 7, 9] and one fired rule, the index is 1, so only 7 is next. A
     * null list, or an index past the end once every rule has fired, returns false.
     */
    public boolean ruleIsNextRule(long ruleId) {
        boolean result = false;
        try {
            long nextRuleId = this.ruleIds.get(firedRuleIds.size());
            result = (nextRuleId == ruleId);
        } catch (Exception e) {
            //Fail silently, return false
        }
        return result;
    }


    /**
     * Lookup in two steps: group ids come from rule_group, then each one is loaded from groups
     * with its own query, and ids with no groups row are skipped. Any failure is printed and the
     * groups collected so far are returned; both cursors are closed in finally blocks.
     */
    public static List<Group> getGroupsWithRuleId(long ruleId) {

        List<Group> result = new ArrayList<>();
        Database db = DatabaseFactory.getProximityDatabase();
        Cursor rgCursor = db.rawQuery("SELECT group_id FROM rule_group WHERE rule_id = " + ruleId);

        try {
            if (rgCursor.moveToFirst()) {
                do {
                    int groupIdIdx = rgCursor.getColumnIndex("group_id");
                    long groupId = rgCursor.getLong(groupIdIdx);
                    Cursor groupCursor = db.rawQuery("SELECT * FROM groups WHERE id = " + groupId);

                    try {
                        if (groupCursor.moveToFirst()) {
                            Group g = Group.fromCursor(groupCursor);
                            if (g != null) result.add(g);
                        }
                    } finally {
                        if (groupCursor != null) {
                            groupCursor.close();
                        }
                    }
                } while (rgCursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            rgCursor.close();
        }

        return result;
    }
}
