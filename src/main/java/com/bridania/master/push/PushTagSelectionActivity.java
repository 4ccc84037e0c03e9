/*
 * A screen that hosts PushTagSelectionFragment in its content frame with the navigation drawer
 * turned off. It passes the "on_site_mode" intent extra on to the fragment and closes when the
 * fragment reports a save.
 */
package com.bridania.master.push;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;

public class PushTagSelectionActivity extends BaseActivity implements PushTagSelectionFragment.Callback {
    public static final String TAG = PushTagSelectionActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        Bundle args = new Bundle();
        // If the intent has no "on_site_mode" extra, the fragment gets false.
        args.putBoolean("on_site_mode", BundleChecker.getExtra("on_site_mode", false, getIntent().getExtras()));

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, Fragment.instantiate(this, PushTagSelectionFragment.class.getName(), args));
        ft.commit();
    }

    @Override
    public void onClickNotificationSave() {
        // The fragment reports a save through this callback, and the activity closes in response.
        finish();
    }
}
