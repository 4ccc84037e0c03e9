/*
 * Represents a proximity rule, either a beacon rule carrying a UUID, major and minor or a geofence
 * rule carrying latitude, longitude and radius. It converts the rule between server JSON, rows of
 * the local rules table and report JSON. fromJson fills a caller-supplied instance,
 * getAllDeviceContentValues turns it into a row, and fromCursor rebuilds it on the read paths
 * retrieveAll and getRuleForId. Every construction bumps a shared static counter and logs the
 * total.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.location.Location;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Rule extends ProximityBaseModel {

    private static final String TAG = Rule.class.getSimpleName();
    public enum Mode {

        entry("ENTRY"),
        exit("EXIT"),
        loiter("loiter"),
        unknown("null");
        private String text;

        Mode(String text) {
            this.text = text;
        }

        /**
         * Matches case-insensitively against each constant's text, so "exit" gives exit, while
         * null or unmatched text gives unknown. Because unknown's own text is "null", an unknown
         * mode stored as that text also reads back as unknown.
         */
        public static Mode fromString(String text) {
            if (text != null) {
                for (Mode mode : Mode.values()) {
                    if (text.equalsIgnoreCase(mode.text)) {
                        return mode;
                    }
                }
            }
            return unknown;
        }

    }
    public enum Type {

        beacon("Beacon"),
        geo("Geofence"),
        unknown("null");
        private String text;

        Type(String text) {
            this.text = text;
        }

        /**
         * Parsed the same way as Mode: "geofence" gives geo, and anything unmatched gives unknown.
         */
        public static Type fromString(String text) {
            if (text != null) {
                for (Type type : Type.values()) {
                    if (text.equalsIgnoreCase(type.text)) {
                        return type;
                    }
                }
            }
            return unknown;
        }

    }

    public long id;
    public long timestamp;
    public String name;
    public long placementId;
    public Type type;
    public Mode mode;
    public String uuid;
    public int major;
    public int minor;
    public double radius;
    public double latitude;
    public double longitude;
    /**
     * Holds the scaled value: fromJson multiplies the JSON value by 1000 (30 becomes 30000), and
     * fromCursor reads the column back without rescaling.
     */
    public long interval;
    public boolean isRemoved;

    /**
     * Counts every Rule constructed, including each one fromCursor builds on a read; this class
     * only increments it.
     */
    public static int ruleObjectCount = 0;

    public static void incrementObjectCountAndPrint() {
        ruleObjectCount++;

        printLogs();
    }

    public static void printLogs() {
        Log.d("Proximity", "Created new Rule object. Total count = " + ruleObjectCount);
    }

    public Rule() {
        super();
        incrementObjectCountAndPrint();
    }

    /**
     * Fills the given rule in place and returns it; a null json returns null and leaves the rule
     * untouched. Missing keys give id -1, name "Unknown", isRemoved false, and unknown type and
     * mode. timestamp is not set here.
     */
    public static Rule fromJson(Rule rule, JSONObject json) {
        if (json == null) {
            return null;
        } else {
            rule.id = json.optLong("id", -1);
            rule.name = json.optString("name", "Unknown");
            rule.placementId = json.optLong("placementID");
            rule.type = Rule.Type.fromString(json.optString("type"));
            rule.mode = Rule.Mode.fromString(json.optString("mode"));
            rule.latitude = json.optDouble("latitude");
            rule.longitude = json.optDouble("longitude");
            rule.uuid = json.optString("uuid");
            rule.major = json.optInt("major");
            rule.minor = json.optInt("minor");
            rule.radius = json.optDouble("radius");
            rule.interval = 1000 * json.optLong("loiterInterval");
            rule.isRemoved = json.optBoolean("isRemoved", false);
            return rule;
        }
    }

    /**
     * Builds a new Rule from the cursor's current row; the caller positions and closes the cursor.
     * Columns are found by the names in getSqlCreateString.
     */
    private static Rule fromCursor(Cursor cursor) {
        if (cursor == null) {
            return null;
        } else {
            Rule rule = new Rule();

            rule.id = cursor.getLong(cursor.getColumnIndex("id"));
            rule.name = cursor.getString(cursor.getColumnIndex("name"));
            rule.placementId = cursor.getLong(cursor.getColumnIndex("placementID"));
            rule.type = Rule.Type.fromString(cursor.getString(cursor.getColumnIndex("type")));
            rule.mode = Rule.Mode.fromString(cursor.getString(cursor.getColumnIndex("mode")));
            rule.latitude = cursor.getDouble(cursor.getColumnIndex("latitude"));
            rule.longitude = cursor.getDouble(cursor.getColumnIndex("longitude"));
            rule.uuid = cursor.getString(cursor.getColumnIndex("uuid"));
            rule.major = cursor.getInt(cursor.getColumnIndex("major"));
            rule.minor = cursor.getInt(cursor.getColumnIndex("minor"));
            rule.radius = cursor.getDouble(cursor.getColumnIndex("radius"));
            rule.interval = cursor.getLong(cursor.getColumnIndex("loiterInterval"));
            rule.timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
            return rule;
        }
    }

    @Override
    protected String getTableName() {
        return "rules";
    }

    @Override
    protected String getIdKey() {
        return "id";
    }

    /**
     * The report timestamp is in whole seconds by integer division, so 1500 ms gives 1. A
     * JSONException is logged and the partly filled object is still returned, never null.
     */
    @Override
    public JSONObject createReport(Location location) {
        JSONObject reportJson = new JSONObject();
        try {
            reportJson.put("id", id);
            reportJson.put("deviceId", PreferencesFactory.getGlobalPreferences().getDeviceId());
            reportJson.put("timestamp", timestamp / 1000);
            if (location != null) {
                // Report the user's location
                reportJson.put("geoLat", location.getLatitude());
                reportJson.put("geoLon", location.getLongitude());
                reportJson.put("geoAccuracy", location.getAccuracy());
            } else {
                // Use default if user location is not available
                reportJson.put("geoLat", 0);
                reportJson.put("geoLon", 0);
                reportJson.put("geoAccuracy", 0);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create group report, id: " + id);
            e.printStackTrace();
        }
        return reportJson;
    }

    /**
     * type and mode are written as their enum text so fromString can read them back; both must be
     * non-null or this throws.
     */
    @Override
    protected ContentValues getAllDeviceContentValues() {
        ContentValues vals = new ContentValues();

        vals.put("id", id);
        vals.put("name", name);
        vals.put("placementID", placementId);
        vals.put("type", type.text);
        vals.put("mode", mode.text);
        vals.put("latitude", latitude);
        vals.put("longitude", longitude);
        vals.put("uuid", uuid);
        vals.put("major", major);
        vals.put("minor", minor);
        vals.put("radius", radius);
        vals.put("loiterInterval", interval);
        vals.put("isRemoved", isRemoved);
        vals.put("timestamp", timestamp);

        return vals;
    }

    /**
     * Identical to getAllDeviceContentValues except that timestamp, which fromJson never sets, is
     * left out.
     */
    @Override
    protected ContentValues getJSONContentValues() {
        ContentValues vals = getAllDeviceContentValues();
        vals.remove("timestamp");
        return vals;
    }

    /**
     * IF NOT EXISTS lets this run repeatedly without failing once the table exists.
     */
    public static String getSqlCreateString() {
        final StringBuilder sb = new StringBuilder();

        sb.append("CREATE TABLE IF NOT EXISTS ");
        sb.append("rules");
        sb.append("(");
        sb.append("id INTEGER PRIMARY KEY,");
        sb.append("name TEXT,");
        sb.append("placementID INTEGER,");
        sb.append("type TEXT,");
        sb.append("mode TEXT,");
        sb.append("latitude REAL,");
        sb.append("longitude REAL,");
        sb.append("uuid STRING,");
        sb.append("major INTEGER,");
        sb.append("minor INTEGER,");
        sb.append("radius INTEGER,");
        sb.append("loiterInterval INTEGER,");
        sb.append("timestamp INTEGER");
        sb.append(")");

        return sb.toString();
    }

    /**
     * Keeps only rows that pass isRuleValid, in cursor order; an empty table gives an empty list.
     * An SQLiteException stops the read and returns the rules collected so far, and the cursor is
     * closed either way.
     */
    public static List<Rule> retrieveAll() {
        Database db = DatabaseFactory.getProximityDatabase();

        String query = "SELECT * FROM rules";

        Cursor cursor = db.rawQuery(query);

        List<Rule> rules = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    final Rule rule = fromCursor(cursor);
                    if (isRuleValid(rule)) {
                        rules.add(rule);
                    }
                } while (cursor.moveToNext());
            }
        } catch (SQLiteException ignore) {

        } finally {
            cursor.close();
        }

        return rules;
    }

    /**
     * Beacon rules need a UUID of 32 hex digits once dashes are removed, so the dashed
     * 36-character form passes, and uuid must be non-null. Geofence rules need latitude and
     * longitude both non-zero. Unknown type is always invalid.
     */
    public static boolean isRuleValid(Rule rule) {
        boolean isValid = false;
        if (rule.type == Type.beacon) {
            final String uuid = rule.uuid.replace("-", "");
            if (uuid.length() == 32) {
                isValid = true;
            } else {
                Log.w(TAG, "Rule " + rule.id + " has a uuid with an invalid length");
                Log.d("Beacon Rule", "Rule: " + rule.name + " has a uuid with an invalid length");
                return false;
            }

            if (uuid.matches("[0-9a-fA-F]+")) {
                isValid = true;
            } else {
                Log.w(TAG, "Rule " + rule.id + " has a uuid that contains invalid characters");
                Log.d("Beacon Rule", "Rule: " + rule.name + " has a uuid with invalid characters");
                isValid = false;
            }
        } else if (rule.type == Type.geo) {
            if (rule.latitude != 0 && rule.longitude != 0) {
                isValid = true;
            }
        }
        return isValid;
    }

    /**
     * Equal on id whether o is a Rule, a Long or a numeric String: a rule with id 42 equals 42L
     * and "42". An unparseable String or any other type defers to the superclass.
     */
    @Override
    public boolean equals(Object o) {
        boolean result;
        if (o instanceof Rule) {
            result = this.id == ((Rule)o).id;
        } else if (o instanceof Long){
            result = this.id == ((Long)o);
        } else if (o instanceof String) {
            try {
                result = this.id == Long.valueOf((String)o);
            } catch (Exception e) {
                result = super.equals(o);
            }
        } else {
            result = super.equals(o);
        }

        return result;
    }

    /**
     * Returns the rule with this id, or null if there is none; if several rows match, the last one
     * read wins. Any exception is printed and the result so far is returned, and the cursor is
     * always closed.
     */
    public static Rule getRuleForId(long id) {
        Rule rule = null;
        Database database = DatabaseFactory.getProximityDatabase();
        String query = "SELECT * FROM rules WHERE id = " + id;
        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()) {
                do {
                    rule = Rule.fromCursor(cursor);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            cursor.close();
        }
        return rule;
    }

}
