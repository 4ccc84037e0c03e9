/*
 * Hosts the Appetize screens in one activity, swapping a single fragment inside the appetize_act
 * container according to device support, login state and callbacks from the child fragments.
 * onCreate loads Appetize settings into static Preferences fields and picks the first screen. Each
 * show method replaces whatever is on display. The callbacks chain the show methods so that signup
 * leads to card details and then to the logged-in screen, while login and logout move between the
 * login and logged-in screens.
 */
package com.bridania.master.appetize;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.appetize.login.AppetizeLoggedInFragment;
import com.bridania.master.appetize.login.AppetizeLoginFragment;
import com.bridania.master.appetize.signup.AppetizeCardDetailFragment;
import com.bridania.master.appetize.signup.AppetizeSignupFragment;
import com.bridania.master.appetize.utils.Preferences;
import com.bridania.master.appetize.utils.User;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;

public class AppetizeActivity extends BaseActivity
    implements AppetizeLoggedInFragment.Callback,
                AppetizeLoginFragment.Callback,
			    AppetizeCardDetailFragment.Callback,
                AppetizeSignupFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.appetize_activity);
        setTitle(getString(R.string.appetize_title));

        // The settings are copied before the savedInstanceState check, so the static Preferences
        // fields are filled again on every creation, including after a configuration change.
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        Preferences.API_KEY = appPrefs.getResString(R.string.APPETIZE_API_KEY);
        Preferences.venueId = appPrefs.getResInteger(R.integer.APPETIZE_VENUE_ID);
        Preferences.sourceServerParam = appPrefs.getResString(R.string.APPETIZE_SOURCE_SERVER_PARAM);
        Preferences.isAppetizeLogEnabled = appPrefs.getResBoolean(R.bool.APPETIZE_IS_LOG_ENABLED);
        Preferences.isUsingStageAPI = appPrefs.getResBoolean(R.bool.APPETIZE_IS_USING_STAGE_API);
        Preferences.showPoweredByAppetizeBadge = appPrefs.getResBoolean(R.bool.APPETIZE_SHOW_APPETIZE_BADGE);

        // On re-creation the fragment manager restores the displayed fragment itself, so a first
        // screen is only chosen on a fresh launch.
        if (savedInstanceState != null) return;
        // Devices without Bluetooth LE get the not-supported screen whatever the login state.
        // Otherwise a logged-in user goes to the logged-in screen and anyone else to signup.
        if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            showNotSupported();
        } else if (User.isUserLogged(getApplicationContext()))
            showLoggedIn();
        else
            showSignup();
    }

    /**
     * None of the show methods adds its transaction to the back stack; each one simply replaces
     * the current screen.
     */
    public void showLoggedIn() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.appetize_act, AppetizeLoggedInFragment.newInstance());
        ft.commit();
    }

    public void showLogIn() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.appetize_act, AppetizeLoginFragment.newInstance());
        ft.commit();
    }

    public void showSignup() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.appetize_act, AppetizeSignupFragment.newInstance());
        ft.commit();
    }

    public void showNotSupported() {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.appetize_act, AppetizeNotSupportedFragment.newInstance());
        ft.commit();
    }

	public void showCardDetail() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.appetize_act, AppetizeCardDetailFragment.newInstance());
		ft.commit();
	}

    @Override
    public void onClickSupport() {
        // Builds a plain-text send intent addressed to the single support address read from
        // resources, started with the new-task flag.
        Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
        emailIntent.setType("text/plain");
        String[] email = {getString(R.string.appetize_support_email)};
        emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, email);
        emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(emailIntent);
    }

    @Override
    public void onClickSignUp() {
        showSignup();
    }

    @Override
    public void onClickAppetizeLogin() {
        showLogIn();
    }

    @Override
    public void onSuccessfulLogin() {

		// Pops the most recent back-stack entry, if there is one, before the logged-in screen
		// replaces the current one.
		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();
        showLoggedIn();
    }

    @Override
    public void onSuccessfulSignup() {

		FragmentManager fragmentManager = getSupportFragmentManager();
		fragmentManager.popBackStack();
		// A completed signup continues to card entry rather than going straight to the logged-in
		// screen.
		showCardDetail();
    }

	@Override
	public void onSuccessfulCardInfo() {
		// Saving card details ends the signup flow the same way a login does, on the logged-in
		// screen.
		onSuccessfulLogin();
	}

	@Override
	public void onClickLogout() {

		// Only the screen changes here; this method clears no login state.
		showLogIn();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
