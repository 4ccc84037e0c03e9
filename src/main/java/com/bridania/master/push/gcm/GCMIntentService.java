/*
 * Handles incoming GCM intents on a worker thread, turning each regular message that carries text
 * into a saved record and a system notification that opens a news detail screen. onHandleIntent
 * filters by message type and reads the text and action extras. sendNotification then timestamps
 * the message in UTC, bumps the unread count, stores the record and posts the notification. The
 * wake lock taken by the broadcast receiver is released at the end of onHandleIntent.
 */
package com.bridania.master.push.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.CurrentProcessTaskUtils;
import com.garravik.data.model.PushNotification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.TimeZone;

public class GCMIntentService extends IntentService {

	private NotificationManager mNotificationManager;

    public enum PushAction {
        NO_ACTION("no_action"),
        REFRESH_DATA("refresh_data");

        public String mAction;

        PushAction(String mode) {
            mAction = mode;
        }

        /**
         * Compares the value against each constant's string and falls back to NO_ACTION, so a
         * missing (null) or unknown value such as "foo" gives NO_ACTION, while "refresh_data"
         * gives REFRESH_DATA.
         */
        public static PushAction getAction(String actionValue) {
            for (PushAction action : PushAction.values()) {
                if (action.mAction.equals(actionValue)) {
                    return action;
                }
            }
            return NO_ACTION;
        }
    }

	public GCMIntentService() {
		super("GcmPushService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) {
			// Only regular GCM messages are handled; other message types are ignored.
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// Send errors are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				// Deleted messages are ignored
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				//Log notification received
				Log.d("GCM Service", extras.toString());

				// The text comes from the "default" extra; when it is absent, sendNotification
				// does nothing, though the wake lock is still released below.
				String pushMessage = intent.getStringExtra("default");
                PushAction action = PushAction.getAction(intent.getStringExtra("push_action"));

				/**
				 * Send the notification to be displayed with given push copy
				 */
				sendNotification(pushMessage, action);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	
	private void sendNotification(String pushMessage, PushAction action) {
        if (pushMessage != null) {
            mNotificationManager = (NotificationManager) this
                    .getSystemService(NOTIFICATION_SERVICE);

            boolean isAppRunning;
            // The app counts as running when it is in either the background or the foreground;
            // this flag is passed on to the detail screen.
            if (!CurrentProcessTaskUtils.isGarravikRunningInBackground() && !CurrentProcessTaskUtils.isGarravikRunningInForeground()) {
                isAppRunning = false;
            } else {
                isAppRunning = true;
            }

            if (action == PushAction.REFRESH_DATA) {
            }

            String message = pushMessage;

            // Ids are drawn from 0 to 999, so two notifications that draw the same id replace one
            // another in the notification shade.
            int notificationId = new Random().nextInt(1000);
            Log.d("GCM Service", "" + notificationId);

            // Generate a UTC timestamp
            Date date = new Date(System.currentTimeMillis());
            // The 'Z' is a literal, which is correct only because the formatter's zone is set to
            // UTC on the next line.
            SimpleDateFormat iso8601 = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            iso8601.setTimeZone(TimeZone.getTimeZone("UTC"));
            String utcTimestamp = iso8601.format(date);

            //Save to database as a notification
            PushNotification pushNotification = new PushNotification(message, utcTimestamp);

            //Increment the unread notifications count
            PreferencesFactory.getNotificationPrefs().incrementUnreadCount();

            pushNotification.save();

            Intent detailIntent = NewsDetailActivity.createIntent(this, notificationId, utcTimestamp, message, "", isAppRunning);
            // A unique action makes each intent differ for PendingIntent matching. With the shared
            // request code 0 and FLAG_UPDATE_CURRENT, each new notification therefore gets its own
            // PendingIntent instead of overwriting the extras of an earlier one.
            detailIntent.setAction(Long.toString(System.currentTimeMillis()));

            PendingIntent contentIntent = PendingIntent.getActivity(this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.status_bar_ic)
                    .setContentTitle(PreferencesFactory.getActiveAppPreferences().getFestivalName())
                    .setStyle(new NotificationCompat.BigTextStyle()
                                    .bigText(message)
                    )
                    .setContentText(message)
                    .setAutoCancel(true)
                    .setPriority(NotificationCompat.PRIORITY_MAX);
            mBuilder.setContentIntent(contentIntent);
            mNotificationManager.notify(notificationId, mBuilder.build());
        }
	}
}
