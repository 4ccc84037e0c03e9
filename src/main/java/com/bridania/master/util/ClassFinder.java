/*
 * Resolves classes by fully qualified name through the caller's Context class loader. When a class
 * is not present, it logs and returns null, so callers can start optional screens only when they
 * exist in the app. Findable gives fixed names to the classes other code asks for, and the String
 * overload accepts any name.
 */
package com.bridania.master.util;

import android.content.Context;
import android.util.Log;

public class ClassFinder {
	public static final String TAG = ClassFinder.class.getSimpleName();

	/**
	 * Each constant stores the fully qualified name passed to loadClass. The constant name and the
	 * class name need not match; for example, EventsActivity maps to AppListActivity.
	 */
	public static enum Findable {
		SlackerActivity("com.slacker.gui.SlackerRadioAndroidPlugin"),
		GroupMeFragment("com.groupme.demo.GroupMeDemoFragment"),
		GroupMeActivity("com.groupme.demo.GroupMeDemoActivity"),
		EvertbriteActivity("com.bridania.master.eventbrite.EventbriteTicketActivity"),
        PoiExploreActivity("com.bridania.master.retail.PoiExploreActivity"),
		WhamCityActivity("com.android.whamcitylights.WhamCityActivity"),
		EventsActivity("com.bridania.master.promoter.AppListActivity"),
        TourLineupActivity("com.bridania.ft.TourLineupTabActivity"),
        TourCoreLineupActivity("com.bridania.ft.CoreLineupTabActivity"),
        TourWebViewTabActivity("com.bridania.ft.TourWebViewTabActivity"),
        TourLocationActivity("com.bridania.ft.TourLocationActivity"),
        CreateGroupActivity("com.groupme.sdk.activity.GroupCreateActivity"),
        BracketTownTabActivity("com.bridania.ncaa.BracketTownTabActivity"),
        MusicFestTabActivity("com.bridania.ncaa.musicfest.MusicFestTabActivity"),
        TipoffTailgateTabActivity("com.bridania.ncaa.TipoffTailgateTabActivity"),
        SpotifyPlusDefaultRadioTabActivity("com.bridania.master.spotify.SpotifyPlusDefaultRadioTabActivity"),
        FullScheduleTabActivity("com.bridania.ncaa.fullschedule.FullScheduleTabActivity"),
        BroadwayBounceTabActivity("com.bridania.ncaa.BroadwayBounceTabActivity"),
        SuperSaturdayTabActivity("com.bridania.ncaa.SuperSaturdayTabActivity"),
        TourneyTownTabActivity("com.bridania.ncaa.TourneyTownTabActivity"),
        PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity");

		private String className;
		private Findable(String className) {
			this.className = className;
		}
		
		public String getClassName(){
			return className;
		}
	};

	/**
	 * Only ClassNotFoundException is caught, so a missing class comes back as null and the caller
	 * has to check for it before building an Intent.
	 */
	public static Class<?> findClass(Context ctx,Findable className){
		ClassLoader loader = ctx.getClassLoader();
		Class<?> slackerClass = null;
		try {
			slackerClass = loader.loadClass(className.getClassName());
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Failed to load:" + className.getClassName(), e);
		}
		return slackerClass;
	}
	
	/**
	 * Performs the same lookup for an arbitrary name string and gives the same null result on
	 * failure.
	 */
	public static Class<?> findClass(Context ctx, String className){
		ClassLoader loader = ctx.getClassLoader();
		Class<?> slackerClass = null;
		try {
			slackerClass = loader.loadClass(className);
		} catch (ClassNotFoundException e) {
			Log.e(TAG, "Failed to load:" + className, e);
		}
		return slackerClass;
	}
	
}
