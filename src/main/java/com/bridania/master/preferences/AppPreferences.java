/*
 * Gives one app its settings, with values stored under fixed "AP_PREF_0xx" keys and defaults taken
 * from Android resources. Most getters either read a stored key, passing a resource value as the
 * default, or read the resource directly, so those direct ones can't be changed at run time. The
 * nested enums turn integer codes from resources into typed modes through lookup methods that
 * throw on unknown codes. The tab and news enums are keys for the switch-based sort and title
 * lookups. A few setters persist UI state such as list and day-picker positions.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.graphics.Color;

import com.bridania.master.R;
import com.bridania.master.database.model.ApplicationConfiguration;

/**
 * Per-app preferences. Stored values fall back to the app's resource defaults.
 */

public class AppPreferences extends AppAwarePreferences {

    private static final String TAG = AppPreferences.class.getSimpleName();

    /**
     * Maps the integer code in the AP_PHOTO_BINGO_OFFICIAL_RULES_MODE resource to a mode; only
     * codes 0 and 1 exist.
     */
    public enum PhotoBingoRulesMode {
        WEB(0),
        DIALOG(1),
        ;

        private int mMode;

        PhotoBingoRulesMode(int value) {
            mMode = value;
        }

        /**
         * Scans values() linearly and returns the first constant whose code equals mode, so a
         * resource value of 1 yields DIALOG.
         */
        public static PhotoBingoRulesMode getPhotoBingoRulesMode(int mode) {
            final PhotoBingoRulesMode[] modes = PhotoBingoRulesMode.values();
            for (PhotoBingoRulesMode rulesMode : modes) {
                if (rulesMode.mMode == mode) {
                    return rulesMode;
                }
            }
            // An unknown code, for example 2, fails here and not at startup, so a bad resource
            // value surfaces as this exception from getPhotoBingoRulesMode().
            throw new IllegalArgumentException("Mode value does not exist: " + mode);
        }
    }



    /**
     * Same code-to-constant scheme as the rules mode, driven by the AP_PHOTO_BINGO_PRIZES_MODE
     * resource; codes 0 and 1 only.
     */
    public enum PhotoBingoPrizesMode{
        WEB(0),
        DIALOG(1),
        ;

        private int mMode;

        PhotoBingoPrizesMode(int value) {
            mMode = value;
        }

        public static PhotoBingoPrizesMode getPhotoBingoPrizesMode(int mode) {
            final PhotoBingoPrizesMode[] modes = PhotoBingoPrizesMode.values();
            for (PhotoBingoPrizesMode prizesMode : modes) {
                if (prizesMode.mMode == mode) {
                    return prizesMode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + mode);
        }
    }

    /**
     * Codes 0 to 2 come from the AP_VIDEO_CLIENT_MODE resource, and the lookup below throws for
     * any other integer.
     */
    public enum VideoClientMode {
        YOUTUBE(0),
        USTREAM(1),
        OTHER(2);

        private int mMode;

        VideoClientMode(int value) {
            mMode = value;
        }

        public static VideoClientMode getVideoClientMode(int mode) {
            final VideoClientMode[] modes = VideoClientMode.values();
            for (VideoClientMode videoMode : modes) {
                if (videoMode.mMode == mode) {
                    return videoMode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + mode);
        }
    }

    /**
     * Two codes, 0 and 1, read from AP_WATCH_LISTEN_MODE, and the lookup throws
     * IllegalArgumentException for anything else.
     */
    public enum WatchListenMode {
        RADIO_VIDEO(0),
        VIDEO_VIDEO(1);

        private int mMode;

        WatchListenMode(int value) {
            mMode = value;
        }

        public static WatchListenMode getWatchListenMode(int mode) {
            final WatchListenMode[] modes = WatchListenMode.values();
            for (WatchListenMode listenMode : modes) {
                if (listenMode.mMode == mode) {
                    return listenMode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + mode);
        }
    }

    /**
     * WHEN and WHERE have no case in getLineupTabSort or getLineupTabTitle, so they get
     * Integer.MAX_VALUE and an empty title; adding a constant needs cases there as well.
     */
    public enum LineupTab {
        MY_SCHEDULE,
        LINEUP,
        TIMES,
        WHEN,
        WHERE,
        STAGES,
        WHATS_HOT,
        PARTNERS,
        ;

    }

    /**
     * Each constant has its own sort resource in getSocialTabSort. A new constant without a case
     * there falls to the default order of 100.
     */
    public enum SocialTab {
        NEWS,
        SOCIAL,
        WEBVIEW,
        FAQ,
        GROUPME,
        FORUM,
        NEWSLETTER,
        SETTINGS,
        STORE,
        NOTIFICATIONS,
        ;

    }

    /**
     * The declared order doesn't matter for display, because getNewsSpinnerOrder takes each item's
     * position from a resource integer.
     */
    public enum FestivalNews {
        OFFICIAL_NEWS,
        TWITTER,
        INSTAGRAM,
        FACEBOOK,
        ;

    }

    /**
     * Package-private, so instances are made from inside this package. The store name becomes
     * "AppPreferences_" plus the id, for example "AppPreferences_7" for appId 7, which keeps each
     * app's values apart.
     */
    AppPreferences(Context context, int appId) {
        super(context, AppPreferences.class.getSimpleName(), appId);
    }

    /**
     * support for on the fly changing of exposition
     */
    public long getExpositionId() {
        // The resource integer is widened to long for the default. A value stored under
        // AP_PREF_072 replaces it without a rebuild.
        return getLong("AP_PREF_072", getResInteger(R.integer.AP_EXPOSITION_ID));
    }

    // NEWS

    public boolean hasUseMasterAppNewsEnabled() {
        return getBoolean("AP_PREF_024", false);
    }

    //end news settings

    public String getFestivalName() {
        String festivalName;

        try {
            // The configuration is loaded for the globally active app id, not for this instance's
            // own app id, so the two can differ.
            ApplicationConfiguration applicationConfiguration = ApplicationConfiguration.LOADER.loadForAppId(PreferencesFactory.getGlobalPreferences()
                    .getActiveAppId());
            // A configuration with a null display name gives an empty string rather than the
            // stored or resource fallback.
            festivalName = null == applicationConfiguration.getDisplayName() ? "" : applicationConfiguration.getDisplayName();
        } catch (Exception e) {
            e.printStackTrace();
            // Reached on any exception from the load, including a NullPointerException when the
            // loader returns null. The stored AP_PREF_020 value is then used, else the resource
            // name.
            festivalName = getString("AP_PREF_020", getResString(R.string.GP_FESTIVAL_NAME));
        }

        return festivalName;
    }

    public String getFestEmail() {
        return getString("AP_PREF_059", getResString(R.string.AP_CAMERA_FEST_EMAIL));
    }

    public boolean isSoundcloudArtistNameShown() {
        return getBoolean("AP_PREF_050", getResBoolean(R.bool.AP_SOUNDCLOUD_SHOW_ARTIST_NAME));
    }

    public boolean shouldRemoveReminderStageText() {
        return getResBoolean(R.bool.AP_REMOVE_REMINDER_STAGE_TEXT);
    }

    public boolean getSponsorsEnabled() {
        return getResBoolean(R.bool.AP_SPONSORS_ENABLED);
    }

    public boolean shouldOverrideDispatchColors() {
        return getResBoolean(R.bool.AP_OVERRIDE_DISPATCH_ACTIONBAR_COLOR);
    }

    public String getAccentColorString() {
        // Integer.toHexString of an opaque resource color gives eight digits with alpha, for
        // example "ff336699". That is longer than "#rrggbb" once prefixed, so getAccentColor
        // treats the default as the resource color itself.
        return getString("AP_PREF_023", Integer.toHexString(getResColor(R.color.main_fest_color)));
    }

    public int getAccentColor() {
        String accentColorString = getAccentColorString();

        // Stored strings may omit the leading '#', so "336699" and "#336699" both parse the same.
        if (!accentColorString.startsWith("#")) {
            accentColorString = "#" + accentColorString;
        }

        int accentColor;

        // Anything over seven characters, such as "#ff336699" at nine, is not parsed; the raw
        // resource color is used instead.
        if (accentColorString.length() > 7) {
            accentColor = getResColor(R.color.main_fest_color);
        } else {
            // expand short form "#rgb" to "#rrggbb"
            if (accentColorString.length() == 4) {
                // Walks positions 3, 2, 1 backwards so earlier inserts don't shift the characters
                // still to be doubled. "#abc" becomes "#abcc", then "#abbcc", then "#aabbcc".
                StringBuilder sb = new StringBuilder(accentColorString);
                for (int i = 3; i > 0; --i) {
                    sb.insert(i, sb.charAt(i));
                }
                accentColorString = sb.toString();
            }
            // Lengths other than 4 and 7, including a bare "#" from an empty stored value, reach
            // Color.parseColor unchanged, and it throws IllegalArgumentException for them.
            accentColor = Color.parseColor(accentColorString);

        }
        return accentColor;
    }

    public int getProfileGradientColor() {
        return getResColor(R.color.profile_gradient_color);
    }

    public String getWeatherTimezone() {
        return getString("AP_PREF_012", getResString(R.string.AP_WEATHER_TIMEZONE));
    }

    public boolean hasLikesEnabled() {
        return getResBoolean(R.bool.AP_LIKES_ENABLED);
    }

    public boolean shouldHideScheduleCount() {
        return getResBoolean(R.bool.AP_HIDE_SCHEDULE_COUNT);
    }

    public boolean hideEventTypeColor() {
        return getResBoolean(R.bool.AP_HIDE_EVENT_TYPE_COLORING);
    }

    public String getTicketUrl() {
        return getString("AP_PREF_008", getResString(R.string.AP_URL_TICKET));
    }

    public String getWristbandRegistrationUrl() {
        return getResString(R.string.AP_URL_WRISTBAND_REGISTRATION);
    }

    public String getRetailStoreUrl() {
        return getString("AP_PREF_009", getResString(R.string.AP_URL_RETAIL_STORE));
    }

    public String getRetailStoreTitle() {
        return getResString(R.string.AP_RETAIL_STORE_TITLE);
    }

    public boolean hasMyMenuEnabled() {
        return getResBoolean(R.bool.AP_MY_MENU_ENABLED);
    }

    public String getForumWebViewUrl() {
        return getResString(R.string.AP_FORUM_WEBVIEW_URL);
    }

    public String getSocialWebViewUrl() {
        return getResString(R.string.AP_SOCIAL_WEBVIEW_URL);
    }

    public String getYouTubeUrl() {
        return getResString(R.string.AP_YOUTUBE_URL);
    }

    public String getUStreamUrl() {
        return getResString(R.string.AP_USTREAM_URL);
    }

    public String getRadioInfoUrl() {
        return getResString(R.string.AP_RADIO_INFO_URL);
    }

    public String getRadioStreamUrl() {
        return getString("AP_PREF_007", getResString(R.string.AP_RADIO_STREAM_URL));
    }

    public boolean getRadioSharingEnabled() {
        return getResBoolean(R.bool.AP_RADIO_SHARING_ENABLED);
    }

    public String getSoundcloudRadioUsername() {
        return getResString(R.string.AP_SOUNDCLOUD_USERNAME);
    }

    public String getSoundCloudSecretToken() {
        return getString("AP_PREF_057", getResString(R.string.AP_SOUNDCLOUD_SECRET_TOKEN));
    }

    public String getRadioBannerUrl() {
        return getString("AP_PREF_022", getResString(R.string.AP_RADIO_BANNER_URL));
    }

    public boolean getRadioHistoryEnabled() {
        return getBoolean("AP_PREF_045", getResBoolean(R.bool.AP_RADIO_HISTORY_ENABLED));
    }

    public WatchListenMode getWatchListenMode() {
        // The mode lookups below read only resources, so there is no stored override, and an
        // out-of-range resource code throws from the enum lookup.
        return WatchListenMode.getWatchListenMode(getResInteger(R.integer.AP_WATCH_LISTEN_MODE));
    }

    public VideoClientMode getVideoClientMode() {
        return VideoClientMode.getVideoClientMode(getResInteger(R.integer.AP_VIDEO_CLIENT_MODE));
    }

    public PhotoBingoRulesMode getPhotoBingoRulesMode() {
        return PhotoBingoRulesMode.getPhotoBingoRulesMode(getResInteger(R.integer.AP_PHOTO_BINGO_OFFICIAL_RULES_MODE));
    }

    public PhotoBingoPrizesMode getPhotoBingoPrizesMode() {
        return PhotoBingoPrizesMode.getPhotoBingoPrizesMode(getResInteger(R.integer.AP_PHOTO_BINGO_PRIZES_MODE));
    }

    public long getOnSiteFeedTypeId() {
        // The resource int is widened to long; the id can't be overridden at run time.
        return getResInteger(R.integer.AP_TYPE_ID_ONSITE_FEED);
    }

    public long getRadioExpiration(long defaultVal) {
        // The caller picks the fallback, so different callers can get different results while
        // AP_PREF_011 is unset.
        return getLong("AP_PREF_011", defaultVal);
    }

    /**
     * One key per class name, "AP_PREF_017" plus className, so each list keeps its own position.
     * -1 means no saved position, and all four position methods are synchronized on this instance.
     */
    public synchronized int loadListPosition(String className) {
        return getInt("AP_PREF_017" + className, -1);
    }

    /**
     * Saving -1 here can't be told apart from a cleared position by hasValidListPosition.
     */
    public synchronized void setListPosition(int pos, String className) {
        putInt("AP_PREF_017" + className, pos);
    }

    /**
     * Clearing writes the -1 sentinel rather than removing the key, so loadListPosition returns -1
     * afterwards.
     */
    public synchronized void clearListPosition(String className) {
        putInt("AP_PREF_017" + className, -1);
    }

    /**
     * True only when a stored value other than -1 exists; an unset key reads as -1 and so counts
     * as invalid.
     */
    public synchronized boolean hasValidListPosition(String className) {
        return -1 != getInt("AP_PREF_017" + className, -1);
    }

    /**
     * Unlike list positions, the day picker has a single shared key, and 0 is both the default and
     * the cleared value.
     */
    public synchronized void setDayPickPosition(int currentPosition) {
        putInt("AP_PREF_018", currentPosition);
    }

    public synchronized void clearDayPickPosition() {
        // Resets to 0, the first day, which loadDayPickPosition also returns when nothing was ever
        // saved.
        putInt("AP_PREF_018", 0);
    }

    public synchronized int loadDayPickPosition() {
        return getInt("AP_PREF_018", 0);
    }

    public long getFaqEmergencyCatId() {
        // The fallback is the literal 250, not a resource, so it is the same for every app unless
        // AP_PREF_033 is stored.
        return getLong("AP_PREF_033", 250);
    }

    public boolean getShowSelectedDayEvents() {
        return getBoolean("AP_PREF_035", getResBoolean(R.bool.AP_SHOW_SELECTED_DAY_EVENTS));
    }

    public boolean getTimesShowToday() {
        return getResBoolean(R.bool.AP_TIMES_SHOW_TODAY);
    }

    public boolean isRegisteredForNewsletter() {
        return getBoolean("AP_PREF_039", false);
    }

    /**
     * Returns whatever putBoolean reports. isRegisteredForNewsletter reads the same AP_PREF_039
     * key and defaults to false.
     */
    public boolean putIsRegisteredForNewsletter(boolean isRegistered) {
        return putBoolean("AP_PREF_039", isRegistered);
    }

    public boolean isNewsletterEnabled() {
        return getBoolean("AP_PREF_040", getResBoolean(R.bool.AP_NEWSLETTER_ENABLED));
    }

    public boolean isRadioHistoryPlaySearchEnabled() {
        return getBoolean("AP_PREF_041", getResBoolean(R.bool.AP_RADIO_HISTORY_PLAY_SEARCH));
    }

    public boolean getShouldPopTimesSpinner() {
        // Defaults to true until setPopTimesSpinner stores a value under AP_PREF_042.
        return getBoolean("AP_PREF_042", true);
    }

    public boolean setPopTimesSpinner(boolean isShouldPopTimesSpinner) {
        return putBoolean("AP_PREF_042", isShouldPopTimesSpinner);
    }

    public boolean getPOIReviewsEnabled() {
        return getBoolean("AP_PREF_044", getResBoolean(R.bool.AP_POI_REVIEWS_ENABLED));
    }

    public boolean getStageReviewsEnabled() {
        return getBoolean("AP_PREF_076", getResBoolean(R.bool.AP_STAGE_REVIEWS_ENABLED));
    }


    public boolean getEventReviewsEnabled() {
        return getBoolean("AP_PREF_043", getResBoolean(R.bool.AP_EVENT_REVIEWS_ENABLED));
    }

    public boolean isMyScheduleExcludedFromLineupTab() {
        return getResBoolean(R.bool.AP_EXCLUDE_MY_SCHEDULE_FROM_LINEUP);
    }

    public boolean getShouldRemoveMySchedule() {
        return getBoolean("AP_PREF_051", getResBoolean(R.bool.AP_REMOVE_MY_SCHEDULE));
    }

    public boolean getShouldRemoveWhatsHot() {
        return getResBoolean(R.bool.AP_REMOVE_WHATS_HOT);
    }

    public boolean getShouldShowSponsorMenuItem() {
        return getBoolean("AP_PREF_052", getResBoolean(R.bool.AP_SHOW_SPONSOR_ACTIONBAR_MENU));
    }

    public boolean isGridViewEnabled() {
        return getResBoolean(R.bool.AP_GRID_VIEW_ENABLED);
    }

    public boolean getShouldShowSocialActionbarLogo() {
        return getBoolean("AP_PREF_053", getResBoolean(R.bool.AP_SOCIAL_ACTIONBAR_IMAGE_ENABLED));
    }

    public boolean getIncludeOfficialNews() {
        return getBoolean("AP_PREF_054", getResBoolean(R.bool.AP_INCLUDE_OFFICIAL_NEWS));
    }

    public boolean getShowSocialListHeader() {
        return getBoolean("AP_PREF_055", getResBoolean(R.bool.AP_SOCIAL_LIST_HEADER_ENABLED));
    }

    public boolean isMenuWeatherDataEnabled() {
        return getResBoolean(R.bool.AP_MENU_WEATHER_ENABLED);
    }

    /**
     * Gives tab positions from resources, and the caller orders tabs by these values. Tabs without
     * a case, WHEN and WHERE, get Integer.MAX_VALUE so they sort after every configured tab. A
     * null tabType throws NullPointerException at the switch.
     */
    public int getLineupTabSort(LineupTab tabType) {
        int index;
        switch (tabType) {
            case MY_SCHEDULE:
                index = getResInteger(R.integer.AP_LINEUP_SORT_MY_SCHEDULE);
                break;
            case LINEUP:
                index = getResInteger(R.integer.AP_LINEUP_SORT_LINEUP);
                break;
            case TIMES:
                index = getResInteger(R.integer.AP_LINEUP_SORT_TIMES);
                break;
            case STAGES:
                index = getResInteger(R.integer.AP_LINEUP_SORT_STAGES);
                break;
            case WHATS_HOT:
                index = getResInteger(R.integer.AP_LINEUP_SORT_WHATS_HOT);
                break;
            case PARTNERS:
                index = getResInteger(R.integer.AP_LINEUP_SORT_PARTNERS);
                break;
            default:
                index = Integer.MAX_VALUE;
        }
        return index;
    }

    /**
     * Mirrors getLineupTabSort case for case, so a tab added to one switch usually needs adding to
     * the other.
     */
    public String getLineupTabTitle(LineupTab tabType) {
        String title;
        switch (tabType) {
            case MY_SCHEDULE:
                title = getResString(R.string.AP_LINEUP_TITLE_MY_SCHEDULE);
                break;
            case LINEUP:
                title = getResString(R.string.AP_LINEUP_TITLE_LINEUP);
                break;
            case TIMES:
                title = getResString(R.string.AP_LINEUP_TITLE_TIMES);
                break;
            case STAGES:
                title = getResString(R.string.AP_LINEUP_TITLE_STAGES);
                break;
            case WHATS_HOT:
                title = getResString(R.string.AP_LINEUP_TITLE_WHATS_HOT);
                break;
            case PARTNERS:
                title = getResString(R.string.AP_LINEUP_TITLE_PARTNERS);
                break;
            // WHEN and WHERE fall here and get an empty title.
            default:
                title = "";
        }
        return title;
    }



    /**
     * All four FestivalNews constants have a case, so the MAX_VALUE default is only reached by a
     * constant added later.
     */
    public int getNewsSpinnerOrder(FestivalNews festNewsSpinnerItem) {
        int index;
        switch (festNewsSpinnerItem) {
            case OFFICIAL_NEWS:
                index = getResInteger(R.integer.AP_NEWS_SORT_NEWS);
                break;
            case TWITTER:
                index = getResInteger(R.integer.AP_NEWS_SORT_TWITTER);
                break;
            case FACEBOOK:
                index = getResInteger(R.integer.AP_NEWS_SORT_FACEBOOK);
                break;
            case INSTAGRAM:
                index = getResInteger(R.integer.AP_NEWS_SORT_INSTAGRAM);
                break;
            default:
                index = Integer.MAX_VALUE;
        }
        return index;
    }

    /**
     * Every current SocialTab constant has a case, so the default of 100 applies only to a new
     * one. It sorts such a tab after any resource value below 100.
     */
    public int getSocialTabSort(SocialTab tabType) {
        int index;
        switch (tabType) {
            case NEWS:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_NEWS);
                break;
            case SOCIAL:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_SOCIAL);
                break;
            case WEBVIEW:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_WEBVIEW);
                break;
            case FAQ:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_FAQ);
                break;
            case GROUPME:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_GROUPME);
                break;
            case FORUM:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_FORUM);
                break;
            case SETTINGS:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_SETTINGS);
                break;
            case NEWSLETTER:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_NEWSLETTER);
                break;
            case NOTIFICATIONS:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_NOTIFICATIONS);
                break;
            case STORE:
                index = getResInteger(R.integer.AP_SOCIAL_SORT_STORE);
                break;
            default:
                index = 100;
        }
        return index;
    }

    public boolean isSocialDisabledInSocial() {
        return getResBoolean(R.bool.AP_SOCIAL_DISABLED_IN_SOCIAL);
    }

    public boolean isFaqDisabledInSocial() {
        return getResBoolean(R.bool.AP_FAQ_DISABLED_IN_SOCIAL);
    }

    /**
     * Stores true under the AP_PREF_015 key and ignores the put's result.
     */
    public void resetFirstRun() {
        putBoolean("AP_PREF_015", true);
    }

    //begin geotargeting settings

    public boolean inGeofenceTestMode() {
        return getBoolean("AP_PREF_048", getResBoolean(R.bool.AP_GEOFENCE_TEST_MODE));
    }

    //end geotargeting settings

    //begin parse.com settings

    public String getParseApplicationId() {
        return getResString(R.string.AP_PARSE_APPLICATION_ID);
    }

    public String getParseClientKey() {
        return getResString(R.string.AP_PARSE_CLIENT_KEY);
    }

    public String getParseServerUrl() {
        return getResString(R.string.AP_PARSE_SERVER_URL);
    }

    //end parse.com settings

    //begin presence api settings

    public String getPresenceUrl() {
        return getResString(R.string.AP_PRESENCE_API_URL);
    }

    public String getPresenceToken() {
        return getResString(R.string.AP_PRESENCE_API_TOKEN);
    }

    public long getPresenceExpositionId() {
        return getResInteger(R.integer.AP_PRESENCE_API_EXPOSITION_ID);
    }

    public boolean hasUserEnabledProximity() {
        // The user's opt-in for proximity defaults to false and is set by setUserEnabledProximity.
        // It is separate from the resource flag hasProximityFrameworkEnabled.
        return getBoolean("AP_PREF_065", false);
    }

    public boolean setUserEnabledProximity(boolean isProximityEnabled) {
        return putBoolean("AP_PREF_065", isProximityEnabled);
    }

    //end presence api settings

    //begin geolocation settings

    public boolean hasProximityFrameworkEnabled() {
        return getResBoolean(R.bool.AP_PROXIMITY_FRAMEWORK_ENABLED);
    }

    public boolean hasBeaconFrameworkEnabled() {
        return getResBoolean(R.bool.AP_BEACON_FRAMEWORK_ENABLED);
    }

    public boolean hasGeofenceFrameworkEnabled() {
        return getResBoolean(R.bool.AP_GEOFENCE_FRAMEWORK_ENABLED);
    }

    //end geolocation settings

    //begin push notification settings

    public boolean hasPushTagsEnabled() {
        return getResBoolean(R.bool.AP_PUSH_TAGS_ENABLED);
    }

    //end push notification settings

    //begin pre login screen sponsorship settings

    public long getSplashDisplayTime() {
        return getResInteger(R.integer.AP_SPLASH_DISPLAY_LENGTH);
    }

    public String getSponsorWebUrl() {
        // Returns null when nothing is stored under AP_PREF_071; there is no resource fallback, so
        // callers must handle null.
        return getString("AP_PREF_071", null);
    }
    //end pre login screen sponsorship settings

    //begin location targeting settings

    public boolean shouldDiscoverShowLikes() {
        return getResBoolean(R.bool.AP_DISCOVER_SHOW_LIKES);
    }

    //end location targeting settings

    //begin event alerts settings

    public boolean isEventAlertEnabled() {
        return getResBoolean(R.bool.AP_EVENT_ALERTS_ENABLED);
    }

    //end event alerts settings

    //begin lineup settings

    public boolean shouldShowLineupFilters() {
        return getResBoolean(R.bool.AP_LINEUP_SHOW_FILTERS);
    }

    public boolean useLineupGroup() {
        return getResBoolean(R.bool.AP_USE_LINEUP_GROUP);
    }

    //end lineup settings

    //begin eventbrite settings

    public String getEventbriteAppKey() {
        return getResString(R.string.AP_EVENTBRITE_APP_KEY);
    }

    //end eventbrite settings

    //begin advocate settings

    public long getFestivalLogoAdvocateId() {
        return getResInteger(R.integer.AP_FESTIVAL_LOGO_ADVOCATE_ID);
    }

    //end advocates settings

    //begin twitter settings

    public boolean shouldShowTwitterHashtagInCountdown() {
        return getResBoolean(R.bool.AP_SHOW_TWITTER_HASH_IN_COUNTDOWN);
    }

    //end twitter settings

    //begin photo bingo settings

    public String getPhotoBingoUrl() {
        return getResString(R.string.AP_PHOTO_BINGO_JSON_URL);
    }

    public boolean photoBingoRandomEnabled() {
        return getResBoolean(R.bool.AP_PHOTO_BINGO_RANDOM_ENABLED);
    }

    public boolean photoBingoPrizesEnabled() {
        return getResBoolean(R.bool.AP_PHOTO_BINGO_PRIZES_ENABLED);
    }

    public boolean photoBingoRulesEnabled() {
        return getResBoolean(R.bool.AP_PHOTO_BINGO_RULES_ENABLED);
    }

    //end photo bingo settings

    //begin countdown screen settings

    public boolean showBuyTicketsInCountdown() {
        return getResBoolean(R.bool.AP_SHOW_BUY_TICKETS_IN_COUNTDOWN);
    }

    //end countdown screen settings

    //begin POI settings

    public boolean showPoiMenuIcon() {
        return getResBoolean(R.bool.AP_SHOW_POI_MENU_ICON);
    }

    public boolean poiMenuReviewsEnabled() {
        return getResBoolean(R.bool.AP_POI_MENU_REVIEWS_ENABLED);
    }

    //end POI settings

    public void setEventbriteDialogShown(boolean isShown) {
        // The result of putBoolean is dropped here, unlike the other boolean setters in this
        // class.
        putBoolean("AP_PREF_075", isShown);
    }

    public boolean hasEventbriteDialogShown() {
        return getBoolean("AP_PREF_075", false);
    }
}
