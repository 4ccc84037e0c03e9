/*
 * Stores DoStuff login state in a preferences store named after this class, and reads the feature
 * switch and the API base URL from app resources. A user counts as logged in when both a username
 * and a password are stored, or when a Facebook id is stored. Logging out writes null to all three
 * keys, so every getter falls back to its null default.
 */
package com.bridania.master.lineup.dostuff;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesManager;

public class DoStuffPrefs extends PreferencesManager {

    public DoStuffPrefs(Context ctx) {
        super(ctx, DoStuffPrefs.class.getSimpleName());
    }

    /**
     * Whether DoStuff is enabled, read from the AP_DOSTUFF_ENABLED resource.
     */
    public boolean isDoStuffEnabled() {
        return getResBoolean(R.bool.AP_DOSTUFF_ENABLED);
    }

    public String getDoStuffApiUrl() {
        return getResString(R.string.AP_DOSTUFF_API_URL);
    }

    // DP_PREF_001
    public void setFacebookId(String facebookId) {
        putString("DP_PREF_001", facebookId);
    }

    public String getFacebookId() {
        return getString("DP_PREF_001", null);
    }

    // DP_PREF_002
    public void setCredentials(String username, String password) {
        // These are two separate writes, username first and then password.
        setUsername(username);
        setPassword(password);
    }

    public void setUsername(String username) {
        putString("DP_PREF_002", username);
    }

    public String getUsername() {
        return getString("DP_PREF_002", null);
    }

    // DP_PREF_003
    public void setPassword(String password) {
        putString("DP_PREF_003", password);
    }

    public String getPassword() {
        return getString("DP_PREF_003", null);
    }

    public boolean isDoStuffLoggedIn() {
        // For example, with username "a", password null and Facebook id "42", the credential pair
        // fails but the Facebook check makes the result true.
        return (getUsername() != null && getPassword() != null) || (getFacebookId() != null);
    }

    public void logOutDoStuff() {
        setUsername(null);
        setPassword(null);
        setFacebookId(null);
    }
}
