/*
 * Hosts the sync choice screen by placing a SyncParentFragment in the content frame and answering
 * its three callbacks. Skip just closes this screen. Log-in and sign-up each open their own
 * activity and finish this one, so it is not left underneath them.
 */
package com.bridania.master.sync;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.sync.login.SyncLoginActivity;
import com.bridania.master.sync.signup.SyncSignUpActivity;

public class SyncActivity extends BaseActivity implements SyncParentFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The navigation drawer is turned off here, as it is on the log-in and sign-up screens.
        setDrawerAllEnabled(false);

        // After recreation the fragment manager restores the fragment it already had, so adding
        // one again would give two copies.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, SyncParentFragment.newInstance());
            ft.commit();
        }
    }

    @Override
    public void onClickSyncSkip() {
        finish();
    }

    @Override
    public void onClickSyncLogIn() {
        Intent intent = new Intent(this, SyncLoginActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    public void onClickSyncSignUp() {
        Intent intent = new Intent(this, SyncSignUpActivity.class);
        startActivity(intent);

        finish();
    }
}
