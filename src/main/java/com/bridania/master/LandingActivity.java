package com.bridania.master;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.countdown.CountdownFragment;
import com.bridania.master.fragmentmods.LogoImageFragment;
import com.bridania.master.fragmentmods.NotificationsModFragment;
import com.bridania.master.fragmentmods.SponsorImageFragment;
import com.bridania.master.fragmentmods.WeatherModFragment;
import com.bridania.master.nowandnext.FestNowAndNextFooterFragment;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * The home screen (launch mode HOME). It stacks the home modules: the countdown (when
 * GP_HOME_COUNTDOWN_ENABLED), the festival logo, the weather and notification badges, the
 * sponsor image and the now-and-next footer. Being the root screen, it keeps the left drawer,
 * which holds the app menu, open to the user in every menu mode.
 */
public class LandingActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.landing_activity);
        setDrawerEnabled(true, false, Direction.LEFT);
        // Shows the drawer toggle's menu indicator in the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The fragment manager restores the modules itself after a configuration change.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (PreferencesFactory.getGlobalPreferences().hasHomeCountdownEnabled()) {
                ft.add(R.id.landing_countdown_container, new CountdownFragment());
            }
            ft.add(R.id.landing_logo_container, new LogoImageFragment());
            ft.add(R.id.landing_weather_container, new WeatherModFragment());
            ft.add(R.id.landing_notifications_container, new NotificationsModFragment());
            ft.add(R.id.landing_sponsor_container, new SponsorImageFragment());
            ft.add(R.id.landing_footer_container, new FestNowAndNextFooterFragment());
            ft.commit();
        }
    }

    @Override
    public void onBackPressed() {
        // An open menu is closed first; otherwise back leaves the app.
        if (isDrawerOpen(Direction.LEFT)) {
            closeDrawer(Direction.LEFT);
        } else {
            super.onBackPressed();
        }
    }
}
