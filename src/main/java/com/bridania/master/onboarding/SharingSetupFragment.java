/*
 * An onboarding sharing step. It combines a Facebook login toggle, schedule and location sharing
 * toggles, and a horizontal list of Facebook friends who share data. refreshToggles syncs the
 * widgets with the share managers and the login preference. When logged in, it asks ModelCore for
 * the SharingDataSet with this fragment as loader: load builds the friend list, reload returns a
 * cached set when one exists, and onReady binds a new adapter. When logged out, the list is hidden
 * and an empty image shows instead.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.view.FestToggle;
import com.garravik.data.wrapper.EventDao;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the DataSet loader, so ModelCore calls load or reload and then onReady with the result.
 */
public class SharingSetupFragment extends BaseFragment implements DataSet.DataSetLoader
{
	public static SharingSetupFragment newInstance(){
		return new SharingSetupFragment();
	}

	private Callback mCallback;
	private TextView mScheduleShareTextView;
	private TextView mLocationShareTextView;
	private FestToggle mFacebookToggle;
	private FestToggle mScheduleShareToggle;
	private FestToggle mLocationShareToggle;
	private View mScheduleShareHolder;
	private View mLocationShareHolder;
	private View mEmptyImage;
	private RecyclerView mRecyclerView;


	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		mCallback = castActivity(Callback.class);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		return inflater.inflate(R.layout.onboarding_sharing_setup_fragment, container, false);
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState)
	{
		super.onViewCreated(v, savedInstanceState);

		// A horizontal layout with no scroll bar or overscroll effect shows friends as a single
		// scrolling row.
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
		mRecyclerView = (RecyclerView) v.findViewById(R.id.onboarding_share_friends_list);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setHorizontalScrollBarEnabled(false);
		mRecyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);

		mEmptyImage = v.findViewById(R.id.onboarding_share_friends_empty);
		mFacebookToggle = (FestToggle) v.findViewById(R.id.onboarding_share_fb_toggle);
		mScheduleShareTextView = (TextView) v.findViewById(R.id.onboarding_share_schedule_toggle_text);
		mLocationShareTextView = (TextView) v.findViewById(R.id.onboarding_share_location_toggle_text);
		mScheduleShareToggle = (FestToggle) v.findViewById(R.id.onboarding_share_schedule_toggle);
		mLocationShareToggle = (FestToggle) v.findViewById(R.id.onboarding_share_location_toggle);
		mScheduleShareHolder = v.findViewById(R.id.onboarding_share_schedule_holder);
		mLocationShareHolder = v.findViewById(R.id.onboarding_share_location_holder);

		// A sharing row, label included, is removed from layout when its feature is unavailable.
		mScheduleShareHolder.setVisibility(ScheduleShareManager.isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
		mLocationShareHolder.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);

		// Registers the continue button and the three toggles for onClick.
		registerForClickListener(new int[]{R.id.onboarding_share_setup_continue_btn, R.id.onboarding_share_fb_toggle, R.id.onboarding_share_location_toggle, R.id.onboarding_share_schedule_toggle});

		refreshToggles();
	}

	@Override
	public void onClick(View v)
	{
		int id = v.getId();

		if (id == R.id.onboarding_share_fb_toggle)
		{
			mCallback.onClickLoginFacebook();
		}
		else if (id == R.id.onboarding_share_schedule_toggle)
		{
			// Flips the stored value rather than the widget, then refreshes, which also requests
			// the friend data set again.
			ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
			refreshToggles();
		}
		else if (id == R.id.onboarding_share_location_toggle)
		{
			LocationShareManager.setSharingLocation(!LocationShareManager.isSharingLocation());
			refreshToggles();
		}
		else if (id == R.id.onboarding_share_setup_continue_btn)
		{
			mCallback.onClickShareContinue();
		}
		else
		{
			super.onClick(v);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		refreshToggles();
	}

	/**
	 * Syncs all toggles and label styles from stored state and shows either the friend list or the
	 * empty image. It runs on view creation, on each resume and after each sharing tap.
	 */
	private void refreshToggles()
	{
		boolean facebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

		mFacebookToggle.setChecked(facebookLoggedIn);

		mScheduleShareToggle.setEnabled(facebookLoggedIn);
		mLocationShareToggle.setEnabled(facebookLoggedIn);

		mScheduleShareToggle.setChecked(ScheduleShareManager.isSharingSchedule());
		mLocationShareToggle.setChecked(LocationShareManager.isSharingLocation());

		setTextEnabled(facebookLoggedIn);

		if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn())
		{
			// Each refresh while logged in requests the data set under SharingDataSet.ID with this
			// fragment as loader.
			ModelCore.getCore().requestDataSet(SharingDataSet.ID, this);
			mRecyclerView.setVisibility(View.VISIBLE);
			mEmptyImage.setVisibility(View.GONE);

		}
		else
		{
			mRecyclerView.setVisibility(View.GONE);
			mEmptyImage.setVisibility(View.VISIBLE);
		}
	}



	/**
	 * Logged out gives both labels the divider colour in italic. Logged in gives the info text
	 * colour in normal style.
	 */
	private void setTextEnabled(boolean facebookLoggedIn)
	{
		if (!facebookLoggedIn)
		{
			mScheduleShareTextView.setTextColor(getResources().getColor(R.color.divider_bg));
			mScheduleShareTextView.setTypeface(null, Typeface.ITALIC);

			mLocationShareTextView.setTextColor(getResources().getColor(R.color.divider_bg));
			mLocationShareTextView.setTypeface(null, Typeface.ITALIC);
		}
		else
		{
			mScheduleShareTextView.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
			mScheduleShareTextView.setTypeface(null, Typeface.NORMAL);

			mLocationShareTextView.setTextColor(getResources().getColor(R.color.onboarding_info_text_color));
			mLocationShareTextView.setTypeface(null, Typeface.NORMAL);
		}
	}

	@Override
	public DataSet load() {
		SharingDataSet data = new SharingDataSet();

		if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
			List<FacebookFriend> facebookFriends = FacebookShareUtil.retrieveFacebookFriends();

			// Names are lowercased under Locale.US before comparison, so the sort ignores case and
			// does not depend on the device locale. For example, "bob" sorts before "Carl".
			Collections.sort(facebookFriends, new Comparator<FacebookFriend>() {

				@Override
				public int compare(FacebookFriend object1, FacebookFriend object2) {
					return object1.name.toLowerCase(Locale.US).compareTo(object2.name.toLowerCase(Locale.US));
				}
			});
			// All local event ids are fetched once, before the loop, rather than once per friend.
			List<Long> allEventIds = new EventDao().getAllEventIds();
			for (FacebookFriend friend : facebookFriends) {
				// A stored location counts only while location sharing is available.
				boolean hasLocation = (LocationShareManager.isSharingLocationAvailable() && LocationShareManager.retrieveLocation(friend.id) != null);
				// Count only the friend's scheduled events that exist locally; -1 means no schedule shared
				int scheduledEvents;
				if (ScheduleShareManager.isSharingScheduleAvailable() &&
						ScheduleShareManager.retrieveSchedule(friend.id) != null) {
					Schedule schedule = ScheduleShareManager.retrieveSchedule(friend.id);
					scheduledEvents = 0;
					for (Integer eventId : schedule.event_ids) {
						// event_ids holds Integers while allEventIds holds Longs. Without the cast
						// to long, contains() would never match. Example: ids [3, 7, 9] with only
						// 3 and 9 stored locally gives a count of 2.
						if (allEventIds.contains((long) eventId.intValue())) {
							scheduledEvents++;
						}
					}
				} else {
					scheduledEvents = -1;
				}
				// This check ignores the availability flags. A friend with a stored schedule while
				// schedule sharing is unavailable is still kept, with scheduledEvents -1 and
				// hasLocation false.
				if (LocationShareManager.retrieveLocation(friend.id) == null && ScheduleShareManager.retrieveSchedule(friend.id) == null){
					continue;
				}
				data.sharingFriends.add(new SharingFriend(friend, hasLocation, scheduledEvents));
			}
		}
		return data;
	}

	@Override
	public DataSet reload(DataSet cached) {
		// A cached set is returned as-is, so repeated requests do not fetch friends again.
		if (cached == null) return load();
		else return cached;
	}

	@Override
	public void onReady(DataSet data) {
		// The cast relies on ModelCore passing back the set that load built under this ID.
		SharingDataSet sharingData = (SharingDataSet) data;
		SharingSetupFriendsAdapter adapter = new SharingSetupFriendsAdapter(getActivity(), sharingData.sharingFriends);
		mRecyclerView.setAdapter(adapter);
	}

	/**
	 * Holds the per-friend values computed in load. eventsScheduled is -1 when no schedule is
	 * shared; otherwise it counts locally known events.
	 */
	public class SharingFriend {
		public FacebookFriend facebookFriend;
		public boolean sharingLocation;
		public int eventsScheduled;

		public SharingFriend(FacebookFriend f, boolean s, int e) {
			facebookFriend = f;
			sharingLocation = s;
			eventsScheduled = e;
		}
	}

	public static class SharingDataSet implements DataSet {
		/**
		 * The key under which ModelCore stores and returns this data set.
		 */
		static final String ID = "facebookFriends";

		List<SharingFriend> sharingFriends;

		public SharingDataSet(){
			sharingFriends = new ArrayList<>();
		}
	}


	public interface Callback
	{
		void onClickShareContinue();

		void onClickLoginFacebook();
	}
}
