/*
 * Hosts NotificationsFragment in content_frame under the notifications title.
 */
package com.bridania.master.social.news;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class NotificationsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(R.string.notifications);

        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it, so adding again would create a duplicate.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, NotificationsFragment.newInstance());
            ft.commit();
        }
    }
}
