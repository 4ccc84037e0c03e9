package com.bridania.master.facebook.sharing;

import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

/**
 * The Facebook app an Open Graph object belongs to (its "application" field), and the app's
 * namespace used in object types ("<namespace>:schedule") and in the share action
 * ("<namespace>:share").
 */
public class FacebookApplication {

    private final JSONObject mJson;

    public FacebookApplication(JSONObject json) {
        mJson = json;
    }

    public JSONObject getInnerJSONObject() {
        return mJson;
    }

    public static String getApplicationNamespace() {
        return PreferencesFactory.getActiveSocialPreferences().getFacebookShareAppNamespace();
    }

    /**
     * The share action of this app, e.g. "festapp:share"; friends' shares come under this key.
     */
    public static String getApplicationNamespaceShare() {
        return getApplicationNamespace() + ":share";
    }
}
