/*
 * Lazily creates and caches preference objects so every caller shares one instance per type. Six
 * types (global, notification, user, event, UrbanAirshipPreferences and DoStuff) are single static
 * instances. The other six (app, map, social, timeline, photo bingo and wristband) are cached per
 * app id in SparseArrays, and their public getters read the active app id from GlobalPreferences
 * on every call. init must run first, because each constructor receives the stored application
 * context. Entries are never evicted, so switching the active app keeps earlier apps' objects
 * cached.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.SparseArray;

import com.bridania.master.lineup.dostuff.DoStuffPrefs;

public class PreferencesFactory {

    private static AppPreferences getAppPreferences(int appId) {
        // SparseArray.get returns null for an unknown id, so the first call for an id creates and
        // stores the instance; e.g. with active id 7, later calls return that same object.
        AppPreferences prefs = mAppPreferencesMap.get(appId);
        if(prefs == null){
            prefs = new AppPreferences(mAppCtx, appId);
            mAppPreferencesMap.put(appId, prefs);
        }
        return prefs;
    }

    public static AppPreferences getActiveAppPreferences() {
        // Reads the active id on each call, so after the id changes the result is a different,
        // separately cached object.
        return getAppPreferences(getGlobalPreferences().getActiveAppId());
    }

    public static GlobalPreferences getGlobalPreferences() {

        // Built on the first request and reused afterwards; it is created with mAppCtx, which is
        // null until init runs.
        if(mGlobalPreferences == null) {
            mGlobalPreferences = new GlobalPreferences(mAppCtx);
        }

        return mGlobalPreferences;
    }

    public static NotificationPrefs getNotificationPrefs() {

        if(mNotificationPrefs == null) {
            mNotificationPrefs = new NotificationPrefs(mAppCtx);
        }

        return mNotificationPrefs;

    }

    public static UserPreferences getUserPreferences() {

        if(mUserPreferences == null) {
            mUserPreferences = new UserPreferences(mAppCtx);
        }

        return mUserPreferences;

    }

    public static MapPreferences getActiveMapPreferences() {
        return getMapPreferences(getGlobalPreferences().getActiveAppId());
    }

    /**
     * Same lookup-or-create as getAppPreferences, keyed by app id.
     */
    private static MapPreferences getMapPreferences(int appId) {
        MapPreferences prefs = mMapPreferencesMap.get(appId);
        if(prefs == null){
            prefs = new MapPreferences(mAppCtx,appId);
            mMapPreferencesMap.put(appId,prefs);
        }
        return prefs;
    }

    public static EventPreferences getEventPreferences() {

        if(mEventPreferences == null) {
            mEventPreferences = new EventPreferences(mAppCtx);
        }

        return mEventPreferences;

    }

    public static SocialPreferences getActiveSocialPreferences() {
        return getSocialPreferences(getGlobalPreferences().getActiveAppId());
    }

    private static SocialPreferences getSocialPreferences(int appId) {
        SocialPreferences prefs = mSocialPreferencesMap.get(appId);
        if(prefs == null){
            prefs = new SocialPreferences(mAppCtx,appId);
            mSocialPreferencesMap.put(appId,prefs);
        }
        return prefs;
    }

    public static TimelinePreferences getActiveTimelinePreferences() {
        return getTimelinePreferences(getGlobalPreferences().getActiveAppId());
    }

    private static TimelinePreferences getTimelinePreferences(int appId) {
        TimelinePreferences prefs = mTimelinePreferencesMap.get(appId);
        if(prefs == null){
            prefs = new TimelinePreferences(mAppCtx,appId);
            mTimelinePreferencesMap.put(appId,prefs);
        }
        return prefs;
    }

    public static PhotoBingoPreferences getActivePhotoBingoPreferences() {
        return getPhotoBingoPreferences(getGlobalPreferences().getActiveAppId());
    }

    private static PhotoBingoPreferences getPhotoBingoPreferences(int appId) {

        PhotoBingoPreferences prefs = mPhotoBingoPreferencesMap.get(appId);
        if(prefs == null) {
            prefs = new PhotoBingoPreferences(mAppCtx, appId);
            mPhotoBingoPreferencesMap.put(appId, prefs);
        }
        return prefs;
    }

    public static UrbanAirshipPreferences getUrbanAirshipPreferences() {

        if(mUrbanAirshipPreferences == null) {
            mUrbanAirshipPreferences = new UrbanAirshipPreferences(mAppCtx);
        }

        return mUrbanAirshipPreferences;

    }

    public static WristbandPreferences getActiveWristbandPreferences() {
        return getWristbandPreferences(getGlobalPreferences().getActiveAppId());
    }

    private static WristbandPreferences getWristbandPreferences(int appId) {
        WristbandPreferences prefs = mWristbandPreferencesMap.get(appId);
        if(prefs == null){
            prefs = new WristbandPreferences(mAppCtx,appId);
            mWristbandPreferencesMap.put(appId,prefs);
        }
        return prefs;
    }

    public static DoStuffPrefs getDoStuffPrefs() {

        if(mDoStuffPrefs == null) {
            mDoStuffPrefs = new DoStuffPrefs(mAppCtx);
        }

        return mDoStuffPrefs;

    }

    public static void init(Context ctx) {
        // Keeps only the application context, so cached objects hold no Activity or Service that
        // was passed in; call this before any getter.
        mAppCtx = ctx.getApplicationContext();
    }

    /**
     * Shared by every constructor the factory calls; null until init.
     */
    private static Context mAppCtx;

    /**
     * Single instances, each created on its first getter call.
     */
    private static GlobalPreferences mGlobalPreferences;
    private static NotificationPrefs mNotificationPrefs;
    private static UserPreferences mUserPreferences;
    private static EventPreferences mEventPreferences;
    private static UrbanAirshipPreferences mUrbanAirshipPreferences;
    private static DoStuffPrefs mDoStuffPrefs;

    /**
     * Per-app caches keyed by app id; entries are added but never removed.
     */
    private static SparseArray<AppPreferences> mAppPreferencesMap = new SparseArray<>();
    private static SparseArray<SocialPreferences> mSocialPreferencesMap = new SparseArray<>();
    private static SparseArray<MapPreferences> mMapPreferencesMap = new SparseArray<>();
    private static SparseArray<TimelinePreferences> mTimelinePreferencesMap = new SparseArray<>();
    private static SparseArray<Object> mPoiExplorePreferencesMap = new SparseArray<>();
    private static SparseArray<PhotoBingoPreferences> mPhotoBingoPreferencesMap = new SparseArray<>();
    private static SparseArray<Object> mProjectPreferencesMap = new SparseArray<>();
    private static SparseArray<WristbandPreferences> mWristbandPreferencesMap = new SparseArray<>();

}
