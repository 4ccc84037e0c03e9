package com.bridania.master;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.Iterator;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user do around the app, for the tests and the start driver: the
 * stand-in server, install-time permissions, launching, letting time pass, and following the
 * activities the app starts and finishes.
 */
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Activities started for a result: who started them and with which intent. */
    private final Map<Activity, Object[]> resultTo = new HashMap<>();
    /** The capture or image picker intent the app waits on, and who asked. */
    private Intent cameraRequest;
    private Activity cameraCaller;
    /** How far the device's clock is ahead of the host's (clock()). */
    private long clockAhead;

    /** Starts the stand-in server (one per JVM) or stops it, so that the app falls back to its seed data. */
    public static void server(boolean on) {
        if (on) {
            StandInServer.shared();
        } else {
            StandInServer.stopShared();
        }
    }

    public AppHost() throws Exception {
        // The app's crash handler ends the process, which here is the whole JVM: the host reports
        // the crash instead (AppCrashHandler itself is tested on its own).
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            System.out.println("!! uncaught on " + thread.getName() + ": " + e);
            e.printStackTrace(System.out);
        });
        Application app = RuntimeEnvironment.getApplication();
        // The device's media player plays any source it is given (Robolectric's has no media).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 200));
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        // The device has a camera app; the user takes the photo with photo().
        ComponentName camera = new ComponentName("com.android.camera", "com.android.camera.Camera");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(camera, capture);
    }

    /** Starts the launcher activity as the launcher does, or with the given VIEW data. */
    public AppHost launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class);
        push(SplashPromoterActivity.class, intent);
        return this;
    }

    public AppHost launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public <T extends Activity> AppHost start(Class<T> cls, Intent intent) {
        push(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls));
        return this;
    }

    /** As Android does: the covered activity is paused, the new one created, started and resumed, then the covered one stopped. */
    private void push(Class<? extends Activity> cls, Intent intent) {
        ActivityController<? extends Activity> covered = stack.peek();
        if (covered != null) covered.pause();
        stack.push(Robolectric.buildActivity(cls, intent).setup());
        if (covered != null) covered.stop();
    }

    public Activity top() {
        return stack.peek().get();
    }

    /** A GET to the stand-in server as the app's user (with its API token), as text. */
    public static String get(String path) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(StandInServer.shared().baseUrl() + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + PreferencesFactory.getUserPreferences().getApiToken());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** The texts that the top activity, or the dialog over it, shows, one a line. */
    public String texts() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        texts(dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : top().getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void texts(android.view.View v, StringBuilder out) {
        if (!v.isShown()) {
            return;
        }
        org.robolectric.shadows.ShadowWebView web = v instanceof android.webkit.WebView ? shadowOf((android.webkit.WebView) v) : null;
        String page = web == null ? null : web.getLastLoadData() != null ? web.getLastLoadData().data
                : web.getLastLoadDataWithBaseURL() != null ? web.getLastLoadDataWithBaseURL().data : null;
        if (page != null) {   // the text of the page it shows
            out.append("[web] ").append(page
                    .replaceAll("(?s)<style.*?</style>|<[^>]+>", " ").replaceAll("\\s+", " ").trim()).append('\n');
        }
        if (v instanceof android.widget.TextView) {
            CharSequence t = ((android.widget.TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.append(t.toString().replace('\n', ' ')).append('\n');
            }
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
    }

    /** Runs the main looper for about ms of clock and real time, following activities. */
    public AppHost settle(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            follow();
        } while (System.currentTimeMillis() < end);
        return this;
    }

    /**
     * The device's clock moves on to the wall time millis (not back): SystemClock moves on by the
     * time between, and the alarms due by then fire, as AlarmManager fires them. The app's own
     * reads of the wall clock (System.currentTimeMillis) keep the host's time.
     */
    public AppHost clock(long millis) {
        long ahead = millis - System.currentTimeMillis();
        if (ahead < clockAhead) System.out.println("!! the clock can't go back");
        else ShadowSystemClock.advanceBy(Duration.ofMillis(ahead - clockAhead));
        clockAhead = Math.max(ahead, clockAhead);
        System.out.println(">> device: clock at " + Instant.ofEpochMilli(System.currentTimeMillis() + clockAhead));
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            boolean wall = alarm.getType() == AlarmManager.RTC || alarm.getType() == AlarmManager.RTC_WAKEUP;
            if (alarm.getTriggerAtMs() <= (wall ? System.currentTimeMillis() + clockAhead : SystemClock.elapsedRealtime())) {
                System.out.println(">> device: alarm of " + (wall ? Instant.ofEpochMilli(alarm.getTriggerAtMs()) : alarm.getTriggerAtMs() + " ms") + " fires");
                alarms.fireAlarm(alarm);
            }
        }
        return this;
    }

    /** Runs until the top activity is of the given class, or fails after ms. */
    @SuppressWarnings("unchecked")
    public <T extends Activity> T waitFor(Class<T> cls, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!cls.isInstance(top()) && System.currentTimeMillis() < end) {
            settle(100);
        }
        if (!cls.isInstance(top())) {
            throw new AssertionError("expected " + cls.getName() + " on top, was " + top().getClass().getName());
        }
        return (T) top();
    }

    /** Runs until the condition holds, or fails after ms. */
    public AppHost until(String what, java.util.function.BooleanSupplier condition, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            settle(100);
        }
        return this;
    }

    @SuppressWarnings("unchecked")
    private void follow() {
        Intent next;
        while ((next = shadowOf(top()).getNextStartedActivity()) != null
                || (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            ShadowActivity.IntentForResult request = shadowOf(top()).peekNextStartedActivityForResult();
            boolean forResult = request != null && request.intent == next && request.requestCode >= 0;
            if (request != null && request.intent == next) shadowOf(top()).getNextStartedActivityForResult();
            String action = next.getAction();
            if (next.getComponent() == null && forResult && (MediaStore.ACTION_IMAGE_CAPTURE.equals(action)
                    || Intent.ACTION_GET_CONTENT.equals(action) || Intent.ACTION_PICK.equals(action))) {
                System.out.println(">> device: " + action + " open, waiting for a photo");
                cameraRequest = next;
                cameraCaller = top();
                continue;
            }
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println(">> start " + cls.getName());
                Activity caller = top();
                push(cls, next);
                if (forResult) resultTo.put(top(), new Object[]{caller, next});
            } catch (Exception e) {
                System.out.println("!! can't start " + next + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        // Services the app starts (e.g. by a receiver) run as the system would run them.
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> cls = (Class<? extends Service>) Class.forName(next.getComponent().getClassName());
                System.out.println(">> service " + cls.getName());
                Robolectric.buildService(cls, next).create().startCommand(0, 1);
            } catch (Exception e) {
                System.out.println("!! can't start " + next + ": " + e);
            }
        }
        while (stack.size() > 1 && (top().isFinishing() || top().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.pop();
            System.out.println("<< finish " + done.get().getClass().getName());
            if (!done.get().isDestroyed()) done.pause();
            stack.peek().restart().start();
            // An activity started for a result hands it to the one that started it, before it resumes.
            Object[] to = resultTo.remove(done.get());
            if (to != null && !((Activity) to[0]).isDestroyed()) {
                shadowOf((Activity) to[0]).receiveResult((Intent) to[1], shadowOf(done.get()).getResultCode(),
                        shadowOf(done.get()).getResultIntent());
            }
            stack.peek().resume();
            if (!done.get().isDestroyed()) done.stop().destroy();
        }
        // An activity that finished itself under the new top one (e.g. the splash) is destroyed too.
        for (Iterator<ActivityController<? extends Activity>> it = stack.iterator(); it.hasNext(); ) {
            ActivityController<? extends Activity> below = it.next();
            if (below != stack.peek() && below.get().isFinishing() && !below.get().isDestroyed()) {
                System.out.println("<< finish " + below.get().getClass().getName());
                it.remove();
                below.destroy();   // paused and stopped when it was covered
            }
        }
    }

    /**
     * The user takes a photo in the camera app (or picks one in the image picker) that the app
     * opened: a picture is written where the capture intent asks, or handed back as the picked data.
     */
    public AppHost photo() throws Exception {
        if (cameraRequest == null) throw new IllegalStateException("no camera or image picker is open");
        Intent request = cameraRequest;
        Activity caller = cameraCaller;
        cameraRequest = null;
        Intent data = new Intent();
        Uri out = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        if (out == null) {
            out = Uri.fromFile(new File(caller.getCacheDir(), "picked-" + System.currentTimeMillis() + ".jpg"));
            data.setData(out);
        }
        Bitmap picture = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.rgb(90, 160, 230));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(250, 210, 60));
        canvas.drawCircle(480, 120, 60, paint);
        paint.setColor(Color.rgb(60, 150, 70));
        canvas.drawRect(0, 330, 640, 480, paint);
        try (OutputStream os = "file".equals(out.getScheme()) ? new FileOutputStream(out.getPath())
                : caller.getContentResolver().openOutputStream(out)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 90, os);
        }
        System.out.println(">> device: photo taken -> " + out);
        shadowOf(caller).receiveResult(request, Activity.RESULT_OK, data);
        return this;
    }
}
