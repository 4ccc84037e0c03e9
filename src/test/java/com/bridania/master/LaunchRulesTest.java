package com.bridania.master;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bridania.master.eventbrite.EventbriteTicketActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.push.gcm.GCMIntentService;
import com.bridania.master.social.news.NewsDetailActivity;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.garravik.data.model.PushNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which screen a launcher link or a push opens, and what a push that is not a message leaves alone. */
@RunWith(HostRunner.class)
public class LaunchRulesTest {

    /** The intent the launcher hands on to the festival splash for this link. */
    private static Intent forwarded(String link) {
        SplashPromoterActivity splash = Robolectric.buildActivity(SplashPromoterActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)).putExtra("NOTIFICATION_MSG", "Gates open")).create().get();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(SplashAppActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** The screen that the special launch of this intent starts. */
    private static Intent opened(Intent launch) {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Utils.handleSpecialLaunch(launch, screen);
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void mapPinLinkNamesThePoiAndPinLinkOpensTheEventbriteClaimTheLastKnownNameWinning() {
        // The place's screen it opens is DeepLinkTest's.
        Intent map = forwarded("fightweek://open?Unknown=3&MapPinId=301&Other=9");
        assertEquals("SPECIAL_LAUNCH_MAP", map.getStringExtra("SPEACIAL_LAUNCH"));
        assertEquals("301", map.getStringExtra("SPEACIAL_LAUNCH_DATA"));

        Intent claim = opened(forwarded("fightweek://open?StageId=102&pin=AB12"));
        assertEquals(EventbriteTicketActivity.class.getName(), claim.getComponent().getClassName());
        assertEquals("AB12", claim.getStringExtra("claim_pin"));

        // A link naming nothing known keeps the push message as the launch.
        assertEquals("Gates open", forwarded("fightweek://open?Foo=1").getStringExtra("SPEACIAL_LAUNCH_DATA"));
    }

    private static void push(Intent gcm) throws Exception {
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class).create().get();
        Method handle = GCMIntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, gcm);
    }

    /** The app's process (as the app's context sees it): woken only for the push (a service process), or running its screens. */
    private static void appRunning(boolean running) {
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), android.os.Process.myPid(), new String[]{app.getPackageName()});
        process.importance = running ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        ActivityManager am = (ActivityManager) ContextHelper.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setProcesses(Collections.singletonList(process));
    }

    /** Pushes the message; the detail screen its notification opens. */
    private static Intent message(String text, NotificationManager notifications) throws Exception {
        push(new Intent().putExtra("default", text));
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if (text.equals(shadowOf(n).getContentText().toString())) {
                Intent detail = shadowOf(n.contentIntent).getSavedIntent();
                assertEquals(NewsDetailActivity.class.getName(), detail.getComponent().getClassName());
                assertEquals(text, detail.getStringExtra("message"));
                return detail;
            }
        }
        throw new AssertionError("no notification of " + text);
    }

    @Test
    public void aMessageIsCountedKeptAndOpensItsDetailOtherPushesLeaveAllAlone() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        int kept = PushNotification.listAll(PushNotification.class).size();

        // Not messages, or a message without text: nothing shown, kept or counted.
        push(new Intent().putExtra("message_type", "send_error").putExtra("default", "lost"));
        push(new Intent().putExtra("message_type", "deleted_messages").putExtra("default", "5"));
        push(new Intent().putExtra("push_action", "refresh_data"));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
        assertEquals(0, PreferencesFactory.getNotificationPrefs().getUnreadCount());
        assertEquals(kept, PushNotification.listAll(PushNotification.class).size());

        // A message while the app is not running, then one while it is; back from the first leads into the app.
        appRunning(false);
        assertFalse(message("Doors at 5", notifications).getBooleanExtra("push_launched_app", true));
        appRunning(true);
        assertTrue(message("Doors at 6", notifications).getBooleanExtra("push_launched_app", false));
        assertEquals(2, PreferencesFactory.getNotificationPrefs().getUnreadCount());
        assertEquals(kept + 2, PushNotification.listAll(PushNotification.class).size());
    }
}
