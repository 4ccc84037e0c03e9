/*
 * Full-screen host for RadioHistoryFragment with the navigation drawer turned off; the home button
 * closes it.
 */
package com.bridania.master.radio.history;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class RadioHistoryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        // Adds the fragment only on a fresh start: after recreation the fragment manager restores
        // it, and adding again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, RadioHistoryFragment.class.getName()));
            ft.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean success;

        // Home finishes the activity, returning to the screen that opened it.
        if (item.getItemId() == android.R.id.home) {
            finish();
            success = true;
        } else {
            success = super.onOptionsItemSelected(item);
        }

        return success;
    }
}
