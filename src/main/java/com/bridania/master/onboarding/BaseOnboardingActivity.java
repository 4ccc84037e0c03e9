/*
 * Runs a paged onboarding flow. Subclasses supply the step fragments through loadFragments(), and
 * those fragments fill a ViewPager. A row of header views marks the current step: header child i
 * is read as page i. Each step callback ends in onClickNext(). That call moves forward one page
 * or, on the last page, records onboarding as complete, logs it and hands off to the splash launch
 * intent. mPreviousPage and the pager position are updated together so updatePositionHeader can
 * unmark the old step and mark the new one.
 */
package com.bridania.master.onboarding;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.AnalyticActivity;
import com.bridania.master.R;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sync.SyncParentFragment;
import com.bridania.master.sync.login.SyncLoginActivity;
import com.bridania.master.sync.signup.SyncSignUpActivity;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.Utils;

import java.util.List;

public abstract class BaseOnboardingActivity extends AnalyticActivity implements BluetoothSetupFragment.Callback,
        LocationSetupFragment.Callback, OnsiteNotificationSetupFragment.Callback, SocialSetupFragment.Callback,
        PushTagSelectionFragment.Callback, SyncParentFragment.Callback{

    /**
     * The same list is handed to the adapter and indexed by pager position in onBackPressed.
     */
    protected List<Fragment> mFragmentList;
    protected BaseOnboardingAdapter mAdapter;
    protected LinearLayout mHeaderLayout;

    protected ViewPager mPager;
    /**
     * Page whose header was last marked, kept so the next move can unmark it.
     */
    protected int mPreviousPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_onboarding_activity);

        // This will set the status bar color
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The status bar uses the action bar color with its HSV value lowered by 0.25 and
            // floored at 0, e.g. 0.8 becomes 0.55 and 0.1 becomes 0.
            float[] hsvVals = new float[3];
            int actionBarColor = ThemeManager.getActionBarColor(this);
            Color.colorToHSV(actionBarColor,hsvVals);
            float newValue = hsvVals[2]-0.25f;
            hsvVals[2] = newValue > 0 ? newValue : 0;
            int statusBarColor = Color.HSVToColor(hsvVals);
            getWindow().setStatusBarColor(statusBarColor);
        }

        mHeaderLayout = (LinearLayout) findViewById(R.id.onboarding_position_header);
        mPager = (ViewPager) findViewById(R.id.onboarding_view_pager);
        // Keeps up to four pages on each side of the current one alive, so nearby steps keep their
        // views when the user pages away.
        mPager.setOffscreenPageLimit(4);

        //This is an abstract method to load up the fragments.
        mFragmentList = loadFragments();

        // Built from the support fragment manager, with the list returned by loadFragments().
        mAdapter = new BaseOnboardingAdapter(mFragmentList, getSupportFragmentManager());

        mPager.setAdapter(mAdapter);

        // Notification and special-launch data in the starting intent are handled even during
        // onboarding; onNewIntent does the same for later intents.
        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);
        // At start both arguments are 0, so the first header ends up marked.
        updatePositionHeader(mPreviousPage, mPager.getCurrentItem());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Utils.handleNotification(intent, this);
        Utils.handleSpecialLaunch(intent, this);
    }

    @Override
    public void onBackPressed() {

        //Get the current fragment.
        Fragment currentFragment = mFragmentList.get(mPager.getCurrentItem());
        //Get its manager.
        FragmentManager fragmentManager = currentFragment.getChildFragmentManager();

        // The first page is checked before any nested back stack, so Back on the first step always
        // goes to the system.
        if (mPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else if(fragmentManager.getBackStackEntryCount() > 0) {
            //Check for nested fragments to pop the backstack too.
            fragmentManager.popBackStack();
        }else{
            // Going back from page 3, for example, marks header 2 and unmarks header 3.
            mPreviousPage = getCurrentPage();
            mPager.setCurrentItem(mPager.getCurrentItem()-1);
            updatePositionHeader(mPager.getCurrentItem(), mPreviousPage);
        }
    }

    public int getCurrentPage() {
        return mPager.getCurrentItem();
    }

    /*
     *  Standard onclicks
     */
    public void onClickNext() {
        // On the last page, Next finishes onboarding instead of paging.
        if(mPager.getCurrentItem() == mAdapter.getCount()-1){
            onOnboardingFinish();
        }else {
            mPreviousPage = getCurrentPage();
            mPager.setCurrentItem(mPager.getCurrentItem()+1);
            updatePositionHeader(mPager.getCurrentItem(),mPreviousPage);
        }
    }

    protected void onOnboardingFinish() {
        // Notify it was completed
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        // Completion is stored before leaving, so the flag is already set by the time the splash
        // activity starts.
        AnalyticsManagerVersion4.trackEvent(this,
                getString(R.string.analytics_category_onboarding),
                getString(R.string.analytics_action_complete),
                getString(R.string.analytics_label_onboarding_completed));

        // Push to home page
        startActivity(SplashAppActivity.getLaunchIntent(this, new Intent()));
        // Finishing removes onboarding from the back stack once the home flow starts.
        finish();
    }

    protected void updatePositionHeader(int nextPage, int previousPage) {
        // A page with no matching header child gives null. The exception is caught and printed, so
        // paging goes on with the header only partly updated.
        try {
            TextView previousText = (TextView) mHeaderLayout.getChildAt(previousPage);
            TextView currentText = (TextView) mHeaderLayout.getChildAt(nextPage);


            unselectPositionText(previousText);
            selectPositionText(currentText);

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unselected steps use the outline drawable and the selected step uses the filled one.
     */
    private void unselectPositionText(TextView textView) {
        textView.setTextColor(getUnselectedTextColor());
        textView.setBackgroundDrawable(getUnselectedTextBackground());
    }

    private void selectPositionText(TextView textView) {
        textView.setTextColor(getSelectedTextColor());
        textView.setBackgroundDrawable(getSelectedTextBackground());
    }

    private int getUnselectedTextColor() {
        return getResources().getColor(R.color.onboarding_circle_text_u);
    }

    private int getSelectedTextColor() {
        return getResources().getColor(R.color.onboarding_circle_text_s);
    }

    private Drawable getUnselectedTextBackground() {
        return getResources().getDrawable(R.drawable.onboarding_header_circle_outline);
    }

    private Drawable getSelectedTextBackground() {
        return getResources().getDrawable(R.drawable.onboarding_header_circle_filled);
    }

    /*
     *  Start of implemented callback methods
     */

    @Override
    public void onClickLocationContinue() {
        if(ProximityManager.shouldShowBLE_UI(this)) {
            onClickNext();
        } else {
            onClickNext();
        }
    }

    @Override
    public void onClickUseMyLocation() {
        // Opens the system location settings; the pager does not move.
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        startActivity(intent);
    }

    @Override
    public void onClickBluetoothNext() {
        onClickNext();
    }

    @Override
    public void onClickBluetoothSkip() {
        // A skip is logged as a skipped screen, then advances just like Next.
        AnalyticsManagerVersion4.trackEvent(this,
                getString(R.string.analytics_category_onboarding),
                getString(R.string.analytics_action_onboarding_screen_skipped),
                getString(R.string.analytics_label_onboarding_bluetooth_name));

        onClickNext();
    }

    @Override
    public void onClickLoginFacebook() {
        AnalyticsManagerVersion4.trackEvent(this,
                getString(R.string.analytics_category_onboarding),
                getString(R.string.analytics_action_onboarding_login),
                getString(R.string.analytics_label_facebook));

        Intent intent;

        // The Facebook button toggles: if already logged in, it opens settings set to log out
        // automatically; otherwise settings set to log in automatically.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            intent = SettingsActivity.createIntentForAutoLogoutFacebook(this);
        } else {
            intent = SettingsActivity.createIntentForAutoLoginFacebook(this);
        }

        startActivity(intent);
    }

    @Override
    public void onClickLoginTwitter() {
        AnalyticsManagerVersion4.trackEvent(this,
                getString(R.string.analytics_category_onboarding),
                getString(R.string.analytics_action_onboarding_login),
                getString(R.string.analytics_label_twitter));

        // Twitter logout happens in place with no screen; only login goes through settings.
        if (PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
            PreferencesFactory.getActiveSocialPreferences().logOutTwitter();
        } else {
            Intent intent = SettingsActivity.createIntentForAutoLoginTwitter(this);
            startActivity(intent);
        }
    }

    @Override
    public void onClickNotificationSave() {
        onClickNext();
    }

    @Override
    public void onClickSocialSave() {
        onClickNext();
    }

    /**
     * Must return the steps in display order; onCreate calls it once, before the adapter is built.
     */
    public abstract List<Fragment> loadFragments();

    @Override
    public void onClickOnsiteNext() {
        onClickNext();
    }

    @Override
    public void onClickSyncLogIn() {
        // Login and sign-up open their own activities and leave the pager where it is.
        Intent intent = new Intent(this, SyncLoginActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickSyncSignUp() {
        Intent intent = new Intent(this, SyncSignUpActivity.class);
        startActivity(intent);
    }

    @Override
    public void onClickSyncSkip() {
        onClickNext();
    }

    /**
     * Ignores the view and advances like the other step callbacks.
     */
    public void onClickSkip(View v) {
        onClickNext();
    }

}
