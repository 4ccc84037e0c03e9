package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.social.InstagramCreds;
import com.bridania.master.util.ObjectSerializer;

import java.math.BigInteger;
import java.security.SecureRandom;

import winterwell.jtwitter.OAuthSignpostClient;
import winterwell.jtwitter.Twitter;

public class GlobalPreferences extends PreferencesManager {

    GlobalPreferences(Context ctx) {
        super(ctx, GlobalPreferences.class.getSimpleName());
    }

    public enum AppMode {
        FEST_APP(0),
        FEST_PROMOTER(1),
        FEST_TOUR(2);

        private int mMode;

        private AppMode(int mode) {
            mMode = mode;
        }

        /**
         * Looks up the mode by its stored int code, not its ordinal. The codes are read from
         * resources and preferences, so changing one breaks values already saved; an unknown code
         * throws.
         */
        public static AppMode getAppMode(int modeValue) {
            for (AppMode mode : AppMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum ServerMode {
        PROD_SERVICES(0),
        TEST_SERVICES(1);

        private int mMode;

        private ServerMode(int mode) {
            mMode = mode;
        }

        public static ServerMode getServerMode(int modeValue) {
            for (ServerMode mode : ServerMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum MenuMode {
        HOMESCREEN(0),
        DROPDOWN(1),
        SLIDEIN(2);

        private int mMode;

        private MenuMode(int mode) {
            mMode = mode;
        }

        public static MenuMode getMenuMode(int modeValue) {
            for (MenuMode mode : MenuMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum SyncMode {
        /**
         * -1 is a valid code here and maps to NONE rather than being rejected.
         */
        NONE(-1),
        FACEBOOK(0),
        DO_STUFF(1),
        SCHED(2);

        private int mMode;

        private SyncMode(int mode) {
            mMode = mode;
        }

        public static SyncMode getSyncMode(int modeValue) {
            for (SyncMode mode : SyncMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum LaunchMode {
        HOME(0),
        DISCOVER(1),
        TIMELINE(2),
        WRISTBAND_WEBVIEW(3),
        LINEUP(4),
        /**
         * Lookup matches mMode, so the gap between 4 and 7 causes no problem. Values 5 and 6
         * throw.
         */
        STARTUP_HANDLER(7);

        private int mMode;

        private LaunchMode(int mode) {
            mMode = mode;
        }

        public static LaunchMode getLaunchMode(int modeValue) {
            for (LaunchMode mode : LaunchMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum RadioParseMode {
        DEFAULT(0),
        OSL(1);

        private int mMode;

        private RadioParseMode(int mode) {
            mMode = mode;
        }

        public static RadioParseMode getRadioParseMode(int modeValue) {
            for (RadioParseMode mode : RadioParseMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum RadioClientMode {
        SLACKER(0),
        TUNEIN(1),
        SOUNDCLOUD(2),
        SPOTIFY_AND_DEFAULT(3);

        private int mMode;

        private RadioClientMode(int mode) {
            mMode = mode;
        }

        public static RadioClientMode getRadioClientMode(int modeValue) {
            for (RadioClientMode mode : RadioClientMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    public enum StoreDisplayMode {
        POI(0),
        NEWS_SOCIAL(1);

        private int mMode;

        private StoreDisplayMode(int mode) {
            mMode = mode;
        }

        public static StoreDisplayMode getStoreDisplayMode(int modeValue) {
            for (StoreDisplayMode mode : StoreDisplayMode.values()) {
                if (mode.mMode == modeValue) {
                    return mode;
                }
            }
            throw new IllegalArgumentException("Mode value does not exist: " + modeValue);
        }
    }

    /**
     * Get the ID (UDID) for this device, generating a random one on first use
     *
     * @return Device ID
     */
    public String getDeviceId() {
        // The ID is generated only once; later calls return the stored value. It is a non-negative
        // 256-bit random number written as a decimal string, so its length varies (up to 78
        // digits) because leading zeros are dropped.
        if (!contains(GP_PREF_001)) {
            final SecureRandom random = new SecureRandom();
            putString(GP_PREF_001, new BigInteger(256, random).toString());
        }
        // The fallback is returned only if the entry is still missing after the write above.
        return getString(GP_PREF_001, "android_udid_notfound");
    }

    /**
     * Set the ID of the app this client is destined for
     *
     * @param appId
     *            appId to be stored
     * @return true if the operation succeeded, false otherwise
     */
    public boolean putActiveAppId(int appId) {
        return putInt(GP_PREF_002, appId);
    }

    /**
     * Get the active ID of the app you are trying to get data from
     *
     * @return appId or default value
     */
    public int getActiveAppId() {
        return getInt(GP_PREF_002, getDefaultActiveAppId());
    }

    /**
     * Get the default ID of the app you are trying to get data from. Note: may
     * not be the current app, just the default.
     *
     * @return appId of the default app
     */
    private int getDefaultActiveAppId() {
        // -999 is returned for FEST_PROMOTER, the one mode the switch does not handle.
        int appId = -999;
        // Throws IllegalArgumentException if the resource app mode is not 0, 1 or 2.
        switch (getAppMode()) {
            case FEST_APP:
            case FEST_TOUR:

                appId = getMasterAppId();
                break;
        }

        return appId;
    }

    public String getBaseUrl() {
        return getResString(R.string.GP_FESTIVAL_BASE_URL);
    }

    public boolean isSyncMyScheduleEnabled() {
        return getResBoolean(R.bool.GP_SYNC_MY_SCHEDULE_ENABLED);
    }

    /**
     * Get whether or not users should see map overlay, Festival
     *
     * @return Should users see map overlay, Festival
     */
    public boolean shouldDisplayMapOverlayFest() {
        return getBoolean(GP_PREF_016, true);
    }

    /**
     * Set whether or not users should see map overlay, Festival
     */
    public void setDisplayMapOverlayFest(boolean displayMapOverlayFest) {
        putBoolean(GP_PREF_016, displayMapOverlayFest);
    }

    /**
     * Get should users see map overlay, Friends
     *
     * @return Should users see map overlay, Friends
     */
    public boolean shouldDisplayMapOverlayFriends() {
        return getBoolean(GP_PREF_017, true);
    }

    /**
     * Set should users see map overlay, Friends
     */
    public void setDisplayMapOverlayFriends(boolean displayMapOverlayFriends) {
        putBoolean(GP_PREF_017, displayMapOverlayFriends);
    }

    /**
     * Get should users see map overlay, Parking
     *
     * @return Should users see map overlay, Parking
     */
    public boolean shouldDisplayMapOverlayParking() {
        return getBoolean(GP_PREF_015, true);
    }

    /**
     * Should users see map overlay, Parking
     */
    public void setDisplayMapOverlayParking(boolean displayMapOverlayParking) {
        putBoolean(GP_PREF_015, displayMapOverlayParking);
    }

    /**
     * Should users see map overlay, Roadtrip
     *
     * @return Users see map overlay, Roadtrip
     */
    public boolean shouldDisplayMapOverlayRoadtrip() {
        return getBoolean(GP_PREF_020, true);
    }

    /**
     * Users see map overlay, Roadtrip
     */
    public void setDisplayMapOverlayRoadtrip(boolean displayMapOverlayRoadtrip) {
        putBoolean(GP_PREF_020, displayMapOverlayRoadtrip);
    }

    /**
     * Should users see profile action bar
     *
     * @return Should users see profile action bar
     */
    public boolean isProfileActionBarEnabled() {
        // A stored value wins; otherwise the resource default is used.
        return getBoolean(GP_PREF_021, getResBoolean(R.bool.GP_PROFILE_ACTIONBAR_FADE_ENABLED));
    }

    /**
     * Get number of recorded crashes since the counter was last reset
     *
     * @return Number of recorded crashes
     */
    public int getCrashCount() {
        return getInt(GP_PREF_003, 0);
    }

    /**
     * Increment Crash counter
     */
    public void incrementCrashCount() {
        int crashCounter = getInt(GP_PREF_003, 0);
        // Reads the current count (0 if none) and stores it plus one.
        putInt(GP_PREF_003, crashCounter + 1);
    }

    /**
     * Get time of the last crash of this device.
     *
     * @return Time of this devices last crash since epoch in milliseconds
     */
    public long getLastCrash() {
        // With no crash recorded, this returns the current time, so the time elapsed since the
        // last crash comes out as about zero rather than unbounded.
        return getLong(GP_PREF_004, System.currentTimeMillis());
    }

    /**
     * Update the time of the last crash
     */
    public void setLastCrash(long crashTimeMillis) {
        putLong(GP_PREF_004, crashTimeMillis);
    }

    /**
     * Reset the crash counter to 0.
     */
    public void resetCrashCount() {
        putInt(GP_PREF_003, 0);
    }

    public String getFestivalName() {
        return getResString(R.string.GP_FESTIVAL_NAME);
    }

    public InstagramCreds getInstagramCreds() {
        // An empty string is passed when nothing is stored. If deserialization yields null, a
        // fresh InstagramCreds is returned, so callers never get null.
        InstagramCreds creds = (InstagramCreds) ObjectSerializer.deserialize(getString(GP_PREF_012, ""));
        if (creds == null) {
            creds = new InstagramCreds();
        }

        return creds;
    }

    public void storeInstagramCreds(InstagramCreds creds) {
        putString(GP_PREF_012, ObjectSerializer.serialize(creds));
    }

    /**
     * Stays false until setSplashShown is called. No method here clears it again.
     */
    public boolean hasSplashShown() {
        return getBoolean(GP_PREF_010, false);
    }

    public void setSplashShown() {
        putBoolean(GP_PREF_010, true);
    }

    /**
     * Tells if the onboarding screen is enabled or not
     */
    public boolean isOnboardingEnabled() {
        return getResBoolean(R.bool.GP_ONBOARDING_ENABLED);
    }

    /**
     * Tells if the onboarding screen has been completed or not
     */
    public boolean isOnboardingComplete() {
        // A stored completion flag wins over the resource default, so setOnboardingCompleted
        // overrides it permanently.
        return getBoolean(GP_PREF_026, getResBoolean(R.bool.GP_ONBOARDING_COMPLETE));
    }

    /**
     * Sets the onboarding to complete/incomplete
     */
    public void setOnboardingCompleted(boolean complete) {
        putBoolean(GP_PREF_026, complete);
    }

    /**
     * Tells if schedule share functionality is enabled
     */
    public boolean hasScheduleShareEnabled() {
        return getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);
    }

    /**
     * Tells if lineup list ticket icon button is enabled
     */
    public boolean hasLineupListTicketBtnEnabled() {
        return getResBoolean(R.bool.GP_LINEUP_LIST_TICKET_BTN_ENABLED);
    }

    /**
     * Tells if retail causal header is clickable
     */
    public boolean hasClickableRetailHeader() {
        return getResBoolean(R.bool.GP_RETAIL_CLICKABLE_HEADER);
    }

    /**
     * Tells if the bar under their name (half way down on their retail profile)
     * for the reviews is enabled
     */
    public boolean hasRetailHeaderReviewsEnabled() {
        return getResBoolean(R.bool.GP_RETAIL_HEADER_REVIEWS_ENABLED);
    }

    /**
     * Tells if the home countdown is enabled
     */
    public boolean hasHomeCountdownEnabled() {
        return getResBoolean(R.bool.GP_HOME_COUNTDOWN_ENABLED);
    }

    /**
     * Determines if the retail profile bio expands
     */
    public boolean hasProfileBioExpandedEnabled() {
        return getResBoolean(R.bool.GP_PROFILE_BIO_EXPANDED_ENABLED);
    }

    /**
     * Determines if spinner is enabled above user's action
     */
    public boolean hasSplashSpinnerEnabled() {
        return getResBoolean(R.bool.GP_SPLASH_SPINNER_ENABLED);
    }

    public synchronized boolean hasSplashShowEnabled() {
        return getResBoolean(R.bool.GP_SPLASH_SHOW_ENABLED);
    }

    public boolean isWeatherCelsius() {
        return getResBoolean(R.bool.GP_SHOW_CELSIUS);
    }

    public int getMasterAppId() {
        return getResInteger(R.integer.GP_APP_ID);
    }

    public int getAppDeviceType() {
        return getResInteger(R.integer.GP_APP_DEVICE_TYPE_ID);
    }

    public String getSoundCloudId() {
        return getResString(R.string.GP_KEYS_SOUNDCLOUD_CLIENT_ID);
    }

    public String getAppDatabaseName() {
        return getResString(R.string.GP_DB_NAME_PREFIX_APP);
    }

    public String getPersonalDatabaseName() {
        return getResString(R.string.GP_DB_NAME_PREFIX_USER);
    }

    public String getGlobalDatabaseName() {
        return getResString(R.string.GP_DB_NAME_PREFIX_GLOBAL);
    }

    public String getProximityDatabaseName() {
        return getResString(R.string.GP_DB_NAME_PREFIX_PROX);
    }

    public AppMode getAppMode() {
        return AppMode.getAppMode(getResInteger(R.integer.GP_APP_MODE));
    }

    public ServerMode getServerMode() {
        // A value stored by putServerMode takes precedence over the resource default. Either code
        // must be 0 or 1, otherwise this throws.
        return ServerMode.getServerMode(getInt(GP_PREF_037, getResInteger(R.integer.GP_SERVER_MODE)));
    }

    public void putServerMode(ServerMode serverMode) {
        // Stores the enum's int code, which getServerMode maps back. A null argument throws
        // NullPointerException.
        putInt(GP_PREF_037, serverMode.mMode);
    }

    public String getServerHost() {
        String host = "";
        // Both modes are handled, so the empty string is returned only if new modes are added
        // without a case.
        switch (getServerMode()) {
            case PROD_SERVICES:
                host = getProductionHost();
                break;
            case TEST_SERVICES:
                host = getTestHost();
                break;
        }

        return host;
    }

    public String getProductionHost() {
        // A host saved under GP_PREF_035 overrides the resource value.
        return getString(GP_PREF_035, getResString(R.string.GP_SERVER_PROD));
    }

    public String getTestHost() {
        // A host saved by putTestHost overrides the resource value.
        return getString(GP_PREF_036, getResString(R.string.GP_SERVER_STAGE));
    }

    public void putTestHost(String testServerUrl) {
        putString(GP_PREF_036, testServerUrl);
    }

    public String getFeedbackEmailAddress() {
        return getResString(R.string.GP_FEEDBACK_EMAIL);
    }

    public MenuMode getMenuMode() {
        return MenuMode.getMenuMode(getResInteger(R.integer.GP_MENU_MODE));
    }

    public SyncMode getSyncMode() {
        return SyncMode.getSyncMode(getResInteger(R.integer.GP_LINEUP_SYNC_MODE));
    }

    public LaunchMode getLaunchMode() {
        return LaunchMode.getLaunchMode(getResInteger(R.integer.GP_LAUNCH_MODE));
    }

    public RadioParseMode getRadioParseMode() {
        return RadioParseMode.getRadioParseMode(getResInteger(R.integer.GP_RADIO_PARSE_MODE));
    }

    public RadioClientMode getRadioClientMode() {
        return RadioClientMode.getRadioClientMode(getResInteger(R.integer.GP_RADIO_CLIENT_MODE));
    }

    public StoreDisplayMode getStoreDisplayMode() {
        return StoreDisplayMode.getStoreDisplayMode(getResInteger(R.integer.GP_STORE_DISPLAY_MODE));
    }

    public boolean hasSyncBanner() {
        return getResBoolean(R.bool.GP_HAS_SYNC_BANNER);
    }

    /**
     * IDs for preferences that are necessary for application functioning
     */
    private static final String GP_PREF_001 = "GP_PREF_001",
            GP_PREF_002 = "GP_PREF_002",
            GP_PREF_003 = "GP_PREF_003",
            GP_PREF_004 = "GP_PREF_004",
            GP_PREF_010 = "GP_PREF_010",
            GP_PREF_012 = "GP_PREF_012",
            GP_PREF_015 = "GP_PREF_015",
            GP_PREF_016 = "GP_PREF_016",
            GP_PREF_017 = "GP_PREF_017",
            GP_PREF_020 = "GP_PREF_020",
            GP_PREF_021 = "GP_PREF_021",
            GP_PREF_026 = "GP_PREF_026",
            GP_PREF_027 = "GP_PREF_027",
            GP_PREF_029 = "GP_PREF_029",
            GP_PREF_030 = "GP_PREF_030",
            GP_PREF_037 = "GP_PREF_037",
            GP_PREF_035 = "GP_PREF_035",
            GP_PREF_036 = "GP_PREF_036",
            GP_PREF_038 = "GP_PREF_038",
            GP_PREF_039 = "GP_PREF_039",
            GP_PREF_040 = "GP_PREF_040",
            GP_PREF_041 = "GP_PREF_041",
            GP_PREF_042 = "GP_PREF_042",
            GP_PREF_043 = "GP_PREF_043",
            SP_PREF_001 = "SP_PREF_001",
            SP_PREF_002 = "SP_PREF_002",
            SP_PREF_003 = "SP_PREF_003",
            SP_PREF_004 = "SP_PREF_004";

    /*
     * TWITTER SOCIAL STUFF GOES HERE
     */

    public void putTwitterSocialPrompted(boolean prompted) {
        putBoolean(SP_PREF_003, prompted);
    }

    public boolean isTwitterSocialPrompted() {
        return getBoolean(SP_PREF_003, false);
    }

    /*
     * FACEBOOK SOCIAL STUFF GOES HERE
     */

    public void putFacebookSocialPrompted(boolean prompted) {
        putBoolean(SP_PREF_004, prompted);
    }

    public boolean isFacebookSocialPrompted() {
        return getBoolean(SP_PREF_004, false);
    }

    public synchronized boolean isTicketsRemainingEnabled() {
        return getResBoolean(R.bool.GP_EVENTS_TICKETS_REMAINING);

    }

    public boolean hasCustomRatingGraphics() {
        return getResBoolean(R.bool.GP_HAS_CUSTOM_RATING_GRAPHICS);
    }

    public String getTwitterConsumerKey() {
        return getResString(R.string.SP_KEYS_TWITTER_CONSUMER_KEY);
    }

    public String getTwitterConsumerSecret() {
        return getResString(R.string.SP_KEYS_TWITTER_CONSUMER_SECRET);
    }

    public Twitter getPrivateTwitter() {
        // Returns null unless both the token and the secret are stored.
        Twitter tweeter = null;
        if (isTwitterLoggedIn()) {
            String[] accessToSecret = getAccessTokenWithSecret();
            // Index 0 is the access token and index 1 is the secret, matching
            // setAccessTokenWithSecret.
            OAuthSignpostClient client = new OAuthSignpostClient(getTwitterConsumerKey(), getTwitterConsumerSecret(), accessToSecret[0], accessToSecret[1]);
            tweeter = new Twitter(null, client);
        }

        return tweeter;
    }

    /**
     * Get the access token and secret in String[0] and String[1] respectively
     *
     * @return Array containing token and secret; entries are null if they don't
     *         exist in prefs
     */
    public String[] getAccessTokenWithSecret() {
        // Either entry is null when its key is missing, so check isTwitterLoggedIn before use.
        String[] tokenWithSecret = {getString(SP_PREF_001, null), getString(SP_PREF_002, null)};
        return tokenWithSecret;
    }

    /**
     * Set the Twitter OAuth access token and secret. @param tokenList Twitter
     * OAuth token and secret; token in index 0, secret at index 1
     */
    public void setAccessTokenWithSecret(String[] tokenList) {
        // Validation happens before any write, so a rejected array never leaves only one half
        // stored. A null array throws NullPointerException instead.
        if (tokenList.length != 2 || tokenList[0] == null || tokenList[1] == null) {
            throw new IllegalArgumentException("Access token and secret malformed");
        }
        putString(SP_PREF_001, tokenList[0]);
        putString(SP_PREF_002, tokenList[1]);
    }

    // Determine if user is logged in
    public boolean isTwitterLoggedIn() {
        // Both halves must be present. A lone token or secret counts as logged out.
        return getString(SP_PREF_001, null) != null && getString(SP_PREF_002, null) != null;
    }

    /**
     * Log out of twitter
     */
    public void logOutTwitter() {
        // Removes both halves, so isTwitterLoggedIn returns false afterwards.
        remove(SP_PREF_001);
        remove(SP_PREF_002);
    }

    /**
     * ############# Action Bar
     */
    public boolean hasActionBarLogoEnabled() {
        // A stored value wins over the resource default.
        return getBoolean(GP_PREF_027, getResBoolean(R.bool.GP_ACTION_BAR_LOGO_ENABLED));
    }

    /**
     * ############# Sharing Schedule
     */

    // Tells if sharing schedule is allowed at all
    public boolean isSharingScheduleEnabled() {
        return getResBoolean(R.bool.GP_SHARING_SCHEDULE_ENABLED);
    }

    // Tells if sharing schedule is allowed for user
    public boolean isSharingSchedule() {
        return getBoolean(GP_PREF_029, false);
    }

    // Sets sharing schedule allowed for user
    public boolean setSharingSchedule(boolean isSharingEnabled) {
        return putBoolean(GP_PREF_029, isSharingEnabled);
    }

    /**
     * ############# Sharing Location
     */

    // Tells if sharing location is allowed at all
    public boolean isSharingLocationEnabled() {
        return getResBoolean(R.bool.GP_SHARING_LOCATION_ENABLED);
    }

    // Tells if sharing location is allowed for user
    public boolean isSharingLocation() {
        return getBoolean(GP_PREF_030, false);
    }

    // Sets sharing location allowed for user
    public boolean setSharingLocation(boolean isSharingEnabled) {
        return putBoolean(GP_PREF_030, isSharingEnabled);
    }

    /**
     * ############# App Rating Prompt
     */

    //Tells if app rating prompt is enabled
    public boolean isAppRatingEnabled() {
        // A stored flag wins over the resource default. The same stored-first rule applies to the
        // message and thresholds below.
        return getBoolean(GP_PREF_038, getResBoolean(R.bool.GP_APP_RATING_ENABLED));
    }

    public String getAppRatingMessage() { return getString(GP_PREF_039, getResString(R.string.GP_APP_RATING_MESSAGE, R.string.GP_FESTIVAL_NAME)); }

    /**
     * The thresholds come from GP_PREF_040 to GP_PREF_042 when set, otherwise from resources. The
     * event weights below come from resources only.
     */
    public int getAppRatingUsesUntilPrompt() { return getInt(GP_PREF_040, getResInteger(R.integer.GP_APP_RATING_USES_UNTIL_PROMPT)); }

    public int getAppRatingDaysUntilPrompt(){ return getInt(GP_PREF_041, getResInteger(R.integer.GP_APP_RATING_DAYS_UNTIL_PROMPT)); }

    public int getAppRatingEventsUntilPrompt(){ return getInt(GP_PREF_042, getResInteger(R.integer.GP_APP_RATING_EVENTS_UNTIL_PROMPT)); }

    public int getAppRatingViewMyScheduleEventWeight(){ return getResInteger(R.integer.GP_APP_RATING_VIEW_MY_SCHEDULE_EVENT_WEIGHT); }

    public int getAppRatingViewMapEventWeight(){ return getResInteger(R.integer.GP_APP_RATING_VIEW_MAP_EVENT_WEIGHT); }

    public int getAppRatingViewPOIEventWeight(){ return getResInteger(R.integer.GP_APP_RATING_VIEW_POI_EVENT_WEIGHT); }

    public int getAppRatingViewNewsEventWeight(){ return getResInteger(R.integer.GP_APP_RATING_VIEW_NEWS_EVENT_WEIGHTT); }

    /**
     * Stored version of the sugar database resource
     */

    public void putSugarDbVersion(int sugarDbVersion){
        putInt(GP_PREF_043, sugarDbVersion);
    }

    public int getSugarDbVersion(){
        // Returns 0 when no version has been stored yet.
        return getInt(GP_PREF_043, 0);
    }

    public boolean shouldLoadNewsInSplash(){
        return getResBoolean(R.bool.GP_LOAD_NEWS_SPLASH);
    }
}
