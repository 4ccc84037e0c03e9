/*
 * Hosts the user's schedule screen and acts as its navigation hub. onCreate uses a global
 * preference to pick between a sharing-enabled schedule fragment and the plain MyScheduleFragment.
 * The Callback methods turn the fragment's clicks into Intents for the lineup, grid view, web,
 * performer detail, sync and DoStuff login screens.
 */
package com.bridania.master.lineup.schedule;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.grid.GridViewActivity;
import com.bridania.master.lineup.LineupTabActivity;
import com.bridania.master.lineup.dostuff.DoStuffLoginActivity;
import com.bridania.master.lineup.performer.PerformerDetailActivity;
import com.bridania.master.lineup.schedule.v2.ScheduleSharingFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.SyncActivity;
import com.bridania.master.web.WebActivity;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.PerformerDao;

public class MyScheduleActivity extends BaseActivity implements MyScheduleFragment.Callback {
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setTitle(R.string.AP_LINEUP_TITLE_MY_SCHEDULE);
        this.setDrawerAllEnabled(true);

        Fragment fragment;

        // The fragment is built on every call but only added on first creation. After recreation
        // the FragmentManager restores the fragment that was already attached, so adding it again
        // would stack a second copy.
        if (PreferencesFactory.getGlobalPreferences().hasScheduleShareEnabled()) {
            fragment = ScheduleSharingFragment.newInstance();
        } else {
            fragment = MyScheduleFragment.newInstance();
        }

        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, fragment);
            ft.commit();
        }
	}

	@Override
	public void onClickLineup() {
		this.startActivity(LineupTabActivity.createIntent(this));
	}

	@Override
	public void onClickGridView(int mode) {
		this.startActivity(GridViewActivity.createIntent(this, mode));
	}

	@Override
	public void onClickTickets(String url) {
		this.startActivity(WebActivity.createIntent(this, url, "TICKETS"));
	}

	@Override
	public void onClickArtist(long artistId, long eventId) {
        // The performer is loaded by artistId only to pass its link, together with the id, to the
        // detail screen.
        Performer performer = new PerformerDao().getItem(artistId);
        String performerLink = performer.getLink();

		this.startActivity(PerformerDetailActivity.createPerformerIntent(this, artistId, performerLink));
	}

	@Override
	public void onClickSyncSetup() {
		// Sync setup has no factory method here, so a plain explicit Intent is used.
		Intent intent = new Intent(this, SyncActivity.class);
		this.startActivity(intent);
	}

	@Override
	public void onClickDoStuffSetup() {
		startActivity(DoStuffLoginActivity.createIntent(this));
	}
}
