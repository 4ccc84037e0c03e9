/*
 * Plain data holder that InstagramPostLoader fills, one instance per entry of a media feed.
 */
package com.bridania.master.social;

import java.util.Date;

public class InstagramPost {
	public String caption;
	public String thumbnail_url;
	public String link;
	public String id;
	public Date created_time;
	public int commentCount;
	public int likeCount;
	public String profile_picture;
	public String username;
}
