/*
 * Shows a placeholder screen: the activity takes its title from the "nothing_title" intent extra
 * when present, then fills content_frame with a NothingHereYetFragment.
 */
package com.bridania.master.general;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NothingHereYetActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Without this extra the activity keeps its default title.
        String title = getIntent().getStringExtra("nothing_title");
        if (title != null) {
            setTitle(title);
        }

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, Fragment.instantiate(this, NothingHereYetFragment.class.getName()));
        ft.commit();
    }
}
