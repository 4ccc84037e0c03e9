/*
 * Base class that wraps one SharedPreferences store with typed get and put methods for subclasses.
 * A resource flag chooses, at construction, between an encrypted store from the SecurePreferences
 * library, where keys carry the type name as a prefix, and a plain private store named after the
 * type, where the prefix is empty. Every key is written as prefix, underscore and key. Each put or
 * remove opens a fresh editor and commits synchronously, logging and returning false on failure.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.bridania.master.R;
import com.securepreferences.SecurePreferences;

public class PreferencesManager {

    private static final String TAG = PreferencesManager.class.getSimpleName();

    private Context mCtx;
    private String mPrefsName;
    private SharedPreferences mPrefs;
    private String mKeyPreffix;
    private SharedPreferences.Editor mEditor;

    protected PreferencesManager(Context ctx, String prefTypeName) {
        mCtx = ctx.getApplicationContext();
        mPrefsName = prefTypeName;
        // The encrypted store is built from the context alone, not the type name, so the prefix
        // keeps the types' keys apart, e.g. NotificationPrefs uses
        // "com.bridania.master.preferences.NotificationPrefs_NP_001"; without encryption that key
        // becomes "_NP_001" in its own file.
        if( ctx.getResources().getBoolean(R.bool.GP_ENCRYPTED_SHARED_PREF) ) {
            mKeyPreffix = mPrefsName;
            mPrefs = new SecurePreferences(ctx);
        } else {
            mKeyPreffix = "";
            mPrefs =  mCtx.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
        }
        // Replaced by a fresh editor on every write, so this first one only gives the field a
        // starting value.
        mEditor = mPrefs.edit();
    }

    protected int getInt(String key, int def) {
        return mPrefs.getInt(mKeyPreffix + "_" + key, def);
    }

    protected boolean putInt(String key, int value) {
        // commit writes synchronously and reports success, unlike apply; the same pattern repeats
        // in every put and in remove.
        mEditor = mPrefs.edit();
        mEditor.putInt(mKeyPreffix + "_" + key, value);
        boolean success = mEditor.commit();
        if(! success )
            Log.e(TAG, "Failed to put " + mKeyPreffix + "_" + key + ":" + value);

        return success;
    }

    //******************** Long ******************************
    protected long getLong(String key, long def) {
        return mPrefs.getLong(mKeyPreffix + "_" + key, def);
    }

    protected boolean putLong(String key, long value) {
        mEditor = mPrefs.edit();
        mEditor.putLong(mKeyPreffix + "_" + key, value);
        boolean success = mEditor.commit();
        if(! success )
            Log.e(TAG, "Failed to put " + mKeyPreffix + "_" + key + ":" + value);

        return success;
    }

    //******************** double ******************************
    protected double getDouble(String key, double def) {
        // Doubles are kept as strings, since SharedPreferences has no double type; a missing key
        // returns def, and a stored non-numeric string makes Double.valueOf throw.
        String theDouble = mPrefs.getString(mKeyPreffix + "_" + key, null);
        return (theDouble != null ? Double.valueOf(theDouble) : def);
    }

    protected boolean putDouble(String key, double value) {
        mEditor = mPrefs.edit();
        // String.valueOf keeps full precision, e.g. 34.5 is stored as "34.5", which getDouble
        // parses back unchanged.
        mEditor.putString(mKeyPreffix + "_" + key, String.valueOf(value) );
        boolean success = mEditor.commit();
        if(! success )
            Log.e(TAG, "Failed to put " + mKeyPreffix + "_" + key + ":" + value);

        return success;
    }

    //******************** boolean ******************************
    protected boolean getBoolean(String key, boolean def) {
        return mPrefs.getBoolean(mKeyPreffix + "_" + key, def);
    }

    protected boolean putBoolean(String key, boolean value) {
        mEditor = mPrefs.edit();
        mEditor.putBoolean(mKeyPreffix + "_" + key, value);
        boolean success = mEditor.commit();
        if(! success )
            Log.e(TAG, "Failed to put " + mKeyPreffix + "_" + key + ":" + value);

        return success;
    }

    //******************** String ******************************
    protected String getString(String key, String def) {
        return mPrefs.getString(mKeyPreffix + "_" + key, def);
    }

    protected boolean putString(String key, String value) {
        mEditor = mPrefs.edit();
        mEditor.putString(mKeyPreffix + "_" + key, value);
        boolean success = mEditor.commit();
        if(! success )
            Log.e(TAG, "Failed to put " + mKeyPreffix + "_" + key + ":" + value);

        return success;
    }

    protected void remove(String key) {
        mEditor = mPrefs.edit();
        mEditor.remove(mKeyPreffix + "_" + key);
        boolean success = mEditor.commit();
        if(! success )
            Log.e(TAG, "Failed to remove " + mKeyPreffix + "_" + key);
    }

    protected boolean contains(String key) {
        // Checks the prefixed key, so it matches only keys written through these put methods.
        return mPrefs.contains(mKeyPreffix + "_" + key);
    }

    public String getResString(int id) {
        return mCtx.getResources().getString(id);
    }

    /**
     * The string's placeholder receives formatArg, the number itself.
     */
    public String getResString(int id, int formatArg){
        return mCtx.getResources().getString(id, formatArg);
    }

    public int getResInteger(int id) {
        return mCtx.getResources().getInteger(id);
    }

    public boolean getResBoolean(int id) {
        return mCtx.getResources().getBoolean(id);
    }

    public int getResColor(int id) {
        return mCtx.getResources().getColor(id);
    }

}
