/*
 * Binds a list of Facebook posts into the shared media row layout. Each row shows the author name,
 * the formatted creation time and the message text, plus the post picture when a picture URL is
 * present.
 */
package com.bridania.master.social.news.facebook;

import android.text.TextUtils;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.model.FacebookPost;
import com.bridania.master.social.base.MediaAdapter;

import java.util.List;

public class FacebookNewsAdapter extends MediaAdapter {

	private List<FacebookPost> mItems;

	public FacebookNewsAdapter(List<FacebookPost> items) {
		mItems = items;
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public FacebookPost getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public void populateMediaView(int position, View view, ViewHolder vh, boolean isNew) {
		if (isNew) {
			// Only fresh rows get the default thumbnail; recycled rows keep whatever they already
			// show.
			vh.thumbnailImageView.setImageResource(R.drawable.list_view_default_ic);
		}

		FacebookPost post = getItem(position);

		vh.usernameTextView.setText(post.getName());
		vh.createdTextView.setText(getFormattedDate(post.getCreatedTime(), view.getContext()));
		vh.statusTextView.setText(post.getMessage());
		// Clearing first stops a recycled row from keeping the previous post's picture when this
		// post has none.
		vh.pictureImageView.setImageBitmap(null);
		if (!TextUtils.isEmpty(post.getPictureUrl())) {
			bindImage(post.getPictureUrl(), vh.pictureImageView);
		}
	}
}
