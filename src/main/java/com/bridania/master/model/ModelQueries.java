/*
 * Static SQL helpers over a Database. The id-list queries collect the first column of every row as
 * longs. The single-value lookups return the first column of the first matching row as a string,
 * or null when nothing matches. Every helper closes its cursor before returning.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;

import java.util.ArrayList;
import java.util.List;

public class ModelQueries {

    // cursor utility
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {

        ArrayList<Long> results = new ArrayList<Long>();

        try {
            while (cursor.moveToNext()) {
                results.add(cursor.getLong(0));
            }
        } finally {
            cursor.close();
        }

        return results;
    }

    // default queries
    public static ArrayList<Long> getAllEventTypes(Database db) {
        String query = "SELECT EventTypeId FROM EventTypes";
        Cursor cursor = db.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /// POI ///

    /**
     * Fetch a POI Category
     */
    public static String getPOICategoryNameFromCategoryId(Database db, long categoryId) {
        String selection = "SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?";

        // The id is bound as a string argument rather than concatenated into the SQL. If more than
        // one row matches, the first row's value is returned.
        Cursor c = db.rawQuery(selection, new String[] {String.valueOf(categoryId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getString(0);
        } finally {
            c.close();
        }
    }

    /**
     * Fetch a POI type
     */
    public static String getPOITypeNameFromTypeId(Database db, String typeId) {
        // The type id is a string here and is bound exactly as given.
        String selection = "SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?";

        Cursor c = db.rawQuery(selection, new String[] {typeId});

        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getString(0);
        } finally {
            c.close();
        }
    }


    /**
     * Fetch the ParkingType name corresponding to given ParkingType id
     */
    public static String getParkingDisplayName(Database db, long parkingTypeId) {
        String selection = "SELECT ParkingTypeName FROM ParkingTypes WHERE ParkingTypeId=?";

        Cursor c = db.rawQuery(selection, new String[] {String.valueOf(parkingTypeId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }

            return c.getString(0);

        } finally {
            c.close();
        }
    }

    /**
     * Fetch all POI Pin Id's
     */
    public static List<Long> getAllMapPinItemIds(Database db) {
        String query = "SELECT MapPinItemId FROM MapPinItem";
        Cursor c = db.rawQuery(query);

        return convertCursorToIds(c);
    }

    /**
     * Fetch all Parking Ids
     */
    public static List<Long> getAllParking(Database db) {
        String query = "SELECT ParkingId FROM Parking";
        Cursor c = db.rawQuery(query);
        return convertCursorToIds(c);
    }


    /**
     * Fetch a ticket Url
     */
    public static String getTicketUrl(Database db, long ticketId) {
        // SQL keywords are case-insensitive, so the mixed-case FROM still parses. Returns null
        // when no ticket row has this id.
        String selection = "SELECT TicketUrl fROM Tickets WHERE TicketId=?";

        Cursor c = db.rawQuery(selection, new String[] {String.valueOf(ticketId)});

        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return c.getString(0);

        } finally {
            c.close();
        }
    }
}
