/*
 * Hosts WeatherFragment in the base activity's content frame with the drawer disabled. It shows a
 * sponsor menu item only when the app preferences ask for it, and it passes the fragment's banner
 * click on to the base class's onClickWeb.
 */
package com.bridania.master.weather;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class WeatherActivity extends BaseActivity implements WeatherFragment.Callback{

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        this.setDrawerAllEnabled(false);

        setTitle(R.string.weather_title);

        // On recreation the fragment manager restores the existing fragment, so adding one only
        // when there is no saved state avoids a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, WeatherFragment.class.getName()));
            ft.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = new MenuInflater(this);
        if(PreferencesFactory.getActiveAppPreferences().getShouldShowSponsorMenuItem()){
            inflater.inflate(R.menu.sponsor_menu, menu);
        }
        // Returning true keeps the options menu enabled whether or not the sponsor item was added.
        return true;
    }

    @Override
    public void onClickWeatherUnderground(View v) {
        onClickWeb(v);
    }
}
