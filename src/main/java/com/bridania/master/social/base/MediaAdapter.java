package com.bridania.master.social.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;
import com.bridania.master.util.BitmapCache;

import java.util.Date;

import org.ocpsoft.prettytime.PrettyTime;

/**
 * Base for social feed rows (tweets, Facebook posts, Instagram media). It inflates and recycles
 * the row, keeps its views in a ViewHolder and lets subclasses fill them in populateMediaView.
 * Rows of adapters with a flip view can be turned over to a second side by a long press.
 */
public abstract class MediaAdapter extends BaseAdapter {

    private final BitmapCache mBitmapCache = new BitmapCache();
    private PrettyTime mPrettyTime;

    /**
     * Fills the row at position. isNew is true when the row view has just been inflated, false
     * when a recycled row is being rebound.
     */
    public abstract void populateMediaView(int position, View view, ViewHolder viewHolder, boolean isNew);

    /**
     * The row layout. It must hold the ids read by ViewHolder; media_flipper is needed only when
     * hasFlipView returns true.
     */
    protected int getLayoutId() {
        return R.layout.media_list_item;
    }

    /**
     * Whether rows have a second side, added by the subclass into ViewHolder.viewFlipper.
     */
    public boolean hasFlipView() {
        return false;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        boolean isNew = convertView == null;

        if (isNew) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(), parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);

            if (hasFlipView() && holder.viewFlipper != null) {
                convertView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        flipView(holder);
                        return true;
                    }
                });
            }
        } else {
            holder = (ViewHolder) convertView.getTag();

            // A recycled row always starts on its front side.
            if (holder.viewFlipper != null && holder.viewFlipper.getDisplayedChild() != 0) {
                holder.viewFlipper.setDisplayedChild(0);
            }
        }

        populateMediaView(position, convertView, holder, isNew);

        return convertView;
    }

    /**
     * Turns the row over to its other side.
     */
    protected void flipView(ViewHolder viewHolder) {
        if (viewHolder.viewFlipper != null && viewHolder.viewFlipper.getChildCount() > 1) {
            viewHolder.viewFlipper.showNext();
        }
    }

    /**
     * Loads the image at url into the view in the background; a row rebound meanwhile keeps its
     * new image.
     */
    protected void bindImage(String url, ImageView imageView) {
        if (url != null && imageView != null) {
            mBitmapCache.bindImage(url, imageView);
        }
    }

    /**
     * A relative time such as "5 minutes ago", in the language of the context; "" for no date.
     */
    protected CharSequence getFormattedDate(Date date, Context context) {
        if (date == null) {
            return "";
        }
        if (mPrettyTime == null) {
            mPrettyTime = new PrettyTime(context.getResources().getConfiguration().locale);
        }
        return mPrettyTime.format(date);
    }

    /**
     * The views shared by every media row.
     */
    public static class ViewHolder {
        public final ImageView thumbnailImageView;
        public final TextView usernameTextView;
        public final TextView createdTextView;
        public final TextView statusTextView;
        public final ImageView pictureImageView;
        public final ViewFlipper viewFlipper;

        public ViewHolder(View v) {
            thumbnailImageView = (ImageView) v.findViewById(R.id.media_thumbnail);
            usernameTextView = (TextView) v.findViewById(R.id.media_username);
            createdTextView = (TextView) v.findViewById(R.id.media_created);
            statusTextView = (TextView) v.findViewById(R.id.media_status);
            pictureImageView = (ImageView) v.findViewById(R.id.media_picture);
            viewFlipper = (ViewFlipper) v.findViewById(R.id.media_flipper);
        }
    }
}
