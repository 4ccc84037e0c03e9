/*
 * Standalone screen that shows PhotoBingoPrizesFragment with the navigation drawer disabled, and
 * finishes when the home button is pressed.
 */
package com.bridania.master.photobingo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class PhotoBingoPrizesActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);
        // The drawer is disabled on every creation, but the fragment is added only on the first,
        // since the fragment manager restores it afterwards.
        if (savedInstanceState != null) return;

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.content_frame, Fragment.instantiate(this, PhotoBingoPrizesFragment.class.getName()));
        ft.commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int id = menuItem.getItemId();

        // Home finishes this activity, returning to whichever screen started it.
        if (id == android.R.id.home) {
            finish();
            return true;
        } else {
            return super.onOptionsItemSelected(menuItem);
        }
    }
}
