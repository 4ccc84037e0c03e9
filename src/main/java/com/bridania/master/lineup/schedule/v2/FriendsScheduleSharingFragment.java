/*
 * Shows the signed-in user's friends and their shared schedules, with a toggle that turns sharing
 * of the user's own schedule on or off. On each resume it picks between the login prompt and the
 * sharing views based on Facebook login. It syncs the toggle and empty-state text with
 * ScheduleShareManager and, when logged in, asks ModelCore for the "FriendSchedule" data set with
 * itself as the loader. reload builds a SchedulesDataSet of friends and schedules, and onReady
 * wraps it in a MyScheduleSharingMyFriendsAdapter that is attached only while sharing is on.
 * Tapping a row opens MyScheduleSharingFriendActivity with that friend's schedule and account.
 */
package com.bridania.master.lineup.schedule.v2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.util.BundleChecker;
import com.bridania.master.view.FestToggle;
import com.garravik.data.wrapper.EventDao;

import java.util.ArrayList;
import java.util.List;

public class FriendsScheduleSharingFragment extends BaseListFragment implements DataSet.DataSetLoader {
	
	private MyScheduleSharingMyFriendsAdapter mFriendsAdapter;
	private FestToggle mShareToggle;
	private TextView mEmptyTitle;
	private TextView mEmptyText;
	private long mLineupFilterId;
	private View login_view;
	private View empty_view;
	private View share_view;
	/**
	 * Friend list cached by the first reload that gets a non-null result; later reloads reuse it,
	 * so a null fetch is retried next time while an empty list is kept.
	 */
	private List<FacebookFriend> mfriends;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.my_friend_schedule_sharing_new, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		login_view = view.findViewById(R.id.my_friend_schedule_sharing_me_login_new);
		empty_view = view.findViewById(R.id.my_friend_schedule_sharing_me_empty_new);
		mEmptyTitle = (TextView) empty_view.findViewById(R.id.my_schedule_friends_text);
		mEmptyText = (TextView) empty_view.findViewById(R.id.my_schedule_friends_empty_text);
		// Falls back to -3 when the argument is absent; it is passed on unchanged as the
		// "EventType" extra when a row is opened.
		mLineupFilterId = BundleChecker.getExtra("lineup_filter_id", -3L, getArguments()).longValue();
		mShareToggle = (FestToggle) view.findViewById(R.id.share_schedule_toggle);
		share_view = view.findViewById(R.id.schedule_share_friends_share_toggle);
		
		// Routes taps on the Facebook button and the toggle to onClick below.
		registerForClickListener(R.id.my_schedule_fb_button, R.id.share_schedule_toggle);

		setHasOptionsMenu(true);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Both view updates run on every resume, so a login completed in the settings screen
		// opened from here shows once the user returns.
		updateEmptyView();
		refreshToggle();

		// Without a login no data set is requested, and the list keeps whatever adapter it already
		// had.
		if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
			ModelCore.getCore().requestDataSet("FriendSchedule", this);
		}
	}

	/**
	 * Logged in hides the login prompt and shows the empty-state and share toggle; logged out does
	 * the reverse.
	 */
	private void updateEmptyView() {
		boolean loggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
		login_view.setVisibility(loggedIn ? View.GONE : View.VISIBLE);
		empty_view.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
		share_view.setVisibility(loggedIn ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Mirrors the stored sharing flag: when sharing, the title shows the empty-friends text and
	 * the extra text is visible; when not sharing, the title asks the user to turn sharing on and
	 * the extra text is hidden.
	 */
	private void refreshToggle() {
		mShareToggle.setChecked(ScheduleShareManager.isSharingSchedule());
		mEmptyTitle.setText(ScheduleShareManager.isSharingSchedule() 
				? R.string.schedule_friends_empty_title 
				: R.string.schedule_friends_turn_on);
		mEmptyText.setVisibility(ScheduleShareManager.isSharingSchedule() ? View.VISIBLE : View.GONE);
	}

	/**
	 * While logged out, a tap leads to Facebook login and leaves the flag unchanged. While logged
	 * in, the flag is flipped, a schedule push is triggered, and the views are refreshed. The data
	 * set is then requested again so onReady can attach or clear the list for the new state.
	 */
	private void onClickShareToggle() {
		if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
			ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
			ScheduleShareManager.triggerSchedulePush();
			refreshToggle();
			ModelCore.getCore().requestDataSet("FriendSchedule", this);
		} else {
			startActivity(SettingsActivity.createIntentForAutoLoginFacebook(getActivity()));
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.share_schedule_toggle) {
			onClickShareToggle();
		} else if (viewId == R.id.my_schedule_fb_button) {
			startActivity(SettingsActivity.createIntentForAutoLoginFacebook(getActivity()));
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Intent intent = new Intent(getActivity(), MyScheduleSharingFriendActivity.class);
		intent.putExtra("EventType", mLineupFilterId);
		intent.putExtra("Schedule", mFriendsAdapter.getItem(position));
		// findFacebookFriend returns null when no loaded friend's id matches, so the activity can
		// receive a null account.
		intent.putExtra("FacebookAccount", mFriendsAdapter.findFacebookFriend(mFriendsAdapter.getItem(position).facebook_id));
		startActivityForResult(intent, 0);
	}

	@Override
	public DataSet load() {
		// The first load takes the same path as a reload, with no previous data set.
		return reload(null);
	}

	@Override
	public DataSet reload(DataSet current) {
		
		if(mfriends == null) {
			mfriends = FacebookShareUtil.retrieveFacebookFriends();
		}

		// Both lists start empty so the adapter never gets null lists; they are replaced only when
		// at least one friend is known, so zero friends gives an empty list.
		SchedulesDataSet dataset = new SchedulesDataSet();
		dataset.facebookFriends = new ArrayList<FacebookFriend>();
		dataset.schedules = new ArrayList<Schedule>();
		
		if(mfriends != null && mfriends.size() > 0) {
			dataset.facebookFriends = mfriends;
			dataset.schedules = ScheduleShareManager.retrieveFriendsSchedulesByFriends(mfriends);
		}
		return dataset;
	}

	@Override
	public void onReady(DataSet dataset) {
		// The cast holds because reload only returns a SchedulesDataSet.
		SchedulesDataSet data_set = (SchedulesDataSet) dataset;
		EventDao mEventDao = new EventDao();
		// All locally stored event ids are read so the adapter counts only those of each friend's
		// scheduled events that exist here.
		List<Long> event_ids_to_use = mEventDao.getAllEventIds(); 
	
		mFriendsAdapter = new MyScheduleSharingMyFriendsAdapter(data_set, event_ids_to_use);
		// The adapter is set only while attached to an activity; with sharing off the list is
		// cleared, so friends' schedules appear only while the user shares their own.
		if(getActivity() != null){
			if(ScheduleShareManager.isSharingSchedule()) {
				setListAdapter(mFriendsAdapter);
			} else {
				setListAdapter(null);
			}			
		}
	}

	/**
	 * Holder passed from reload to onReady and then read by the adapter; the fragment fills both
	 * public lists directly.
	 */
	public static class SchedulesDataSet implements DataSet  {
		public List<FacebookFriend> facebookFriends;
		public List<Schedule> schedules;
	}
}
