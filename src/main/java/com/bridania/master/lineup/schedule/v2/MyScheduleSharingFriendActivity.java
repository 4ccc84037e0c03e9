/*
 * Displays one friend's shared schedule, started with a Schedule, the matching FacebookAccount
 * (possibly null) and an event-type id as extras. Each resume rebinds the list, adding a header
 * once with the friend's profile picture, cover picture, name and an Add All button. The
 * schedule's event ids are loaded as Event rows and sorted by start time. The rows are installed
 * after a background task finishes, wrapped in day and time separators. Add All schedules each
 * friend event not yet in the user's schedule, posts each to the server, and hides the button once
 * every event is scheduled.
 */
package com.bridania.master.lineup.schedule.v2;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.lineup.event.EventDaySeparatorFactory;
import com.bridania.master.lineup.event.EventTimeSeparatorFactory;
import com.bridania.master.lineup.event.EventsAdapter;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.BitmapCache;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Event;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyScheduleSharingFriendActivity extends BaseActivity {
	public static final String TAG = MyScheduleSharingFriendActivity.class.getSimpleName();

	private Schedule schedule;
	private FacebookAccount facebookAccount;
	protected BitmapCache mCache;
	protected LayoutInflater mInflater;
	protected ListView mListView;
	private Button mAddAllBtn;
	/**
	 * Null until the first background task completes, then replaced on each resume's bind.
	 */
	private EventsAdapter mMyScheduleAdapter = null;
	private long mLineupFilterId;

	private ImageView mProfileImage;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The activity expects to be started with extras; the account parcelable may be null when
		// no friend matched the schedule.
		schedule = extras.getParcelable("Schedule");
		facebookAccount = extras.getParcelable("FacebookAccount");
		mLineupFilterId = extras.getLong("EventType", -3L);
		setContentView(R.layout.my_schedule_share_friend_activity);
		setDrawerAllEnabled(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mInflater = LayoutInflater.from(this);

		// Created once and kept across resumes; the header's profile and cover images both bind
		// through it.
		if (mCache == null) {
			mCache = new BitmapCache();
		}

		// The list is bound again on every resume, so scheduled state and Add All
		// visibility pick up changes made elsewhere.
		mListView = (ListView) findViewById(R.id.my_schedule_share_friend_events_list);

		// Must run first: on the first resume it builds the header that assigns mAddAllBtn, which
		// the visibility update reads.
		processScheduleObject();
		updateAddAllVisibility();
	}

	/**
	 * Events already scheduled are skipped, so pressing again does not toggle them off. Each new
	 * event is first marked scheduled locally and then posted. The listener clears the failed flag
	 * and stores the returned attending id on success, or marks the event failed on error.
	 */
	public void onClickAddAll(View v) {
		for(int event: schedule.event_ids){
			final Long eventId = new Long(event);
			final AttendingDao attendingDao = new AttendingDao();

			if (!attendingDao.isScheduled(eventId)) {
				attendingDao.toggleScheduledEvent(eventId);

				try {
					UserDataLoader.postAttending(getApplicationContext(), eventId, attendingDao, new UserDataLoader.OnPostAttendingDataLoaderListener() {
						@Override
						public void onFinished(long attendingId) {
							attendingDao.markAsFailed(eventId, false);
							attendingDao.setAttendingId(eventId, attendingId);
							Log.d(TAG, "Posting Attending successful for event " + eventId);
						}

						@Override
						public void onError() {
							attendingDao.markAsFailed(eventId, true);
							Log.e(TAG, "Posting Attending failed for event " + eventId);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		// Redraws the rows so they show the new scheduled state.
		mMyScheduleAdapter.notifyDataSetChanged();

		updateAddAllVisibility();
	}

	private void updateAddAllVisibility() {
		if (myScheduleContainsAllFriendEvents()) {
			mAddAllBtn.setVisibility(View.GONE);
		} else {
			mAddAllBtn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops at the first event that is not scheduled; an empty event list returns true, which
	 * hides Add All.
	 */
	private boolean myScheduleContainsAllFriendEvents() {
		AttendingDao attendingDao = new AttendingDao();

		for (int event : schedule.event_ids) {
			Long eventId = new Long(event);
			if (!attendingDao.isScheduled(eventId)) {
				return false;
			}
		}

		return true;
	}
	
	protected void processScheduleObject() {
		bindHeaderImages(facebookAccount, mListView);
		bindListData(schedule);
	}

	protected void bindHeaderImages(FacebookAccount facebookAccount, ListView list) {
		// The header is built only on the first resume; later resumes keep the existing header and
		// its button.
		if (list.getHeaderViewsCount() > 0) {
			return;
		}
		final LinearLayout header = (LinearLayout)mInflater.inflate(R.layout.my_schedule_share_me_header, null);
		mAddAllBtn = (Button)header.findViewById(R.id.schedule_share_add_all_btn);
		LinearLayout mBtnHolder = (LinearLayout)header.findViewById(R.id.my_schedule_friends_btn_holder);

		mBtnHolder.setVisibility(View.GONE);

		// A schedule whose facebook id matches no loaded friend comes without an account, and its
		// header keeps the layout's default picture and no name.
		if (facebookAccount != null) {
			String profImgUrl = facebookAccount.getProfileImageUrl(172, 172);

			mProfileImage = (ImageView)header.findViewById(R.id.my_schedule_me_profile_img);

			mCache.bindImage(profImgUrl, mProfileImage);
			// The cover URL arrives through the callback and is bound into the header then; on
			// error the layout's default cover stays.
			FacebookUtil.retrieveCoverImageUrl(facebookAccount.id,
					new FacebookUtil.RetrieveCoverImageUrlCallback() {

				@Override
				public void onError(Exception error) {
					Log.e(TAG, "error getting cover image\n" + error.getMessage());
				}

				@Override
				public void onComplete(String coverImageUrl) {
					Log.d(TAG, "cover pic url: " + coverImageUrl);
					ImageView mCoverImg = (ImageView) header.findViewById(R.id.my_schedule_me_cover_img);
					mCache.bindImage(coverImageUrl, mCoverImg);
				}
			});

			TextView name = (TextView) header.findViewById(R.id.my_schedule_me_name);
			name.setText(facebookAccount.name);
		}

		if (list.getHeaderViewsCount() == 0) {
			// Added as non-selectable, so tapping the header does nothing.
			list.addHeaderView(header, null, false);
		}
	}

	private void bindListData(final Schedule schedule) {
		// Each int event id is widened to Long for the DAO lookup.
		List<Long> eventIds = new ArrayList<Long>(schedule.event_ids.size());
		for (Integer event_id : schedule.event_ids) {
			if (mLineupFilterId != -3L) {
				try {
					eventIds.add(Long.valueOf(event_id));
				} catch (Exception e) {}
			} else {
				eventIds.add(Long.valueOf(event_id));
			}
		}
		
		final List<Event> eventList = new EventDao().getEventsFromIds(eventIds);

		Log.d(TAG, "Num events:" + eventList.size());
		
		// sort by start times
		Collections.sort(eventList, new Comparator<Event>() {
			@Override
			public int compare(Event object1, Event object2) {
				long start1 = object1.getStartsAtInMillis();
				long start2 = object2.getStartsAtInMillis();
				// Compares explicitly rather than subtracting, so large millisecond gaps cannot
				// overflow an int result. Equal start times keep their order because
				// Collections.sort is stable.
				return start1 < start2 ? -1 : (start1 == start2 ? 0 : 1);
			}
			
		});

		if (mMyScheduleAdapter != null) {
			// Pauses the adapter from the previous bind before the task creates its replacement.
			mMyScheduleAdapter.onPause();
		}

		// eventList is captured here; the adapter is built from it when the task's onPostExecute
		// runs on the UI thread.
		Utils.executeSafely(new RetrieveScheduleListTask(new RetrieveScheduleListCallback() {

			@Override
			public void onSchedulesRetrieved(List<Schedule> scheduleList) {
				mMyScheduleAdapter = new EventsAdapter(eventList);
				mMyScheduleAdapter.onResume();
				createSeparators(mMyScheduleAdapter);
			}
		}));
	}

	/**
	 * Wraps the events adapter with the day and then the time separator factories and sets the
	 * result as the list adapter, replacing any earlier one. The header survives because it
	 * belongs to the ListView itself.
	 */
	public void createSeparators(EventsAdapter adapter) {

		LifeCycleAdapter baseAdapter = adapter;

		List<SeparatorAdapter.SeparatorFactory<Event>> factories = new ArrayList<SeparatorAdapter.SeparatorFactory<Event>>();

		EventDaySeparatorFactory mDaySeparator = new EventDaySeparatorFactory(this);
		EventTimeSeparatorFactory mTimeSeparator = new EventTimeSeparatorFactory(this);
		factories.add(mDaySeparator);
		factories.add(mTimeSeparator);

		mListView.setAdapter(new SeparatorAdapter(baseAdapter, factories));
	}

	/**
	 * Fetches all friends' schedules off the UI thread and passes them to the callback from
	 * onPostExecute on the UI thread.
	 */
	class RetrieveScheduleListTask extends AsyncTask<Object, Object, List<Schedule>> {
		private RetrieveScheduleListCallback mCallback;

		public RetrieveScheduleListTask(RetrieveScheduleListCallback callback) {
			mCallback = callback;
		}

		@Override
		protected List<Schedule> doInBackground(Object... params) {
			return ScheduleShareManager.retrieveAllFriendsSchedules();
		}

		@Override
		protected void onPostExecute(List<Schedule> resultList) {
			super.onPostExecute(resultList);

			mCallback.onSchedulesRetrieved(resultList);
		}
	}

	public interface RetrieveScheduleListCallback {
		public abstract void onSchedulesRetrieved(List<Schedule> scheduleList);
	}
}
