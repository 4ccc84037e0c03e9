/*
 * Binds SharingFriend rows into the horizontal friend strip. Each row shows the friend's name, a
 * profile image loaded through a BitmapCache owned by this adapter, and two text lines chosen from
 * the schedule count and the location flag. The adapter keeps the list reference it is given, so
 * item count and contents come directly from that list.
 */
package com.bridania.master.onboarding;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.BitmapCache;

import java.util.List;

public class SharingSetupFriendsAdapter extends RecyclerView.Adapter<SharingSetupFriendsAdapter.Holder>{

    private Context mContext;
    private BitmapCache mCache;
    private List<SharingSetupFragment.SharingFriend> mFriendList;




    public SharingSetupFriendsAdapter(Context context, List<SharingSetupFragment.SharingFriend> friends){
        this.mContext = context;
        // Each adapter gets its own cache. onReady builds a new adapter on every load, so images
        // are fetched again after a reload.
        this.mCache = new BitmapCache();
        this.mFriendList = friends;
    }

    @Override
    public SharingSetupFriendsAdapter.Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        View v = LayoutInflater.from(context).inflate(R.layout.onboarding_share_friend_item, parent, false);

        return new Holder(v);

    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        SharingSetupFragment.SharingFriend friend = mFriendList.get(position);
        // Location sharing availability is checked again at bind time, not only when the data was
        // loaded.
        boolean hasLocation = (LocationShareManager.isSharingLocationAvailable() && friend.sharingLocation);
        // -1 marks a friend with no shared schedule, while 0 is a shared schedule with no locally
        // known events.
        boolean hasScheduled = (friend.eventsScheduled != -1);

        // For example, eventsScheduled 2 with location shows "2 Scheduled Events" above the
        // location string, and eventsScheduled 0 without location shows "0 Scheduled Events" with
        // an empty bottom line.
        if(hasScheduled && hasLocation){
            holder.sharing_text_top.setText(friend.eventsScheduled + " Scheduled Events");
            holder.sharing_text_bottom.setText(mContext.getString(R.string.onboarding_friend_is_sharing_location));
        } else if(hasScheduled){
            holder.sharing_text_top.setText(friend.eventsScheduled + " Scheduled Events");
            holder.sharing_text_bottom.setText("");
        } else{
            // Reached whenever no schedule is shared, so the top line always carries the location
            // message in this case.
            holder.sharing_text_top.setText(mContext.getString(R.string.onboarding_friend_is_sharing_location));
            holder.sharing_text_bottom.setText("");
        }

        holder.name.setText(friend.facebookFriend.name);

        // Asks for a 300 by 300 profile image URL. The cache then loads that image into the row's
        // image view.
        mCache.bindImage(friend.facebookFriend.getProfileImageUrl(300, 300), holder.profilePic);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        return mFriendList.size();
    }

    /**
     * Looks up the row's four views once, so binding does not search the layout again.
     */
    protected static class Holder extends RecyclerView.ViewHolder{

        protected ImageView profilePic;
        protected TextView name;
        protected TextView sharing_text_top;
        protected TextView sharing_text_bottom;

        public Holder(View v) {
            super(v);

            profilePic = (ImageView) v.findViewById(R.id.onboarding_share_friend_img);
            name = (TextView) v.findViewById(R.id.onboarding_share_friend_fname);
            sharing_text_top = (TextView) v.findViewById(R.id.onboarding_share_friend_text_top);
            sharing_text_bottom = (TextView) v.findViewById(R.id.onboarding_share_friend_text_bottom);
        }
    }
}
