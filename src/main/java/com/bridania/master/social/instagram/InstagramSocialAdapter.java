/*
 * Binds Instagram posts into instagram_list_item rows, building on MediaAdapter's view holder,
 * date formatting and image binding. Each row shows the like count, an optional comment count, the
 * creation time, the username, a caption line with the username highlighted, and two images. The
 * highlight color is read from resources on the first bind and cached in a field.
 */
package com.bridania.master.social.instagram;

import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.social.InstagramPost;
import com.bridania.master.social.base.MediaAdapter;

import java.util.ArrayList;
import java.util.List;

public class InstagramSocialAdapter extends MediaAdapter {

    private List<InstagramPost> mItems;
    private int mTextColor;

    public InstagramSocialAdapter(List<InstagramPost> list) {
        // A null list becomes an empty one, so getCount and getItem work on an empty feed.
        mItems = list != null ? list : new ArrayList<InstagramPost>(0);
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public InstagramPost getItem(int position) {
        return mItems.get(position);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.instagram_list_item;
    }

    @Override
    public void populateMediaView(int currentPosition, View root, MediaAdapter.ViewHolder viewHolder, boolean isNew) {
        // Zero means not yet loaded; a resource color that is exactly 0 would simply be looked up
        // again on every bind.
        if (mTextColor == 0)
            mTextColor = root.getContext().getResources().getColor(R.color.social_main_color);

        InstagramPost post = getItem(currentPosition);

        //set likes
        TextView likesTextView = (TextView) root.findViewById(R.id.media_likes);
        likesTextView.setText(root.getContext().getString(R.string.media_likes, post.likeCount));

        //set comments if available
        TextView commentsTextView = (TextView) root.findViewById(R.id.media_comments);
        // Both branches set visibility because a recycled row may still carry the other state from
        // an earlier post.
        if (post.commentCount > 0) {
            commentsTextView.setVisibility(View.VISIBLE);
            commentsTextView.setText(root.getContext().getString(R.string.media_view_comments, post.commentCount));
        } else {
            commentsTextView.setVisibility(View.GONE);
        }

        viewHolder.createdTextView.setText(getFormattedDate(post.created_time, root.getContext()));
        viewHolder.usernameTextView.setText(post.username);
        viewHolder.statusTextView.setText(getStatusText(post));

        // Cleared first so a reused row starts blank instead of showing the previous post's
        // pictures until bindImage supplies the new ones.
        viewHolder.thumbnailImageView.setImageBitmap(null);
        viewHolder.pictureImageView.setImageBitmap(null);

        bindImage(post.profile_picture, viewHolder.thumbnailImageView);
        bindImage(post.thumbnail_url, viewHolder.pictureImageView);
    }

    private CharSequence getStatusText(InstagramPost post) {
        // The bold and color spans cover only the username, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the
        // appended caption outside them: username "ana" and caption "sunset" give "ana sunset"
        // styled on positions 0 to 3.
        SpannableStringBuilder ssb = new SpannableStringBuilder(post.username);

        int start = 0;
        int end = ssb.length();

        ssb.setSpan(new StyleSpan(Typeface.BOLD), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.setSpan(new ForegroundColorSpan(mTextColor), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(" " + post.caption);

        return ssb;
    }

}
