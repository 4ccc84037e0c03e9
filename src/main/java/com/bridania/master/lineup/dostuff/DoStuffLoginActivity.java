/*
 * Hosts the DoStuff login screen. It is a plain activity with the navigation drawer switched off,
 * and each time it is created its content frame gets a fresh DoStuffLoginFragment.
 */
package com.bridania.master.lineup.dostuff;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class DoStuffLoginActivity extends BaseActivity {

    /**
     * The intent carries no extras, because the screen needs no input to start.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, DoStuffLoginActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);
        setTitle(R.string.dostuff_sync_title);

        // replace swaps out whatever the frame already holds, so an activity recreated after a
        // configuration change ends up with one login fragment rather than two stacked copies.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        Fragment fragment = DoStuffLoginFragment.newInstance();
        ft.replace(R.id.content_frame, fragment);
        ft.commit();
    }
}
