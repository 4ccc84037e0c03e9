/*
 * Lazily loads two fonts from the app's assets, taking each asset path from a string resource.
 * Each font is kept in a static field, so later calls reuse the same Typeface.
 */
package com.bridania.master.util;

import android.content.Context;
import android.graphics.Typeface;

import com.bridania.master.R;

import java.util.Hashtable;

public class MyTypefaces {
	public static Typeface mNameFont;
	public static Typeface mLikesFont;
	
	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();
	
	private final static String TAG = MyTypefaces.class.getSimpleName();
	
	/**
	 * Any Context works: only its assets and resources are read, and only while the field is still
	 * null.
	 */
	public static Typeface getNameFont(Context context) {
		if(mNameFont == null)
			mNameFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.lineup_list_item_name_font));
		
		return mNameFont;
	}
	
	public static Typeface getLikesFont(Context context) {
		if(mLikesFont == null)
			mLikesFont = Typeface.createFromAsset(context.getAssets(), context.getResources().getString(R.string.lineup_list_item_likes_font));
		
		return mLikesFont;
	}
}
