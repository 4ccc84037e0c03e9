/*
 * Per-app store for timeline data, built on the same app-scoped base as the other per-app
 * preferences and created through PreferencesFactory.getActiveTimelinePreferences. Its keys are
 * instance constants naming account, wristband, attendance, Facebook and post-draft values, and
 * only the camera URI is written here.
 */
package com.bridania.master.preferences;

import android.content.Context;

public class TimelinePreferences extends AppAwarePreferences {

    /**
     * Key strings passed to the base get and put methods, which add the type prefix before
     * storing.
     */
    private final String TP_ACCESS_TOKEN = "TP_PREF_000";
    private final String TP_USERNAME = "TP_PREF_001";
    private final String TP_USER_ID = "TP_PREF_002";
    private final String TP_EMAIL = "TP_PREF_003";
    private final String TP_BIRTHDAY = "TP_PREF_004";
    private final String TP_FIRST_NAME = "TP_PREF_005";
    private final String TP_LAST_NAME = "TP_PREF_006";
    private final String TP_PHONE_NUMBER = "TP_PREF_007";
    private final String TP_IMAGE_URL = "TP_PREF_008";
    private final String TP_WRISTBAND_WEEKEND_1 = "TP_PREF_009";
    private final String TP_WRISTBAND_WEEKEND_2 = "TP_PREF_010";
    private final String TP_ATTENDENCE_WEEKEND_1 = "TP_PREF_011";
    private final String TP_ATTENDENCE_WEEKEND_2 = "TP_PREF_012";
    private final String TP_FACEBOOK_ID = "TP_PREF_013";
    private final String TP_FACEBOOK_ACCESS_TOKEN = "TP_PREF_014";
    private final String TP_FACEBOOK_EXPIRES = "TP_PREF_015";
    private final String TP_FACEBOOK_CHECK_INS_ENABLED = "TP_PREF_016";
    private final String TP_FACEBOOK_SHOW_ATTENDANCE_ENABLED = "TP_PREF_017";
    private final String TP_SPOTIFY_CHECK_INS_ENABLED = "TP_PREF_018";

    private final String TP_RFID = "TP_PREF_022";
    private final String TP_WEEKEND = "TP_PREF_023";
    private final String TP_FACEBOOK = "TP_PREF_024";
    private final String TP_PASSWORD = "TP_PREF_025";

    private final String PREF_TIMELINE_POST_ARTIST_NAME = "TP_PREF_026";
    private final String PREF_TIMELINE_POST_ARTIST_ID = "TP_PREF_027";
    private final String PREF_TIMELINE_POST_LINEUP_ID = "TP_PREF_028";
    private final String PREF_TIMELINE_POST_CAMERA_URI = "TP_PREF_029";
    private final String TP_SPLASH_SHOWN = "TP_PREF_030";

    /**
     * Package-private, so instances come from PreferencesFactory, which caches one per app id.
     */
    TimelinePreferences(Context ctx, int appId) {
        super(ctx, TimelinePreferences.class.getSimpleName(), appId );
    }

    /**
     * synchronized lets only one thread at a time run this setter on an instance, and the commit
     * inside putString finishes before it returns.
     */
    public synchronized void setTimelineCameraURI(String cameraUri) {
        putString(PREF_TIMELINE_POST_CAMERA_URI, cameraUri);
    }

}
