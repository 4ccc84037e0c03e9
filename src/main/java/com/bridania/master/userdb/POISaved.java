/*
 * Tracks per map pin flags in the POISaves table of the user database. The constructor loads
 * IsDirty, IsTried and IsUserMenu for a pin that already has a row, each through its own query, or
 * defaults them to false. toggleUserMenu writes the flags back, updating the existing row or
 * inserting one. isReviewed reads KeyAdd1 from the table on each call rather than from a field.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class POISaved extends PersonalDataModel {
	
	public static POISavedSqlCreator CREATOR = new POISavedSqlCreator();

    private long mMapPinId;
    private boolean mIsDirty;
    private boolean mIsTried;
    private boolean mIsUserMenu;
    private Database pDb;

    public POISaved(long mapPinId) {
        pDb = DatabaseFactory.getUserDatabase();
        mMapPinId = mapPinId;
        // getPOIs reads every saved id, so this presence check costs a full table read; the
        // isMapPin queries below only run when a row exists.
        if (getPOIs(pDb).contains(mMapPinId)) {
            mIsDirty = isMapPinDirty(mMapPinId);
            mIsTried = isMapPinTried(mMapPinId);
            mIsUserMenu = isMapPinMenu(mMapPinId);
        } else {
            mIsDirty = false;
            mIsTried = false;
            mIsUserMenu = false;
        }
    }
    
    public boolean isReviewed() {

        Cursor c = pDb.query("POISaves", new String[] {"KeyAdd1"}, "MapPinId=?", new String[] {String.valueOf(mMapPinId)}, null, null, null);
        try {
            // Only the first matching row is read; a pin with no row, or with a null or empty
            // KeyAdd1, counts as not reviewed.
            if (c.moveToFirst()) {
                String rating = c.getString(c.getColumnIndex("KeyAdd1"));

                if (rating == null) {
                    return false;
                } else if (rating.isEmpty()) {
                    return false;
                } else {
                    return true;
                }

            }
        } finally {
            c.close();
        }

        return false;
    }

    public boolean isUserMenu() {
        return mIsUserMenu;
    }

    public void toggleUserMenu() {

        mIsUserMenu = !mIsUserMenu;
        ContentValues cv = new ContentValues();
        // All three flags are written, so the stored IsDirty and IsTried are replaced by the
        // values loaded at construction.
        cv.put("IsDirty", mIsDirty ? 1 : 0);
        cv.put("IsUserMenu", mIsUserMenu ? 1 : 0);
        cv.put("IsTried", mIsTried ? 1 : 0);

        // The update touches every row with this MapPinId, since the table has no key; a new row
        // gets MapPinId added to the values.
        if (getPOIs(pDb).contains(mMapPinId)) {
            pDb.update("POISaves", cv, "MapPinId=" + mMapPinId);
        } else {
            cv.put("MapPinId", mMapPinId);
            pDb.insert("POISaves", cv);
        }

    }

    
    
    public boolean isMapPinDirty(long mapPinId) {
    	
    	Cursor c = pDb.rawQuery("SELECT IsDirty FROM POISaves WHERE MapPinId="+mapPinId);
    	try {
	    	if (c.moveToFirst()) {
	    		Integer value = c.getInt(0);
	
	    		if (value != 1) {
	    			return false;
	    		}	    		
	    	}
    	} finally {
    		c.close();
    	}
    	
    	// Also reached when no row matches, so an absent pin reads as dirty; the constructor
    	// avoids this by checking getPOIs first, and the same holds for the two methods below.
    	return true;
    }

    public boolean isMapPinTried(long mapPinId) {
    	
    	Cursor c = pDb.rawQuery("SELECT IsTried FROM POISaves WHERE MapPinId="+mapPinId);
    	try {
	    	if (c.moveToFirst()) {
	    		Integer value = c.getInt(0);
	
	    		if (value != 1) {
	    			return false;
	    		}	    		
	    	}
    	} finally {
    		c.close();
    	}

    	return true;
    }
    
    public boolean isMapPinMenu(long mapPinId) {
    	
    	Cursor c = pDb.rawQuery("SELECT IsUserMenu FROM POISaves WHERE MapPinId="+mapPinId);
    	
    	try{
    		if (c.moveToFirst()) {
    			Integer value = c.getInt(0);
    			
    			if (value != 1) {
    				return false;
    			}
    		}
    	} finally {
    		c.close();
    	}
    	
    	return true;
    }
    
    public static ArrayList<Long> getPOIs(Database pDb) {
    	
    	return Utils.convertCursorToIds(pDb.rawQuery("SELECT MapPinId FROM POISaves"));
    }

    public static class POISavedSqlCreator {

        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS POISaves(MapPinId INTEGER,IsDirty INTEGER,IsTried INTEGER,IsUserMenu INTEGER,TriedTime INTEGER,KeyAdd1 TEXT,KeyAdd2 TEXT,KeyAdd3 TEXT,KeyAdd4 TEXT)";
        }
    }
}
