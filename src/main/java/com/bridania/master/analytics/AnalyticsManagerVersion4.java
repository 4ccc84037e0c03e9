package com.bridania.master.analytics;

import android.content.Context;

import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;
import com.segment.analytics.Analytics;
import com.segment.analytics.Options;
import com.segment.analytics.Properties;
import com.segment.analytics.Traits;

/**
 * Static helpers that send screen views, events and user identity through Segment. Every track
 * call here turns off the bundled Mixpanel integration for that call only.
 */
public class AnalyticsManagerVersion4 {

	public static void trackScreenView(Context context, Class<?> screenClass) {
		String screenName = getScreenName(context, screenClass);

		trackScreenView(context, screenName);
	}

	public static void trackScreenView(Context context, String screenName) {
		Analytics.with(context).track("Viewed " + screenName, new Properties(), new Options().setIntegration(Analytics.BundledIntegration.MIXPANEL, false));
	}

	private static String getScreenName(Context context, Class<?> cls) {
		String canName = cls.getCanonicalName();

		// The screen name comes from a string resource whose name is the class's canonical name.
		// Each tracked class needs a matching string resource.
		int resId = context.getResources().getIdentifier(canName, "string", context.getPackageName());
		// getIdentifier returns 0 when no such resource exists. That case is reported as a
		// NullPointerException, so a missing resource crashes the caller.
		if (resId == 0) {
			throw new NullPointerException("Could not find analytic screen name for " + canName);
		}

		return context.getString(resId);
	}

	public static void trackEvent(final Context context, String category, String action) {
		trackEvent(context, category, action, null);
	}

	/**
	 * Place an event hit.
	 *
	 * @param context
	 * @param category
	 *            the category for the event.
	 * @param action
	 *            the action for the event.
	 * @param label
	 *            the label for the event.
	 */
	public static void trackEvent(final Context context, String category, String action, String label) {
		// With no value given, the event is sent with a value of 0.
		trackEvent(context, category, action, label, 0);
	}

	/**
	 * Place an event hit.
	 *
	 * @param context
	 * @param category
	 *            the category for the event.
	 * @param action
	 *            the action for the event.
	 * @param label
	 *            the label for the event.
	 * @param value
	 *            the value for the event
	 */
	public static void trackEvent(final Context context, String category, String action, String label, long value) {
		// The label is always put under "label", even when it is null, as it is from the
		// three-argument overload.
		Analytics.with(context).track(action, new Properties().putCategory(category).putValue("label", label).putValue(value), new Options().setIntegration(Analytics.BundledIntegration.MIXPANEL, false));
	}

	/**
	 * Identifies the user by id and optional email, adding Facebook and Twitter traits when those accounts are logged in.
	 *
	 * @param userId
	 *            the user's unique id
	 * @param email
	 *            the user's email, may be null
	 */
	public static void trackUser(final Context context, long userId, String email) {
		// With a null email, no traits are sent and only the id identifies the user.
		Analytics.with(context).identify(String.valueOf(userId), email != null ? new Traits().putEmail(email) : null, null);

		//User is logged in with Facebook
		if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {

			FacebookUtil.retrieveAccount(new FacebookUtil.RetrieveAccountCallback() {

				@Override
				public void onComplete(FacebookAccount facebookAccount) {
					String firstName = facebookAccount.firstname;
					String lastName = facebookAccount.lastname;
					String id = facebookAccount.id;

					// Each Facebook trait goes in its own identify call with no user id.
					Analytics.with(context).identify(new Traits().putValue("firstName", firstName));
					Analytics.with(context).identify(new Traits().putValue("lastName", lastName));
					Analytics.with(context).identify(new Traits().putValue("facebookId", id));

				}

				// Errors are ignored, so the user stays identified by id and email only.
				@Override
				public void onError(Exception exception) {
					//couldn't retrieve account
				}
			});
		}

		if (PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn()) {
			// The stored Twitter id is sent as a Long trait.
			Analytics.with(context).identify(new Traits().putValue("twitterId", Long.valueOf(PreferencesFactory.getActiveSocialPreferences().getUserTwitterId())));
		}
	}
}
