/*
 * Drives an account settings screen: clicks on its rows go to handlers, and each resume re-reads
 * preferences to set button labels, row visibility and toggle states. Facebook, Twitter, schedule
 * sync and DoStuff login and logout go either straight through preference objects or through the
 * hosting activity's Callback. An integer argument can make the screen start a login at once, or
 * close itself when the wanted login state already holds. Once a login starts, that argument is
 * overwritten with 0, so a later resume finishes with RESULT_OK. Location and schedule sharing are
 * switched off whenever Facebook is logged out, both on resume and on session changes.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.MapPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.sync.SyncActivity;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.util.DeviceInfo;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestToggle;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;
import com.garravik.data.wrapper.AttendingDao;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Clicks on registered views arrive in onClick; any id not matched there is passed on to
 * super.onClick.
 */
public class SettingsFragment extends BaseFragment implements View.OnClickListener {
    private static final String TAG = SettingsFragment.class.getSimpleName();
    /**
     * Handed to the stock LoginButton on every resume, before any login can be started by clicking
     * it.
     */
    public static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "email", "user_friends");
    public static final List<String> PUBLISH_PERMISSIONS = Arrays.asList("publish_stream", "publish_actions");
    /**
     * Set in onAttach from the hosting activity; the emergency contact, Twitter login and DoStuff
     * login handlers all call through it.
     */
    private Callback mCallback;

    /**
     * Filled from string resources just before each dialog, intent or toast that uses them.
     */
    private String no, yes, twitter, logOutTwitter, about, androidApp, appNotFoundToast;

    //Action to take on resume: 0 finishes with RESULT_OK, 1 and 3 start the facebook login, 2 starts the twitter login
    public final static String AUTO_LOGIN_EXTRA = "AUTO_LOGIN_TYPE";
    /**
     * Re-read from the arguments on every resume; it is -1 when the argument is absent, so no
     * auto-login branch matches.
     */
    private int autoLoginType;

    private Button twitterLoginButton;
    private Button facebookLoginButtonCustom;
    private LoginButton facebookLoginButton;
    private View facebookLoginViewCustom;
    private Button syncLoginButton;
    private Button doStuffLoginButton;
    private FestToggle scheduleShareToggle, staffMapToggle, locationShareToggle;
    private View locationShareRow, scheduleShareRow, staffMapRow, syncRow, pushTagRow, doStuffRow;
    /**
     * Counts logo taps; it is reset to 0 on each resume, so the seven taps must all fall within
     * one visible session.
     */
    private int mTestClickCount = 0;
    /**
     * Written asynchronously by checkTestUserCredentials, so it keeps its previous value until the
     * account lookup answers.
     */
    private boolean mIsTestUserVerified = false;


    /**
     * The hosting activity must implement this; onAttach resolves it through castActivity.
     */
    public interface Callback{
        void onClickEmergencyContact();
        void showTwitterLogin();
        void logInDoStuff();
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.settings_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Each id registered here is routed to onClick below; the stock Facebook LoginButton is
        // not registered and is only clicked from code in onClickFacebook.
        registerForClickListener(R.id.settings_new_bridania_logo);
        registerForClickListener(R.id.settings_new_send_feedback);

        registerForClickListener(R.id.settings_new_twitter_login);
        registerForClickListener(R.id.settings_new_facebook_custom_login);

        registerForClickListener(R.id.settings_new_parking_map_toggle);

        registerForClickListener(R.id.settings_faq_emergency_contact);

        registerForClickListener(R.id.settings_push_button);

        registerForClickListener(R.id.settings_new_location_share_toggle);
        registerForClickListener(R.id.settings_new_schedule_share_toggle);

        registerForClickListener(R.id.settings_sync_login);
        registerForClickListener(R.id.settings_dostuff_login);

        PreferencesFactory.getActiveAppPreferences().getFaqEmergencyCatId();

    }

    @Override
    public void onClick(View v) {
        final int id = v.getId();

        if (id == R.id.settings_new_send_feedback){
            onClickSendFeedback();

        } else if (id == R.id.settings_new_twitter_login) {
            onClickTwitter();

        } else if (id == R.id.settings_new_facebook_custom_login) {
            onClickFacebook();

        } else if (id == R.id.settings_new_parking_map_toggle) {
            onClickParkingMap();

        } else if (id == R.id.settings_faq_emergency_contact) {
            onClickEmergencyContact();

        } else if (id == R.id.settings_push_button) {
            onClickPushConfig();

        } else if (id == R.id.settings_new_location_share_toggle) {
            onClickLocationShareToggle();

        } else if (id == R.id.settings_new_schedule_share_toggle){
            onClickScheduleShareToggle();

        } else if (id == R.id.settings_new_bridania_logo){
            onClickEnterTestMode();

        } else if (id == R.id.settings_sync_login){
            onClickSyncLogin();

        } else if (id == R.id.settings_dostuff_login) {
            onClickDoStuffLogin();

        } else{
            super.onClick(v);

        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Views are looked up again on each resume, and the update and refresh calls below read
        // these fields, so they must be assigned first.
        twitterLoginButton = (Button) getView().findViewById(R.id.settings_new_twitter_login);
        facebookLoginButtonCustom = (Button) getView().findViewById(R.id.settings_new_facebook_custom_login);
        facebookLoginViewCustom = getView().findViewById(R.id.settings_new_facebook_custom);

        facebookLoginButton = (LoginButton) getView().findViewById(R.id.settings_new_facebook);
        // The app id and read permissions are set here so the button is ready before
        // onClickFacebook can call performClick on it.
        facebookLoginButton.setApplicationId(PreferencesFactory.getActiveSocialPreferences().getFacebookAppId() );
        facebookLoginButton.setReadPermissions(READ_PERMISSIONS);

        syncLoginButton = (Button) getView().findViewById(R.id.settings_sync_login);
        doStuffLoginButton = (Button) getView().findViewById(R.id.settings_dostuff_login);

        updateFacebookButtonUsage();
        updateFacebookBtn();
        updateTwitterButton();
        refreshSyncLoginBtn();
        refreshDoStuffLoginBtn();

        //Change the ui based on args
        autoLoginType = BundleChecker.getExtra(AUTO_LOGIN_EXTRA, -1, getArguments());

        //call finish if the correct login has been done
        if(autoLoginType == 1 && PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        } else if(autoLoginType == 2 && PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
            getActivity().finish();
        }
        else if(autoLoginType == 3 && !PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            getActivity().finish();
        } else if(autoLoginType == 0) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }

        setTitle(getString(R.string.settings_account_settings));

        //Start the requested login and reset the args
        if((autoLoginType == 1 || autoLoginType == 3) && !getActivity().isFinishing()) {
            getArguments().putInt(AUTO_LOGIN_EXTRA, 0);
            onClickFacebook();
        } else if(autoLoginType == 2 && !getActivity().isFinishing()) {
            getArguments().putInt(AUTO_LOGIN_EXTRA, 0);
            onClickTwitter();
        }

        locationShareRow = getView().findViewById(R.id.settings_new_location_share);
        // Each sharing row is shown only when its manager reports the feature as available.
        locationShareRow.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);
        locationShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_location_share_toggle);

        scheduleShareRow = getView().findViewById(R.id.settings_new_schedule_share);
        scheduleShareRow.setVisibility(ScheduleShareManager.isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
        scheduleShareToggle = (FestToggle) getView().findViewById(R.id.settings_new_schedule_share_toggle);

        staffMapRow = getView().findViewById(R.id.settings_new_parking_map);
        staffMapRow.setVisibility(PreferencesFactory.getActiveMapPreferences().hasEmployeeMapEnabled() ? View.VISIBLE : View.GONE);
        staffMapToggle = (FestToggle) getView().findViewById(R.id.settings_new_parking_map_toggle);

        syncRow = getView().findViewById(R.id.settings_sync_holder);
        // The sync row needs sync enabled and DoStuff disabled, and the DoStuff row needs DoStuff
        // enabled, so at most one of the two is visible.
        syncRow.setVisibility(PreferencesFactory.getGlobalPreferences().isSyncMyScheduleEnabled() && !PreferencesFactory.getDoStuffPrefs().isDoStuffEnabled() ? View.VISIBLE : View.GONE );
        doStuffRow = getView().findViewById(R.id.settings_dostuff_holder);
        doStuffRow.setVisibility(PreferencesFactory.getDoStuffPrefs().isDoStuffEnabled() ? View.VISIBLE : View.GONE );

        pushTagRow = getView().findViewById(R.id.settings_configure_push);
        updatePushTagRow();

        // Sharing is forced off before refreshToggles, so the toggles show the forced state rather
        // than a stale one.
        if(!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            LocationShareManager.setSharingLocation(false);
            ScheduleShareManager.setSharingSchedule(false);
        }

        refreshToggles();

        mTestClickCount = 0;
        // Starts an asynchronous account lookup that sets mIsTestUserVerified for the logo-tap
        // check.
        checkTestUserCredentials();
    }

    /**
     * Toggles are never flipped directly; they always mirror the stored state, so every handler
     * changes the state first and then calls this.
     */
    private void refreshToggles(){

        locationShareToggle.setChecked(LocationShareManager.isSharingLocation());
        scheduleShareToggle.setChecked(ScheduleShareManager.isSharingSchedule());
        staffMapToggle.setChecked(PreferencesFactory.getActiveMapPreferences().isEmployeeMapOn());

    }

    private void onClickScheduleShareToggle(){
        // Without a Facebook login, a tap starts the Facebook login instead and leaves sharing
        // unchanged.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
            refreshToggles();
        }else {
            onClickFacebook();
        }
    }

    private void onClickSyncLogin(){

        // On logout success, the attending entries are cleared and the button is relabelled; on
        // error, only a log line is written and the label stays "log out". When logged out,
        // SyncActivity handles the login.
        if (PreferencesFactory.getUserPreferences().isUserLoggedIn()){

            UserDataLoader.logOutUser(getActivity(), new DataLoader.OnPostDataLoaderListener() {
                @Override
                public void onFinished() {
                    new AttendingDao().removeAll();
                    refreshSyncLoginBtn();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "error signing out user");
                }
            });

        }else{
            Intent intent = new Intent(getActivity(), SyncActivity.class);
            startActivity(intent);
        }
    }

    private void refreshSyncLoginBtn(){

        // The label follows the stored login state, so it must be refreshed after every login or
        // logout.
        syncLoginButton.setText(PreferencesFactory.getUserPreferences().isUserLoggedIn() ? R.string.settings_log_out_btn : R.string.settings_log_in_btn);

    }

    private void onClickDoStuffLogin(){

        // Logout is a local preference change that is relabelled at once; login is left to the
        // host, and the label is updated on the next resume.
        if (PreferencesFactory.getDoStuffPrefs().isDoStuffLoggedIn()){

            PreferencesFactory.getDoStuffPrefs().logOutDoStuff();
            refreshDoStuffLoginBtn();

        }else{
            mCallback.logInDoStuff();
        }

    }

    private void refreshDoStuffLoginBtn(){

        doStuffLoginButton.setText(PreferencesFactory.getDoStuffPrefs().isDoStuffLoggedIn() ? R.string.settings_log_out_btn : R.string.settings_log_in_btn);

    }

    private void onClickLocationShareToggle(){
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            // Flips the stored sharing state, then redraws the toggles from it.
            LocationShareManager.toggleLocationSharing();
            refreshToggles();
        }else{
            onClickFacebook();
        }
    }

    private void onClickEmergencyContact(){
        mCallback.onClickEmergencyContact();
    }

    private void onClickPushConfig(){

        // LaunchManager picks the activity class; the "on_site_mode" extra carries the
        // ProximityManager result so that screen can adapt.
        Intent intent = new Intent(getActivity(), LaunchManager.getPushTagSelectionActivityClass(getActivity()));
        intent.putExtra("on_site_mode", ProximityManager.shouldShowBLE_UI(getActivity()));
        startActivity(intent);

    }

    public void onClickSendFeedback(){
        Log.i(TAG, "settings_new_send_feedback");

        DeviceInfo deviceInfo = DeviceInfo.getDeviceInfo();
        final String appVersion = deviceInfo.appVersion;
        final String packageName = deviceInfo.packageName;
        final String androidOS = deviceInfo.androidVersion;
        final String androidDevice = deviceInfo.androidDevice;

        // Device details go below two blank lines and a dashed rule, so they sit under whatever
        // the user types.
        String appInfo = "\n\n--------------------" + "\n" + "Android Version: " + androidOS + "\n"
                + "Device: " + androidDevice + "\n"
                + "App: " + packageName + "\n"
                + "App Version: " + appVersion;

        // Any exception while building or starting the intent is reported as an app-not-found
        // toast; startActivity throws, for example, when nothing handles a text/plain ACTION_SEND.
        try {
            about = getString(R.string.homescreen_about_the);
            androidApp = getString(R.string.homescreen_android_app);

            final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{PreferencesFactory.getGlobalPreferences().getFeedbackEmailAddress()});
            String subject = about + " " + PreferencesFactory.getGlobalPreferences().getFestivalName() + " "
                    + androidApp;
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, appInfo);
            emailIntent.setType("text/plain");

            final PackageManager pm = getActivity().getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(emailIntent, 0);
            ResolveInfo best = null;
            // Picks the last match whose package ends in ".gm" or whose activity name contains
            // "gmail" in any case. Example: matches [A, B], where only B's name contains "Gmail",
            // so B is targeted explicitly. With no match, the intent stays implicit and the system
            // chooses.
            for (final ResolveInfo info : matches)
                if (info.activityInfo.packageName.endsWith(".gm") || info.activityInfo.name.toLowerCase(Locale.US).contains("gmail")){
                    best = info;
                }

            if (best != null) {
                emailIntent.setClassName(best.activityInfo.packageName, best.activityInfo.name);
            }

            startActivity(emailIntent);
        } catch (Exception e) {
            appNotFoundToast = getString(R.string.toast_app_not_found);
            Toast.makeText(getActivity(), appNotFoundToast, Toast.LENGTH_LONG).show();
        }
    }

    public void onClickTwitter(){

        // Without a network, only the dialog shows; no analytics event is sent and login state is
        // untouched.
        if (!Utils.hasNetwork(getActivity())) {
            Utils.showNoNetworkDialog(getActivity());
        } else {

            // A logged-in user is asked to confirm. "Yes" logs out and relabels the button, while
            // "no" has a null listener, so the dialog just closes. A logged-out user records an
            // enable event and the host shows the login.
            if (PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {

                AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_disable), getResources().getString(R.string.analytics_label_twitter));

                twitter = getString(R.string.activity_social_twitter_refresh_title);
                logOutTwitter = getString(R.string.social_twitter_logout);
                yes = getString(R.string.social_yes);
                no = getString(R.string.social_no);
                new AlertDialog.Builder(getActivity()).setTitle(twitter).setMessage(logOutTwitter).setNegativeButton(no, null)
                        .setPositiveButton(yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                PreferencesFactory.getActiveSocialPreferences().logOutTwitter();
                                updateTwitterButton();
                            }
                        }).show();
            } else {
                AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_setting),
                        getResources().getString(R.string.analytics_action_enable), getResources().getString(R.string.analytics_label_twitter));
                mCallback.showTwitterLogin();
            }
        }
    }

    public void onClickFacebook() {

        // The action is chosen from the state before the click, so it records the intended change:
        // disable when logged in, enable when not.
        String eventAction = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() ? getResources().getString(
                R.string.analytics_action_disable) : getResources().getString(R.string.analytics_action_enable);
        AnalyticsManagerVersion4.trackEvent(getActivity(), getResources().getString(R.string.analytics_category_setting), eventAction,
                getResources().getString(R.string.analytics_label_facebook));

        // The stock button is clicked even when it is hidden behind the custom view. It performs
        // the login or logout itself, and onSessionStateChanged then updates this screen.
        facebookLoginButton.performClick();

        Log.d(TAG, "is facebook logged in: " + PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() );

    }

    public void onClickParkingMap(){

        final MapPreferences mapPrefs = PreferencesFactory.getActiveMapPreferences();
        // Read before the dialog so the OK listener can compare against it.
        final String password = mapPrefs.getParkingPassword();

        // Once a correct code has been entered, the request flag is cleared, so later taps toggle
        // without a dialog.
        if(!mapPrefs.shouldRequestParkingPassword()) {
            mapPrefs.toggleEmployeeMap();
            refreshToggles();
        }
        else {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(getString(R.string.settings_enter_code));
            builder.setMessage(getString(R.string.settings_vendors_only));

            final EditText input = new EditText(getActivity());
            input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            builder.setView(input);

            builder.setPositiveButton(getString(R.string.general_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String userPass = input.getText().toString();

                    // Comparison ignores letter case. A wrong code just dismisses the dialog, with
                    // no message and no change to the map.
                    if(userPass.equalsIgnoreCase(password)) {
                        mapPrefs.toggleEmployeeMap();
                        mapPrefs.setRequestParkingPassword(false);

                        refreshToggles();

                        // Confirms success in a second dialog after the toggle has already been
                        // redrawn.
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle(R.string.settings_authorized);
                        builder.setMessage(R.string.settings_staff_map_enabled);
                        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        });

                        builder.show();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(getString(R.string.general_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }

    private void updateFacebookButtonUsage() {
        // Exactly one of the stock button and the custom view is visible, chosen by the
        // preference.
        if(PreferencesFactory.getActiveSocialPreferences().hasCustomFacebookBtnEnabled()) {
            facebookLoginButton.setVisibility(View.GONE);
            facebookLoginViewCustom.setVisibility(View.VISIBLE);
        }
        else {
            facebookLoginButton.setVisibility(View.VISIBLE);
            facebookLoginViewCustom.setVisibility(View.GONE);
        }
    }

    private void updateFacebookBtn(){

        Log.d(TAG, "Updating the facebook button");
        updateFacebookButtonUsage();

        String logIn = getString(R.string.settings_log_in_btn);
        String logOut = getString(R.string.settings_log_out_btn);

        // Both buttons get the same label, so whichever is visible is correct. While logged out,
        // each refresh also calls FacebookShareUtil.dropAllTables, which happens on every resume
        // and session change.
        if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            facebookLoginButton.setText(logOut);
            facebookLoginButtonCustom.setText(logOut);
        }
        else {
            FacebookShareUtil.dropAllTables();
            facebookLoginButton.setText(logIn);
            facebookLoginButtonCustom.setText(logIn);
        }

        updateFacebookButtonUsage();
    }

    private void updateTwitterButton() {

        String logIn = getString(R.string.settings_log_in_btn);
        String logOut = getString(R.string.settings_log_out_btn);

        // Called on resume and after a confirmed logout; a login through the host is reflected on
        // the next resume.
        if(PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
            twitterLoginButton.setText(logOut);
        }
        else {
            twitterLoginButton.setText(logIn);
        }
    }

    private void updatePushTagRow(){

        // Row visibility follows the push-tags preference; the row opens push configuration
        // through onClickPushConfig.
        if (PreferencesFactory.getActiveAppPreferences().hasPushTagsEnabled()){
            pushTagRow.setVisibility(View.VISIBLE);
        }else{
            pushTagRow.setVisibility(View.GONE);
        }

    }

    @Override
    public void onSessionStateChanged(Session session, SessionState state, Exception exception) {
        super.onSessionStateChanged(session, state, exception);
        Log.d(TAG, "Session state resumed, updating buttons");

        updateFacebookButtonUsage();
        updateFacebookBtn();

        if(!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            LocationShareManager.setSharingLocation(false);
            ScheduleShareManager.setSharingSchedule(false);
        }

        refreshToggles();

        //call finish if the correct login has been done
        int autoLoginType = BundleChecker.getExtra(AUTO_LOGIN_EXTRA, -1, getArguments());
        // The type is read afresh from the arguments, -1 when absent. Only type 1 finishes here,
        // and no result is set.
        if(autoLoginType == 1) getActivity().finish();
    }

    private void onClickEnterTestMode(){

        mTestClickCount++;

        // Taps keep counting past seven, so every later tap tries again. The screen opens in a
        // test build (R.bool.GP_IS_IN_TEST), or when Facebook is logged in and the account was
        // verified as the test user.
        if (mTestClickCount >= 7){ //Secret way of entering test mode...

            boolean showSettings = (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && mIsTestUserVerified);

            if (getResources().getBoolean(R.bool.GP_IS_IN_TEST) || showSettings){
                startActivity(ApplicationTestSettingsActivity.createIntent(getActivity()));
            }

        }
    }

    private void checkTestUserCredentials(){
        // The answer arrives later in a callback. A matching account email sets the flag, any
        // other email clears it, and an error also clears it.
        FacebookUtil.retrieveAccount(new FacebookUtil.RetrieveAccountCallback() {
            @Override
            public void onComplete(FacebookAccount facebookAccount) {

                // Exact, case-sensitive match against one fixed test address.
                if (facebookAccount.email.equals("test.user@mail.example")){
                    mIsTestUserVerified = true;
                }else{
                    mIsTestUserVerified = false;
                }

            }

            @Override
            public void onError(Exception e) {
                mIsTestUserVerified = false;
            }
        });
    }

}
