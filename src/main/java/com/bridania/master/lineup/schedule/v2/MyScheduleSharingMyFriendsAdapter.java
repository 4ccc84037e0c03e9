/*
 * List adapter with one row per friend schedule in a SchedulesDataSet. Each row shows the friend's
 * picture, the name found in the data set's friend list, and how many of the friend's scheduled
 * events are in the given id list. Rows are recycled through a view holder. findFacebookFriend is
 * also used by the friends fragment to pass the matching account on.
 */
package com.bridania.master.lineup.schedule.v2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.sharing.Schedule;
import com.bridania.master.util.BitmapCache;

import java.util.List;

public class MyScheduleSharingMyFriendsAdapter extends LifeCycleAdapter {
	private FriendsScheduleSharingFragment.SchedulesDataSet mDataset;
	protected BitmapCache mCache;
	private List<Long> mEventIds;

	public MyScheduleSharingMyFriendsAdapter(FriendsScheduleSharingFragment.SchedulesDataSet dataset, List<Long> event_ids) {
		mDataset = dataset;
		mEventIds = event_ids;
		mCache = new BitmapCache();
	}

	@Override
	public int getCount() {
		int size = 0;
		try {
			// An unavailable schedules list counts as zero rows.
			size = mDataset.schedules.size();
		} catch(Exception exception) { }
		return size;
	}

	@Override
	public Schedule getItem(int position) {
		return mDataset.schedules.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;

		if (convertView == null) {
			LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
			convertView = mInflater.inflate(R.layout.my_schedule_share_friends_list_item, null);
			holder = new Holder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		Schedule schedule = getItem(position);
		// Clears the recycled row's picture and shows the default icon before binding, so a
		// previous friend's picture is not left showing meanwhile.
		holder.img.setImageBitmap(null);
		holder.img.setImageResource(R.drawable.list_view_default_ic);
		mCache.bindImage(schedule.getProfileImageUrl(100, 100), holder.img);
		holder.name.setText(findFacebookName(schedule.facebook_id));
		int numShown = 0;
		// Counts only ids present in mEventIds; for example, event ids 4, 7 and 9 with only 4 and
		// 9 stored gives "2" followed by the plural text.
		for (int eventId : schedule.event_ids) {
			if (mEventIds.contains((long)eventId)) {
				numShown++;
			}				
		}
		String postfix;
		// Only a count of exactly 1 uses the singular text; 0 uses the plural.
		if(numShown == 1){
			postfix = " " + convertView.getContext().getString(R.string.schedule_share_event_scheduled);
		} else {
			postfix = " " + convertView.getContext().getString(R.string.schedule_share_events_scheduled);
		}
		
		holder.events.setText(numShown + postfix);

		return convertView;
	}

	private String findFacebookName(String facebookId) {
		// Stays empty when no friend matches the id.
		String name = "";
		FacebookFriend facebookFriend = findFacebookFriend(facebookId);
		if(facebookFriend != null){
			name = facebookFriend.name;
		}
		return name;
	}
	public FacebookFriend findFacebookFriend(String facebookId) {
		for (FacebookFriend facebookFriend : mDataset.facebookFriends) {
			// Case-insensitive match that returns the first friend found, or null; each friend
			// must carry a non-null id.
			if (facebookFriend.id.equalsIgnoreCase(facebookId)) {
				return facebookFriend;
			}
		}
		return null;
	}

	private static class Holder {
		public ImageView img;
		public TextView name;
		public TextView events;

		public Holder(View v) {
			img = (ImageView) v.findViewById(R.id.my_schedule_friends_item_img);
			name = (TextView) v.findViewById(R.id.my_schedule_friend_name);
			events = (TextView) v.findViewById(R.id.my_schedule_friend_events);
		}
	}
}
