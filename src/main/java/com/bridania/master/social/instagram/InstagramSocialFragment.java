/*
 * Supplies the Instagram list with posts from InstagramPostLoader.loadTaggedPosts, using the count
 * the base fragment requests.
 */
package com.bridania.master.social.instagram;

import com.bridania.master.social.InstagramPost;
import com.bridania.master.social.InstagramPostLoader;

import java.util.List;

public class InstagramSocialFragment extends InstagramFeedFragment {

	@Override
	protected List<InstagramPost> getPosts(int loadCount) {
		return InstagramPostLoader.loadTaggedPosts(loadCount);
	}
}
