/*
 * Stores image bytes in a SQLite table keyed by URL, reached through
 * DatabaseFactory.getImageDatabase. The table's DDL is built once from FIELDS. Lookups, existence
 * checks and updates share one WHERE clause and argument list, so they always match the same rows.
 * Decoding and read errors are reported to Crashlytics and show up as a null bitmap.
 */
package com.bridania.master.util;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.crashlytics.android.Crashlytics;

public class Images {
	private static final String[][] FIELDS = {
		{"ImageId", "INTEGER PRIMARY KEY AUTOINCREMENT"},
		{"ImageUrl", "TEXT"},
		{"ImageData", "BLOB"}
	};
    	
	private static final String CREATE_STRING;
	
	static {
		// Built once at class load, producing CREATE TABLE IF NOT EXISTS Images(ImageId INTEGER
		// PRIMARY KEY AUTOINCREMENT,ImageUrl TEXT,ImageData BLOB).
		StringBuilder str = new StringBuilder();
		str.append("CREATE TABLE IF NOT EXISTS ").append("Images").append("(");
		
		for (String[] field : FIELDS) {
			str.append(field[0]).append(" ").append(field[1]).append(",");
		}
		
		//remove last comma
		str.deleteCharAt(str.length()-1);
		str.append(")");

		CREATE_STRING = str.toString();
	}
	
	private Images() {
		//no instantiation allowed
	}
	
	public static String getSqlCreateString() {
    	return CREATE_STRING;
    }
	
	public static Bitmap getImageBitmap(String imageUrl) {
		try {
			byte[] data = getImageData(imageUrl);
			if (data != null) {
				return Utils.decodeArray(data);
			}
		} catch (Exception e) {
			Crashlytics.log("Error " + Images.class.getCanonicalName() + ":" + e.getLocalizedMessage());
		}

		return null;
	}
	
	private static byte[] getImageData(String imageUrl) {
		Database db = getDatabase();
		String sql = "SELECT ImageData FROM Images WHERE " + getWhereClause(imageUrl);
		Cursor cursor = db.rawQuery(sql, getWhereArgs(imageUrl));
		
		try {
			// Only the first matching row is read, and the cursor is closed on every path.
			if (cursor.moveToFirst()) {
				return cursor.getBlob(0);
			}
		} finally {
			cursor.close();
		}
		
		return null;
	}
	
	public static boolean imageExists(String image) {
		Database db = getDatabase();
		String sql = "SELECT ImageId FROM Images WHERE " + getWhereClause(image);
		boolean ret = false;

		Cursor cursor = db.rawQuery(sql, getWhereArgs(image));
		
		try {
			ret = cursor.moveToFirst();
		} catch (Exception e){
			e.printStackTrace();
		}
		finally {
			cursor.close();
		}
		
		return ret;
	}
	
	public static void saveImage(String imageUrl, byte[] data) {
		Database db = getDatabase();
		ContentValues cv = new ContentValues();
		
		cv.put("ImageUrl", imageUrl);
		cv.put("ImageData", data);
		
		// Works as an upsert: a row already stored for the URL is updated in place, otherwise a
		// new row is inserted.
		if (imageExists(imageUrl)) {
			db.update("Images", cv, getWhereClause(imageUrl), getWhereArgs(imageUrl));
		} else {
			db.insert("Images", cv);
		}
	}
	
	/**
	 * For example, a_b%.png becomes a\_b\%.png before quoting, so the underscore and the percent
	 * sign match only themselves.
	 */
	private static String getWhereClause(String imageUrl) {
		// match the key literally: escape LIKE wildcards and quote it as a string literal
		String pattern = imageUrl == null ? "null" : imageUrl
				.replace("\\", "\\\\")
				.replace("%", "\\%")
				.replace("_", "\\_");
		// SQLite LIKE ignores ASCII case by default, so an exact comparison is required as well. A null
		// URL matches the text "null".
		return "ImageUrl LIKE " + DatabaseUtils.sqlEscapeString(pattern) + " ESCAPE '\\' AND ImageUrl = ?";
	}

	/**
	 * Bound to the ? in the WHERE clause; null maps to "null" just as in getWhereClause, so both
	 * halves test the same text.
	 */
	private static String[] getWhereArgs(String imageUrl) {
		return new String[]{imageUrl == null ? "null" : imageUrl};
	}
	
	private static Database getDatabase() {
		return DatabaseFactory.getImageDatabase();
	}
}
