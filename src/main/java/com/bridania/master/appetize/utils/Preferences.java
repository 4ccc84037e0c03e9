package com.bridania.master.appetize.utils;

/**
 * Appetize settings shared by the whole package. AppetizeActivity and AppetizeOnboardingFragment
 * fill them from the app's APPETIZE_* resources before any request is made.
 */
public class Preferences {
    public static String API_KEY;
    public static int venueId;
    public static String sourceServerParam;
    public static boolean isAppetizeLogEnabled = false;
    public static boolean isUsingStageAPI = false;
    public static boolean showPoweredByAppetizeBadge = false;
}
