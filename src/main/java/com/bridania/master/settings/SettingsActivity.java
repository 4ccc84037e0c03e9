/*
 * Hosts the settings screen in a single SettingsFragment and serves as that fragment's callback.
 * The intent factories take the target class from LaunchManager and can add auto-login extras.
 * onCreate reads those extras and either finishes at once with RESULT_OK when the requested
 * Facebook or Twitter state already holds, or hands the type to the fragment through its
 * arguments. The callback methods open Twitter login, the emergency FAQ details and DoStuff login.
 */
package com.bridania.master.settings;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.lineup.dostuff.DoStuffLoginActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.TwitterLoginActivity;
import com.bridania.master.social.faq.FaqDetailsActivity;
import com.bridania.master.util.BundleChecker;

public class SettingsActivity extends BaseActivity implements SettingsFragment.Callback {

    public static Intent createIntent(final Context ctx) {
        // The target class comes from LaunchManager.getSettingsClass, not from this class literal,
        // so every factory here builds its intent the same way.
        return new Intent(ctx, getActivityClass(ctx));
    }

    public static Intent createIntentForAutoLoginFacebook(final Context ctx) {
        final Intent intent = new Intent(ctx, getActivityClass(ctx));
        // AUTO_LOGIN makes onCreate read AUTO_LOGIN_TYPE, and type 1 selects the Facebook login
        // path there.
        intent.putExtra("AUTO_LOGIN", true);
        intent.putExtra("AUTO_LOGIN_TYPE", 1);
        return intent;
    }

    public static Intent createIntentForAutoLoginTwitter(final Context ctx) {
        final Intent intent = new Intent(ctx, getActivityClass(ctx));
        intent.putExtra("AUTO_LOGIN", true);
        intent.putExtra("AUTO_LOGIN_TYPE", 2);
        return intent;
    }

    public static Intent createIntentForAutoLogoutFacebook(final Context ctx) {
        final Intent intent = new Intent(ctx, getActivityClass(ctx));
        // Logout reuses the AUTO_LOGIN flag and only differs by type 3.
        intent.putExtra("AUTO_LOGIN", true);
        intent.putExtra("AUTO_LOGIN_TYPE", 3);
        return intent;
    }

    private static Class<?> getActivityClass(final Context context) {
        return LaunchManager.getSettingsClass(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        final Bundle extras = getIntent().getExtras();
        // A missing extra or missing bundle gives false, so an intent from createIntent opens
        // settings with empty fragment arguments.
        final boolean autoLogin = BundleChecker.getExtra("AUTO_LOGIN", false, extras);

        final Bundle args = new Bundle();

        if (autoLogin) {
            // A type other than 1, 2 or 3 matches no branch and leaves args empty, so the fragment
            // opens with no automatic action.
            final int autoLoginType = BundleChecker.getExtraOrThrow("AUTO_LOGIN_TYPE", Integer.class, extras);

            // 1 = Facebook login, 2 = Twitter login, 3 = Facebook logout
            if (autoLoginType == 1) {
                // If Facebook is already logged in there is nothing to do, so the caller gets
                // RESULT_OK and this activity finishes.
                if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    args.putInt("AUTO_LOGIN_TYPE", 1);
                }
            } else if (autoLoginType == 2) {
                if (PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    args.putInt("AUTO_LOGIN_TYPE", 2);
                }
            } else if (autoLoginType == 3) {
                // This check is inverted because type 3 is a logout: it finishes only when
                // Facebook is already logged out.
                if (!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
                    setResult(Activity.RESULT_OK);
                    finish();
                } else {
                    args.putInt("AUTO_LOGIN_TYPE", 3);
                }
            }
        }

        if (savedInstanceState == null) {
            performFragmentTransaction(args);
        }
    }

    public void performFragmentTransaction(Bundle args) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        // onCreate calls this only on first creation, so after recreation the restored fragment
        // is kept.
        ft.replace(R.id.content_frame, Fragment.instantiate(this, SettingsFragment.class.getName(), args));

        ft.commit();
    }

    @Override
    public void showTwitterLogin() {
        // Twitter login is started for a result with request code 0.
        startActivityForResult(new Intent(this, TwitterLoginActivity.class), 0);
    }

    @Override
    public void onClickEmergencyContact() {
        final Intent intent = new Intent(this, FaqDetailsActivity.class);
        // Opens FAQ details on the emergency category from the active app preferences, titled with
        // the emergency contact string.
        intent.putExtra("id", PreferencesFactory.getActiveAppPreferences().getFaqEmergencyCatId());
        intent.putExtra("screen", 1);
        intent.putExtra("title", getString(R.string.settings_emergency_contact));
        startActivity(intent);
    }

    @Override
    public void logInDoStuff() {
        startActivity(DoStuffLoginActivity.createIntent(this));
    }
}
