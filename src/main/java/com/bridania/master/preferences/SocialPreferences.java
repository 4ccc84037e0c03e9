/*
 * Per-app social settings: most getters return the value stored in this app's store if present and
 * otherwise a packaged resource string. Twitter keys, tokens and login state are passed through to
 * GlobalPreferences, so they are shared by every app id, while the Facebook login check asks the
 * Facebook SDK's active session. The user's Twitter id is the only value written here.
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;
import com.facebook.Session;

import winterwell.jtwitter.Twitter;

public class SocialPreferences extends AppAwarePreferences {

    private static final String T_PREF_TWITTER_AT_NAME        = "SP_PREF_003";

    private static final String T_PREF_FACEBOOK_APP_ID          = "SP_PREF_015";
    private static final String T_PREF_FACEBOOK_SHARE_IMAGE_URL = "SP_PREF_011";
    private static final String T_PREF_FACEBOOK_SHARE_NAMESPACE = "SP_PREF_010";
    private static final String T_PREF_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL = "SP_PREF_012";
    private static final String T_PREF_USER_TWITTER_ID           = "SP_PREF_021";

    SocialPreferences(Context ctx, int appId) {
        super(ctx, SocialPreferences.class.getSimpleName(), appId );
    }

    public String getInstagramDefaultToken() {
        return getResString(R.string.SP_KEYS_INSTAGRAM_TOKEN);
    }

    public String getInstagramApiUrl() {
        return getResString(R.string.SP_INSTAGRAM_API_URL);
    }

    public String getInstagramTokenUrl() {
        // Built from the master app id, not the active one, so every app id yields the same
        // address.
        return "http://assets.example/garravik/" + PreferencesFactory.getGlobalPreferences().getMasterAppId() +"/instagram.json";
    }

    public String getTwitterAtName() {
        // Stored handle first, packaged handle otherwise.
        return getString(T_PREF_TWITTER_AT_NAME, getResString(R.string.SP_TWITTER_AT_NAME));
    }

    public String getTwitterCallbackUrl() {
        return getResString(R.string.SP_TWITTER_CALLBACK_URL);
    }

    public String getTwitterConsumerKey() {
        // Credentials and tokens come from GlobalPreferences and are the same for every app id.
        return PreferencesFactory.getGlobalPreferences().getTwitterConsumerKey();
    }

    public String getTwitterConsumerSecret() {
        return PreferencesFactory.getGlobalPreferences().getTwitterConsumerSecret();
    }

    public Twitter getPrivateTwitter() {
        return PreferencesFactory.getGlobalPreferences().getPrivateTwitter();
    }

    public void setAccessTokenWithSecret(String[] token) {
        PreferencesFactory.getGlobalPreferences().setAccessTokenWithSecret(token);
    }

    public boolean isTwitterLoggedIn() {
        return PreferencesFactory.getGlobalPreferences().isTwitterLoggedIn();
    }

    public void logOutTwitter() {
        PreferencesFactory.getGlobalPreferences().logOutTwitter();
    }

    public boolean isFacebookLoggedIn(){
        // No active session counts as logged out, so callers never get a null.
        Session session = Session.getActiveSession();
        if(session != null){
            return session.isOpened();
        }else{
            return false;
        }
    }

    public boolean hasCustomFacebookBtnEnabled(){
        return getResBoolean(R.bool.SP_FACEBOOK_CUSTOM_BTN_ENABLED);
    }

    public String getFacebookAppId() {
        // "0" marks an unset id; a stored "0" is also replaced by the packaged facebook_app_id
        // resource.
        String apiKey = getString(T_PREF_FACEBOOK_APP_ID, "0");
        if(apiKey.equals("0")){
            apiKey = getResString(R.string.facebook_app_id);
        }
        return apiKey;
    }

    public String getFacebookGraphUrl() {
        return getResString(R.string.SP_FACEBOOK_GRAPH_URL);
    }

    public String getFacebookShareLocationImageUrl() {
        // A stored URL wins; the resource value applies until one is saved under this app's key.
        return getString(T_PREF_FACEBOOK_SHARE_IMAGE_URL,
                getResString(R.string.SP_FACEBOOK_SHARE_LOCATION_IMAGE_URL));
    }

    public String getFacebookShareScheduleImageUrl() {
        return getString(T_PREF_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL,
                getResString(R.string.SP_FACEBOOK_SHARE_SCHEDULE_IMAGE_URL));
    }

    public String getFacebookShareAppNamespace() {
        return getString(T_PREF_FACEBOOK_SHARE_NAMESPACE,
                getResString(R.string.SP_FACEBOOK_SHARE_APP_NAMESPACE));
    }

    public boolean hasMassRelevanceEnabled() {
        return getResBoolean(R.bool.SP_MASS_RELEVANCE_ENABLED);
    }

    public String getMassRelevanceUrl() {
        return getResString(R.string.SP_MASS_RELEVANCE_URL);
    }

    public void putUserTwitterId(long id){
        putLong(T_PREF_USER_TWITTER_ID, id);
    }

    public long getUserTwitterId(){
        // 0 means no id has been stored for this app.
        return getLong(T_PREF_USER_TWITTER_ID, 0);
    }
}
