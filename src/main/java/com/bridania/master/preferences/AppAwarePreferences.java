package com.bridania.master.preferences;

import android.content.Context;

/**
 * A Preferences Manager that is aware of which App it is being used by to avoid conflicts
 */
public class AppAwarePreferences extends PreferencesManager {

    private int mAppId;

    /**
     * The stored name is name plus app id, e.g. "Foo" and 3 give "Foo_3", so apps never share a
     * store.
     */
    public AppAwarePreferences(Context context, String name, int appId) {
        super(context, name + "_" + appId);
        mAppId = appId;
    }

    public int getAppId() {
        return mAppId;
    }
}
