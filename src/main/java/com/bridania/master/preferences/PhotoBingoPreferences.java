/*
 * Gives callers direct string and boolean access, by any key, to this app id's store, so key names
 * are chosen outside; unset keys return the supplied default, and the base class adds its prefix
 * before storage.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class PhotoBingoPreferences extends AppAwarePreferences {

    PhotoBingoPreferences(Context ctx, int appId) {
        super(ctx, PhotoBingoPreferences.class.getSimpleName(), appId);
    }

    public String getBingoString(String key, String def){
        return getString(key, def);
    }

    public void putBingoString(String key, String val) {
        super.putString(key, val);
    }

    public boolean getBingoBoolean(String key, boolean def){
        return getBoolean(key, def);
    }

    public void putBingoBoolean(String key, boolean value) {
        super.putBoolean(key, value);
    }
}
