package com.bridania.master.util;

import android.os.Bundle;

/**
 * Reads extras and arguments from a bundle that may be null or may lack the key.
 */
public class BundleChecker {

    /**
     * Returns the value stored under key, or defaultValue when the bundle is null, the key is
     * absent or its value is null.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtra(String key, T defaultValue, Bundle bundle) {
        if (bundle == null || !bundle.containsKey(key)) {
            return defaultValue;
        }

        Object value = bundle.get(key);
        return value != null ? (T) value : defaultValue;
    }

    /**
     * Returns the value stored under key. Throws IllegalArgumentException when the bundle is null
     * or holds no value for the key. The type only names what the caller expects; the value is
     * returned as stored.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getExtraOrThrow(String key, Class<T> type, Bundle bundle) {
        Object value = bundle != null ? bundle.get(key) : null;
        if (value == null) {
            throw new IllegalArgumentException("Missing required extra \"" + key + "\" (" + type.getSimpleName() + ")");
        }

        return (T) value;
    }
}
