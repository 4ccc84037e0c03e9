/*
 * Maps each launch destination to a Class by reading its class name from a string resource and
 * resolving it with ClassFinder. This means the activity or fragment that opens is chosen by
 * resources rather than by compiled references. Every method uses its Context only to read the
 * resource and to pass it on to the finder, and the class keeps no state.
 */
package com.bridania.master;

import android.content.Context;

import com.bridania.master.util.ClassFinder;

/**
 * Has no fields, and every getter is static and repeats the resource read and the class lookup on
 * each call, with no caching.
 */
public class LaunchManager {

    public static Class<?> getLineupTabActivity(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_lineup_tab_activity));
    }

    public static Class<?> getArtistDetailClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_artist_detail_activity));
    }

    public static Class<?> getGridViewActivityClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_grid_view_activity));
    }

    public static Class<?> getStageActivity(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_stage_activity));
    }

    public static Class<?> getMyScheduleSharingFragmentClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_myschedule_sharing_fragment));
    }

    public static Class<?> getPushTagSelectionActivityClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_push_tag_selection_activity));
    }

    public static Class<?> getProFestMapFragment(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_pro_fest_map_fragment));
    }

    public static Class<?> getOfficialNewsFragmentClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_official_news_fragment));
    }

    public static Class<?> getNewsFragmentClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_news_fragment));
    }

    /**
     * Private, so only getOnboardingClass uses this name.
     */
    private static String getOnboardingClassName(Context context) {
        return context.getString(R.string.launch_onboarding_activity);
    }

    public static Class<?> getOnboardingClass(Context context) {
        return ClassFinder.findClass(context, getOnboardingClassName(context));
    }

    private static String getSettingsClassName(Context context) {
        return context.getString(R.string.launch_settings_activity);
    }

    public static Class<?> getSettingsClass(Context context) {
        return ClassFinder.findClass(context, getSettingsClassName(context));
    }

    /**
     * Unlike the onboarding and settings name helpers, this one is public and gives callers the
     * raw class name without resolving it.
     */
    public static String getSoundcloudClassName(Context context) {
        return context.getString(R.string.launch_soundcloud_activity);
    }

    /**
     * Resolves the same string that the public name getter returns, so both always refer to the
     * same resource.
     */
    public static Class<?> getSoundcloudClass(Context context) {
        return ClassFinder.findClass(context, getSoundcloudClassName(context));
    }

    public static Class<?> getPOIDetailClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_poi_detail_activity));
    }

    public static Class<?> getDiscoverClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_discover_activity));
    }

    /**
     * As with every other getter, the result depends only on the launch_landing_activity resource,
     * so changing that resource changes the landing screen without any code change.
     */
    public static Class<?> getLandingClass(Context context) {
        return ClassFinder.findClass(context,
                context.getString(R.string.launch_landing_activity));
    }
}
