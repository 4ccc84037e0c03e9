/*
 * Hosts the grid screen: createIntent packs a display mode and an optional event type id into
 * extras, and onCreate reads them back with defaults of -1 and -3 and passes them to a new
 * GridViewFragment. When an event is clicked, the fragment calls onClickEvent, which opens that
 * event's detail screen.
 */
package com.bridania.master.grid;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.LaunchManager;
import com.bridania.master.R;
import com.bridania.master.base.PagerActivity;
import com.bridania.master.lineup.event.EventDetailActivity;
import com.bridania.master.util.BundleChecker;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.EventDao;

public class GridViewActivity extends PagerActivity implements GridViewFragment.Callback {

	private static final String TAG = GridViewActivity.class.getSimpleName();

	public static Intent createIntent(Context context, int mode) {
		Intent intent = new Intent(context, LaunchManager.getGridViewActivityClass(context));
		intent.putExtra("grid_mode", mode);
		return intent;
	}

	public static Intent createIntent(Context context, int mode, long eventTypeId) {
		Intent intent = createIntent(context, mode);

		// -3 is also the default in onCreate, so leaving the extra out reads back as the same
		// value.
		if (eventTypeId != -3L) {
			intent.putExtra("event_type_id", eventTypeId);
		}
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setDrawerAllEnabled(false);
		setTitle(R.string.grid_view);

		long eventTypeId = BundleChecker.getExtra("event_type_id", -3L,
				getIntent().getExtras()).longValue();
		int mode = BundleChecker.getExtra("grid_mode", -1, getIntent().getExtras()).intValue();
		// After recreation the fragment manager restores the existing fragment, so a new one is
		// added only on first creation to avoid a duplicate.
		if (savedInstanceState == null) {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();

			GridViewFragment f = GridViewFragment.newInstance(mode, eventTypeId);
			ft.add(android.R.id.content, f);
			ft.commit();
		}

	}
	
	@Override
	public void onClickEvent(long eventId) {
		// The stored event is loaded so that its link can be passed to the detail screen along
		// with the id.
		Event event = new EventDao().getItem(eventId);
		Intent intent = EventDetailActivity.createEventIntent(this, eventId, event.getLink());
		startActivity(intent);

	}
}
