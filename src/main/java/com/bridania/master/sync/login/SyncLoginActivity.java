/*
 * Hosts SyncLoginFragment under the log-in title with the drawer turned off. When the user chooses
 * sign-up instead, it opens SyncSignUpActivity and finishes itself, so the log-in and sign-up
 * screens replace each other rather than stacking.
 */
package com.bridania.master.sync.login;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.sync.signup.SyncSignUpActivity;

public class SyncLoginActivity extends BaseActivity implements SyncLoginFragment.Callback {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.sync_log_in);
        setDrawerAllEnabled(false);

        // The fragment is added only on first creation, because after recreation it is restored.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, SyncLoginFragment.newInstance());
            ft.commit();
        }

    }

    @Override
    public void onClickSignUp() {
        Intent intent = new Intent(this, SyncSignUpActivity.class);
        startActivity(intent);

        finish();
    }
}
