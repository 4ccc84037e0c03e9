/*
 * A screen that hosts the now-and-next list in the content frame, with the drawer disabled and a
 * fixed title.
 */
package com.bridania.master.nowandnext;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NowAndNextActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

        setTitle(R.string.nowandnext_title);

        // On recreation the fragment manager restores the list fragment, so adding it again would
        // put a second one on screen.
        if (savedInstanceState != null) {
            return;
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();

        ft.add(R.id.content_frame, Fragment.instantiate(this, NowAndNextListFragment.class.getName()));

        ft.commit();
    }

}
