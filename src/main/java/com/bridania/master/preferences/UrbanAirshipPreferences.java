/*
 * Keeps push registration data in a preferences store named after this class: the registration id
 * and an app version number, each under a key prefixed with the class's simple name. The getters
 * fall back to an empty id and -1 when nothing has been stored.
 */
package com.bridania.master.preferences;

import android.content.Context;

/**
 * Stores the GCM registration id and the app version it was registered with.
 */
public class UrbanAirshipPreferences extends PreferencesManager {

    private static final String TAG = UrbanAirshipPreferences.class.getSimpleName();

    public static final String GCM_REGISTRATION_ID = TAG + "_gcm_registration_id";
    public static final String GCM_PREVIOUS_APP_VERSION = TAG + "_previous_app_version";

    /**
     * Package-private, so only code in this package can create it.
     */
    UrbanAirshipPreferences(Context context) {

        super(context, UrbanAirshipPreferences.class.getSimpleName());
    }

    public String getGCMSender() {
        return "YOUR_GCM_SENDER_ID";
    }


    public String getGCMRegistratinId() {
        // Returns "" until putGCMRegistrationId has been called.
        return getString(GCM_REGISTRATION_ID, "");
    }

    public void putGCMRegistrationId(String gcmRegistrationId) {
        putString(GCM_REGISTRATION_ID, gcmRegistrationId);
    }

    public int getPreviousAppVersion() {
        // -1 means no version has been stored yet.
        return getInt(GCM_PREVIOUS_APP_VERSION, -1);
    }

    public void putPreviousAppVersion(int previousAppVersion) {
        putInt(GCM_PREVIOUS_APP_VERSION, previousAppVersion);
    }
}
