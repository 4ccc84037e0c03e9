/*
 * Turns an event-reminder broadcast into a status-bar notification. onReceive reads the artist,
 * stage and event id from the intent, asks the event preferences how many hours and minutes
 * remain, and builds a "time left" phrase from them. It picks one of two message templates based
 * on an app preference and hands the result to showNewNotification. After posting, it deletes the
 * stored alert for that event. Every notification is posted under the same id, so a new reminder
 * replaces the one already shown.
 */
package com.bridania.master.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class NotificationReceiver extends BroadcastReceiver {
	private static final String TAG = NotificationReceiver.class.getSimpleName();
	
	@Override
	public void onReceive(Context context, Intent intent) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Bundle extras = intent.getExtras();
		String artistName = extras.getString("alert_artist_name");
		String stageName = extras.getString("alert_stage_name");
		// Bundle.getLong returns 0 when the key is absent, so a missing id is looked up as event
		// 0.
		long eventId = extras.getLong("alert_event_id");
		int diffHrs = PreferencesFactory.getEventPreferences().getEventAlertHrsUntil(eventId);
		int diffMin = PreferencesFactory.getEventPreferences().getEventAlertMinUntil(eventId);

		// Builds text like "2 hours and 1 minute" from the localized, lowercased words; either
		// part is dropped when its value is 0. When both are 0 the phrase is empty.
		StringBuilder sb = new StringBuilder();
		if (diffHrs > 0) {
			sb.append(diffHrs)
					.append(" ")
					.append(diffHrs == 1 ? context.getString(R.string.hour).toLowerCase() : context.getString(R.string.hours).toLowerCase());
		}

		if (diffMin > 0) {
			if (diffHrs > 0) {
				sb.append(" ")
						.append(context.getString(R.string.general_and))
						.append(" ");
			}
			sb.append(diffMin)
					.append(" ")
					.append(diffMin == 1 ? context.getString(R.string.minute).toLowerCase() : context.getString(R.string.minutes).toLowerCase());
		}

		String alertDiff = sb.toString();

		intent.removeExtra("alert_event_id");
		intent.removeExtra("alert_artist_name");
		intent.removeExtra("alert_stage_name");
		intent.removeExtra("alert_time_until_show");
		intent.removeExtra("alert_millis_until_show");

		Log.i(TAG, "Alert Diff = " + alertDiff + " ms");

		// Show notification
		String title = PreferencesFactory.getGlobalPreferences().getFestivalName();
		String notifText;

		// Without the stage, the template gets the artist and phrase as its format arguments;
		// otherwise it gets the artist, stage and phrase, in that order.
		if (PreferencesFactory.getActiveAppPreferences().shouldRemoveReminderStageText()) {
			notifText = context.getString(R.string.notification_will_be_starting, artistName, alertDiff);
		} else {
			notifText = context.getString(R.string.notification_will_be_playing, artistName, stageName, alertDiff);
		}

		showNewNotification(context, title, notifText);

		// The alert is removed only after it has been read and posted, so the hours and minutes
		// lookups above still find it.
		PreferencesFactory.getEventPreferences().removeEventAlert(eventId);
	}

	/**
	 * Tapping the notification opens SplashPromoterActivity with the message in the
	 * "NOTIFICATION_MSG" extra. The fixed request code 0 with FLAG_CANCEL_CURRENT replaces any
	 * earlier pending intent, so the extra always holds the newest text. Sound and vibration are
	 * OR'd into defaults after build().
	 */
	private void showNewNotification(Context context, String title, String text) {
		// Creates an Intent for the Activity
		Intent notIntent = new Intent(context, SplashPromoterActivity.class);
		notIntent.putExtra("NOTIFICATION_MSG", text);
		notIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, notIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setSmallIcon(R.drawable.status_bar_ic);
		mBuilder.setContentTitle(title);
		mBuilder.setContentText(text);
		mBuilder.setContentIntent(resultPendingIntent);
		Notification n = mBuilder.build();
		n.defaults |= Notification.DEFAULT_SOUND;
		n.defaults |= Notification.DEFAULT_VIBRATE;

		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(1001, n);

	}

}
