/*
 * Stores the signed-in user's API token, username, numeric user id and an Eventbrite token under
 * fixed keys in a preferences store named after this class. Login state is derived only from
 * whether a username is present.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * A token class to manage our new user's creds.
 */
public class UserPreferences extends PreferencesManager {

    UserPreferences(Context ctx) { super(ctx, UserPreferences.class.getSimpleName()); }

    public void setApiToken(String token) {
        putString("UP_PREF_001", token);
    }

    public String getApiToken() {
        // Null when no token has been saved.
        return getString("UP_PREF_001", null);
    }

    public void setUsername(String username) {
        putString("UP_PREF_002", username);
    }

    public String getUsername() {
        return getString("UP_PREF_002", null);
    }

    public boolean isUserLoggedIn() {
        // True once setUsername has stored a non-null name; the API token is not checked.
        return (getUsername() != null);
    }

    public void setUserId(long userId) {
        putLong("UP_PREF_003", userId);
    }

    public void setEventbriteToken(String eventbriteToken) {
        putString("UP_PREF_005", eventbriteToken);
    }

    public String getEventbriteToken() {
        return getString("UP_PREF_005", null);
    }
}
