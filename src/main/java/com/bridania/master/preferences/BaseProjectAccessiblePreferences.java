/*
 * Puts "project_prefs_" plus a subclass-chosen string in front of every key, for the typed reads
 * and writes it overrides, before passing them on to AppAwarePreferences. Because reads and writes
 * use the same prefix, a value written through a subclass reads back only through one with the
 * same prefix.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * Base class for preferences whose keys are prefixed with a project-specific string.
 */
public abstract class BaseProjectAccessiblePreferences extends AppAwarePreferences {
    public BaseProjectAccessiblePreferences(Context context, String className, int appId) {
        super(context, className, appId);
    }

    /**
     * No separator is added: prefix "abc" with key "x" gives "project_prefs_abcx". The prefix
     * method is called on each access.
     */
    private String addPrefix(String key) {
        return "project_prefs_" + getPreferencePrefixString() + key;
    }

    /**
     * Every typed read below prefixes the key, then delegates with the caller's default unchanged.
     */
    @Override
    public boolean getBoolean(String key, boolean defaultVal) {
        return super.getBoolean(addPrefix(key), defaultVal);
    }

    @Override
    public String getString(String key, String defaultVal) {
        return super.getString(addPrefix(key), defaultVal);
    }

    @Override
    public int getInt(String key, int defaultVal) {
        return super.getInt(addPrefix(key), defaultVal);
    }

    @Override
    public long getLong(String key, long defaultVal) {
        return super.getLong(addPrefix(key), defaultVal);
    }

    @Override
    public double getDouble(String key, double defaultVal) {
        return super.getDouble(addPrefix(key), defaultVal);
    }

    /**
     * Writes use the same prefixing, so put and get on one key stay paired.
     */
    @Override
    public boolean putBoolean(String key, boolean val) {
        return super.putBoolean(addPrefix(key), val);
    }

    @Override
    public boolean putString(String key, String val) {
        return super.putString(addPrefix(key), val);
    }

    @Override
    public boolean putInt(String key, int val) {
        return super.putInt(addPrefix(key), val);
    }

    @Override
    public boolean putLong(String key, long val) {
        return super.putLong(addPrefix(key), val);
    }

    @Override
    public boolean putDouble(String key, double val) {
        return super.putDouble(addPrefix(key), val);
    }

    /**
     * Called on every read and write.
     */
    protected abstract String getPreferencePrefixString();
}
