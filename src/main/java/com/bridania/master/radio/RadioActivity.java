/*
 * Hosts the radio screen. On first creation it adds a RadioFragment to the content frame, then
 * answers the fragment's callbacks by opening the history screen or a view intent for the
 * configured banner URL. createRadioIntent builds the intent other screens use to open it.
 */
package com.bridania.master.radio;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.history.RadioHistoryActivity;

public class RadioActivity extends BaseActivity implements RadioFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.radio_title);
        setDrawerAllEnabled(true);

        // A restored instance already gets its fragment back from the fragment manager, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, RadioFragment.class.getName()));
            ft.commit();
        }
    }

    @Override
    public void onClickHistory() {
        startActivity(new Intent(this, RadioHistoryActivity.class));
    }

    @Override
    public void onPlayStarted() {
    }

    @Override
    public void onClickTuneIn() {
        // The banner URL from the active app preferences is handed to whatever app handles
        // ACTION_VIEW for it.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(PreferencesFactory.getActiveAppPreferences().getRadioBannerUrl())));
    }


    /**
     * Sets the "StartRadio" extra to true and adds FLAG_ACTIVITY_SINGLE_TOP, so an instance
     * already on top receives the intent instead of a new one being created.
     */
    public static Intent createRadioIntent(Context context) {


        Intent intent = new Intent(context, RadioActivity.class);
        intent.putExtra("StartRadio", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        return intent;
    }
}
