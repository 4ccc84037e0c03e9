/*
 * Hosts SyncSignUpFragment under the sign-up title with the drawer turned off and answers its two
 * callbacks. Choosing log-in opens SyncLoginActivity and finishes this one. A Facebook request
 * records an analytics event and, if Facebook is not logged in, starts the settings screen with an
 * intent made for automatic Facebook login. The fragment reads the account after the user returns.
 */
package com.bridania.master.sync.signup;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sync.login.SyncLoginActivity;

public class SyncSignUpActivity extends BaseActivity implements SyncSignUpFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.sync_sign_up);

        setDrawerAllEnabled(false);

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, SyncSignUpFragment.newInstance());
            ft.commit();
        }
    }

    @Override
    public void onClickLoginFacebook() {
        // The event is recorded on every call, even when no login screen is started.
        AnalyticsManagerVersion4.trackEvent(this, getString(R.string.analytics_category_onboarding), getString(R.string.analytics_action_onboarding_login), getString(R.string.analytics_label_facebook));

        // If Facebook is already logged in, nothing is started, and the fragment's onResume check
        // finds the login in place.
        if(!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            Intent intent = SettingsActivity.createIntentForAutoLoginFacebook(this);
            startActivity(intent);
        }
    }

    @Override
    public void onClickLogIn() {
        Intent intent = new Intent(this, SyncLoginActivity.class);
        startActivity(intent);

        finish();
    }
}
