/*
 * Base screen for profile pages that hosts a fragment supplied by the subclass in the content
 * frame and chains its closing through activity results. Every activity it starts is launched for
 * a result. When a started screen, or the home button here, finishes with the finish_all flag,
 * this activity sets the same flag on its own result and finishes. A stack of such screens
 * therefore closes one after another.
 */
package com.bridania.master.profile;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;

public abstract class ProfileActivity extends BaseActivity {

    private static final String TAG = ProfileActivity.class.getSimpleName();

    //Profile Fragment
    protected ProfileFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDrawerAllEnabled(false);

        // After recreation the fragment manager has already restored the fragment, so it is reused
        // instead of adding a second copy to the frame.
        if (mFragment == null && savedInstanceState != null) {
            android.support.v4.app.Fragment existing =
                    getSupportFragmentManager().findFragmentById(R.id.content_frame);
            if (existing instanceof ProfileFragment) {
                mFragment = (ProfileFragment) existing;
            }
        }
        if (mFragment == null) {
            mFragment = createProfileFragment();
            // A subclass may return null, in which case nothing is added.
            if (mFragment != null) {
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.content_frame, mFragment);
                ft.commit();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean eventHandled = false;

        int itemID = item.getItemId();
        if (itemID == android.R.id.home) {
            finishAll();
            eventHandled = true;
        } else {
            eventHandled = super.onOptionsItemSelected(item);
        }
        return eventHandled;
    }

    /**
     * Request code 3941 is the one onActivityResult checks; results that come back under other
     * request codes do not trigger finishAll.
     */
    @Override
    public void startActivity(Intent intent) {
        // Any activities started through this class will perform our "finish_all" logic.
        startActivityForResult(intent, 3941);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A result without data, or with the flag absent or false, leaves this activity open.
        if (requestCode == 3941 && data != null) {
            if (BundleChecker.getExtra("finish_all", false, data.getExtras())) {
                finishAll();
            }
        }
    }

    /**
     * Propogate finish call up the stack.
     */
    private void finishAll() {
        // RESULT_OK with finish_all set to true is what a parent ProfileActivity looks for in
        // onActivityResult.
        Intent resultIntent = new Intent();
        resultIntent.putExtra("finish_all", true);
        setResult(RESULT_OK, resultIntent);
        finish();
    }

    //Subclass this method to create your profile fragment
    public abstract ProfileFragment createProfileFragment();
}
