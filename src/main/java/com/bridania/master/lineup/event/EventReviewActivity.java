/*
 * Shows the reviews for one event. It reads the required event id from the launching intent, loads
 * that event and adds an EventReviewFragment for it to the content frame.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.util.BundleChecker;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.EventDao;

public class EventReviewActivity extends BaseActivity {

	private Event mEvent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerAllEnabled(false);
		
			long eventId = BundleChecker.getExtraOrThrow("event_id", Long.class, getIntent().getExtras());
		try{
			mEvent = new EventDao().getItem(eventId);
		}catch(Exception e){
			e.printStackTrace();
	
			// If the lookup throws, the activity closes before any fragment is created.
			finish();
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		
		ft.add(R.id.content_frame, EventReviewFragment.newInstance(mEvent));
		
		ft.commit();
	}
}
