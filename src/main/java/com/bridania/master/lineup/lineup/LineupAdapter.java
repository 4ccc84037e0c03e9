/*
 * Binds performers to lineup rows showing name, thumbnail, like count and an alert marker, reusing
 * rows through a Holder in the view's default tag. Each bind looks up current state through new
 * AttendingDao and LikedPerformerDao instances and the preferences. That state covers schedule
 * colour, whether likes are shown, liked colour and whether an event alert is set. The list can be
 * swapped with setData.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.data.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.theme.ThemeManager;
import com.bridania.master.util.ImageUrlBuilder;
import com.android.volley.toolbox.NetworkImageView;
import com.garravik.data.model.Performer;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.LikedPerformerDao;

import java.util.List;

public class LineupAdapter extends LifeCycleAdapter {

    private List<Performer> mData;

    private final LayoutInflater mInflater;
    private final Context mContext;
    private String likeLabel;
    private String likesLabel;

    private boolean mIsOrdered = false;

    public LineupAdapter(Context context, List<Performer> data) {
        // The application context is kept for resources and colours, so the adapter does not hold
        // the Context it was given.
        mContext = context.getApplicationContext();
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    @Override
    public int getCount() {
        // getCount and getItem treat a null list as empty. getItemId and getView index the list
        // without that check.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Performer getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are performer ids.
        return mData.get(position).getPerformerId();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final Holder holder;
        if (convertView == null) {
            // Inflated without a parent, so the item layout's root layout parameters are not
            // applied from the list view.
            convertView = mInflater.inflate(R.layout.lineup_list_item, null);
            holder      = new Holder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder)convertView.getTag();
            // Clears the recycled row's image so a performer without an image URL does not show
            // the previous performer's picture.
            holder.image.setImageUrl(null,DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
        }

        final Performer model = mData.get(position);
        final String titleText;

        titleText = model.getName();

        // Prefixes a 1-based position when ordering is on; for example, position 2 and name "Band"
        // give "3. Band".
        if (mIsOrdered) {
            String formattedText = position + 1 + ". " + titleText;
            holder.name.setText(formattedText);
        } else {
            holder.name.setText(titleText);
        }

        // Decides the name colour: the theme's scheduled colour for a scheduled performer, a fixed
        // colour otherwise.
        final boolean isScheduled = new AttendingDao().isPerformerScheduled(model.getPerformerId());

        holder.name.setTextColor( isScheduled ? ThemeManager.getScheduledTextColor(mContext): mContext.getResources().getColor(R.color.lineup_list_item_not_scheduled));

        long likes = model.getLikesCount();
        likeLabel = mContext.getString(R.string.like_label);
        likesLabel = mContext.getString(R.string.likes_label);
        // The singular label is used only for exactly one like. For example, 1 gives "1 " plus the
        // like label, and 0 or 2 give the plural label.
        holder.likes.setText(likes + (likes == 1 ? " " + likeLabel : " " + likesLabel));

        // The likes text shows only when likes are enabled, whatever the row showed before.
        if (PreferencesFactory.getActiveAppPreferences().hasLikesEnabled()) {
            holder.likes.setVisibility(View.VISIBLE);
            boolean isLiked = new LikedPerformerDao().isLiked(model.getPerformerId());
            if (isLiked) {
                holder.likes.setTextColor(mContext.getResources().getColor(R.color.main_fest_color));
            } else {
                holder.likes.setTextColor(mContext.getResources().getColor(R.color.artist_detail_not_liked));
            }
        } else holder.likes.setVisibility(View.INVISIBLE);

        // A null URL leaves the default image below. Otherwise a 100×100 face-cropped version is
        // loaded.
        if(model.getOriginalImageUrl() != null) {
            holder.image.setImageUrl(ImageUrlBuilder.appendQuery(model.getOriginalImageUrl(), "fit=crop&crop=face&w=100&h=100"),
                    DataFetcher.getInstance(convertView.getContext().getApplicationContext()).getImageLoader());
        }

        holder.image.setDefaultImageResId(R.drawable.list_view_default_ic);

        // The alert marker shows when an event alert is stored in the preferences for this
        // performer id.
        if(PreferencesFactory.getEventPreferences().isEventAlertScheduled(model.getPerformerId())){
            holder.alert.setVisibility(View.VISIBLE);
        } else {
            holder.alert.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Swaps the list read by getCount and getView. No refresh of the list view is triggered here.
     */
    public void setData(List<Performer> data) {
        mData = data;
    }

    /**
     * Caches the four child views of a row, looked up once when it is inflated.
     */
    private static class Holder {
        public NetworkImageView image;
        public TextView name;
        public TextView likes;
        public ImageView alert;

        public Holder(View v) {
            image = (NetworkImageView) v.findViewById(R.id.lineup_list_item_image);
            name  = (TextView) v.findViewById(R.id.lineup_list_item_name);
            likes = (TextView) v.findViewById(R.id.lineup_list_item_likes);
            alert = (ImageView) v.findViewById(R.id.lineup_list_item_alert_toggle);
        }
    }
}
