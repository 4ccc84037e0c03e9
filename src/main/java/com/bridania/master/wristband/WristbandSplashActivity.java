/*
 * Shows the wristband splash and routes the user onward: into WristbandActivity's registration
 * flow, to a web registration page, or past the splash to the app's launch destination. The static
 * getLaunchIntent maps the stored launch mode to a destination activity and is shared with
 * WristbandActivity when registration completes. Notification and special-launch data on the
 * starting intent are handled on each resume.
 */
package com.bridania.master.wristband;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.discover.DiscoverActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.web.WebActivity;

public class WristbandSplashActivity extends BaseActivity implements WristbandSplashFragment.Callback {

    /**
     * Fills the caller's intent instead of returning one, so callers add flags afterwards. In
     * WRISTBAND_WEBVIEW mode the splash is the destination only until it has been shown once; any
     * mode without a case throws IllegalStateException.
     */
    public static void getLaunchIntent(Context context, Intent launchIntent) {
        switch (PreferencesFactory.getGlobalPreferences().getLaunchMode()) {
            case HOME:
                launchIntent.setClass(context, LandingActivity.class);
                break;
            case DISCOVER:
                launchIntent.setClass(context, DiscoverActivity.class);
                break;
            case LINEUP:
                launchIntent.setClass(context, LineupTabActivity.class);
                launchIntent.putExtra("show_slide_menu", true);
                break;
            case WRISTBAND_WEBVIEW:
                if (PreferencesFactory.getGlobalPreferences().hasSplashShown()) {
                    launchIntent.setClass(context, LandingActivity.class);
                } else {
                    launchIntent.setClass(context, WristbandSplashActivity.class);
                }
                break;
            default:
                throw new IllegalStateException("LAUNCH_MODE must have a valid MODE");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        setTitle(getString(R.string.wristband_registration_title));

        // Only on first creation; after recreation the fragment manager restores the splash
        // fragment.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, WristbandSplashFragment.newInstance());
            ft.commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on creation, using the intent the activity was started
        // with.
        Utils.handleNotification(getIntent(), this);
        Utils.handleSpecialLaunch(getIntent(), this);
    }

    @Override
    public void onClickBannarooWristBand() {
    }

    @Override
    public void onClickBasicWristBand() {
        // This activity is not finished, so pressing back on the first registration step returns
        // to the splash.
        onClickWristband(WristbandActivity.createIntent(this));
    }

    public void onClickWristband(Intent intent) {
        startActivity(intent);
    }

    @Override
    public void onClickWristBandWebView() {
        final Intent launchIntent = new Intent();
        // By this point the splash fragment's view has marked the splash as shown, so in
        // WRISTBAND_WEBVIEW mode this resolves to LandingActivity instead of reopening the splash.
        getLaunchIntent(WristbandSplashActivity.this, launchIntent);
        startActivity(launchIntent);

        // Started after the destination so the web page opens on top of it; finish then removes
        // the splash beneath both.
        final Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", PreferencesFactory.getActiveAppPreferences().getWristbandRegistrationUrl());
        startActivity(intent);

        finish();
    }

    @Override
    public void onClickSkip() {
        final Intent launchIntent = new Intent();
        getLaunchIntent(WristbandSplashActivity.this, launchIntent);
        // Unlike the web-view path, the destination is started with NEW_TASK and CLEAR_TOP,
        // matching the hand-off after registration completes.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(launchIntent);
        finish();
    }
}
