/*
 * Hosts the partner list screen: sets the upper-cased partners title and, on first creation only,
 * adds a PartnersFragment to the content frame.
 */
package com.bridania.master.lineup.partner;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;

public class PartnersActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String title = getString(R.string.partners_title);
        this.setTitle(title.toUpperCase());

        // On re-creation the fragment manager restores the fragment itself, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null)
        {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, PartnersFragment.newInstance());
            ft.commit();
        }
    }
}
