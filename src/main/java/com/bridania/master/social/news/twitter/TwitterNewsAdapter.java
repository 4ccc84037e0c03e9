/*
 * Binds tweets to media rows that have a flip side with reply, retweet and open actions. The flip
 * side is inflated into the row's view flipper only for a new row, and its holder is kept in the
 * flip view's tag so recycled rows reuse it. Each action passes the row's status to the
 * StatusCallback and then calls flipView; a long click on any action only flips.
 */
package com.bridania.master.social.news.twitter;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.social.base.MediaAdapter;

import java.net.URI;
import java.util.List;

import winterwell.jtwitter.Status;

public class TwitterNewsAdapter extends MediaAdapter {

    private List<Status> mItems;
    private StatusCallback mCallback;

    public TwitterNewsAdapter(List<Status> items, StatusCallback callback) {
        mItems = items;
        mCallback = callback;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Status getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public boolean hasFlipView() {
        // Tells MediaAdapter that these rows carry a flip side in their view flipper.
        return true;
    }

    @Override
    public void populateMediaView(int position, View view, final ViewHolder vh, boolean isNew) {
        FlipViewHolder fvh;
        if (isNew) {
            // Flip view
            LayoutInflater.from(view.getContext()).inflate(R.layout.media_twitter_flip, vh.viewFlipper);

            View flipView = vh.viewFlipper.findViewById(R.id.twitter_flip);
            fvh = new FlipViewHolder(flipView);
            flipView.setTag(fvh);

            // Set flip functionality
            View.OnLongClickListener flipLongClickListener = new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    flipView(vh);
                    return true;
                }

            };

            fvh.replyTextView.setOnLongClickListener(flipLongClickListener);
            fvh.retweetTextView.setOnLongClickListener(flipLongClickListener);
            fvh.openTextView.setOnLongClickListener(flipLongClickListener);
        } else {
            // Flip view
            View flipView = vh.viewFlipper.findViewById(R.id.twitter_flip);

            // Get already existing views
            fvh = (FlipViewHolder) flipView.getTag();
        }

        final Status status = getItem(position);

        vh.usernameTextView.setText(status.getUser().getName());
        vh.createdTextView.setText(getFormattedDate(status.getCreatedAt(), view.getContext()));
        vh.statusTextView.setText(status.getText());

        // The profile image is bound only for a non-null, non-empty URL.
        URI imageUrl = status.getUser().getProfileImageUrl();
        if (imageUrl != null) {
            String imageUrlString = imageUrl.toString();
            if (imageUrlString != null && !imageUrlString.isEmpty()) {
                bindImage(imageUrlString, vh.thumbnailImageView);
            }
        }

        // Click listeners are reset on every bind because they capture this position's status;
        // otherwise a recycled row would act on an earlier tweet.
        fvh.replyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onClickReply(status);
                flipView(vh);
            }
        });
        fvh.retweetTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onClickRetweet(status);
                flipView(vh);
            }
        });
        fvh.openTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCallback.onClickOpen(status);
                flipView(vh);
            }
        });

    }

    /**
     * Holds the three action views of the flip side, looked up once per row.
     */
    private class FlipViewHolder {

        public TextView replyTextView;
        public TextView retweetTextView;
        public TextView openTextView;

        public FlipViewHolder(View v) {
            this.replyTextView = (TextView) v.findViewById(R.id.media_reply);
            this.retweetTextView = (TextView) v.findViewById(R.id.media_retweet);
            this.openTextView = (TextView) v.findViewById(R.id.media_open);
        }
    }

    /**
     * Receives the status of the row whose action was clicked.
     */
    public interface StatusCallback {
        public void onClickReply(Status status);

        public void onClickRetweet(Status status);

        public void onClickOpen(Status status);
    }
}
