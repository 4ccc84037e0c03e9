/*
 * Base for the proximity models. Each subclass names its table and id column and builds two sets
 * of ContentValues, and the static createOrUpdate helpers turn either set into a delete, update or
 * insert on the proximity database, keyed by id. The class also holds the comma-list conversion
 * for id lists stored in TEXT columns and a reader that converts timestamps from seconds to
 * milliseconds.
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

public abstract class ProximityBaseModel {

    private static final String TAG = ProximityBaseModel.class.getSimpleName();

    /**
     * Example: [3, 5, 8] gives "3,5,8" and an empty list gives ""; the list must not be null.
     */
    protected static String toCommaList(List<Long> vals) {
        StringBuilder l = new StringBuilder();
        for (int i = 0; i < vals.size(); i++) {
            l.append(vals.get(i));
            if ((i + 1) < vals.size()) {
                l.append(',');
            }
        }

        return l.toString();
    }

    /**
     * Inverse of toCommaList: "3,5,8" gives [3, 5, 8], and null or "" gives an empty list; a piece
     * that is not a number throws NumberFormatException.
     */
    protected static List<Long> fromCommaList(String in) {
        List<Long> out = new ArrayList<>();

        if (in != null && !"".equalsIgnoreCase(in)) {
            String[] values = in.split(",");
            for (String s : values) {
                out.add(Long.valueOf(s));
            }
        }
        return out;
    }

    abstract protected String getTableName();

    abstract protected String getIdKey();

    abstract public JSONObject createReport(Location d);

    /**
     * @return only the values that the device stores into the database
     */
    abstract protected ContentValues getAllDeviceContentValues();

    /**
     * @return only the values that are saved from json
     */
    abstract protected ContentValues getJSONContentValues();

    public static void createOrUpdate(ProximityBaseModel m) {
        createOrUpdate(DatabaseFactory.getProximityDatabase(),
                m.getTableName(),
                m.getIdKey(),
                m.getAllDeviceContentValues());
    }

    public static void createOrUpdateFromJSON(ProximityBaseModel m) {
        createOrUpdate(DatabaseFactory.getProximityDatabase(),
                m.getTableName(),
                m.getIdKey(),
                m.getJSONContentValues());
    }

    public static void deleteTable(ProximityBaseModel m) {
        Database proximityDatabase = DatabaseFactory.getProximityDatabase();

        // A null where clause applies no row filter, so every row of the model's table is
        // targeted.
        proximityDatabase.delete(m.getTableName(),null);
    }

    /**
     * Precondition: cv must hold isRemoved, which both models put, and the id key. An existing row
     * is deleted when the model is removed and updated otherwise. With no existing row, a model
     * that is not removed is inserted and a removed one changes nothing.
     */
    protected static void createOrUpdate(Database db,
                                         String tableName,
                                         String idKey,
                                         ContentValues cv) {

        boolean b = cv.getAsBoolean("isRemoved");
        boolean isRemoved = false;
        if (b == false) isRemoved = false;
        else if (b == true) isRemoved = true;
        // isRemoved is only a flag, not a column, so it is taken out before cv is written.
        cv.remove("isRemoved");

        // If the id cannot be read, the error is logged and the lookup goes on with id 0.
        long id = 0;
        try {
            id = cv.getAsLong(idKey);
        } catch(Exception e) {
            Log.e(TAG, tableName + " " + idKey + " caused an error");
            e.printStackTrace();
        }

        String whereClause = idKey + "= ?";
        Cursor cursor = db.rawQuery("SELECT * FROM " + tableName + " WHERE " + whereClause,
                new String[]{String.valueOf(id)});

        boolean hasRows = false;

        try {
            // A query failure counts as no existing row, which leads to an insert unless the model
            // is removed.
            hasRows = cursor.moveToFirst();
        } catch (SQLiteException e) {
        } finally {
            cursor.close();
        }

        if (hasRows) {
            if (isRemoved) {
                db.delete(tableName, whereClause, new String[]{String.valueOf(id)});
            } else {
                db.update(tableName, cv, idKey + "=" + id);
            }
        } else if (!isRemoved) {
            db.insert(tableName, cv);
        }
    }

    /**
     * Example: 1700 becomes 1700000. A missing key returns the fallback unscaled, and so does a
     * stored value that happens to equal the fallback.
     */
    public static long optTimestampInSecStoreInMillis(JSONObject json, String key, long fallback) {
        long timestamp = json.optLong(key, fallback);
        if (timestamp != fallback) timestamp *= 1000;
        return timestamp;
    }
}
