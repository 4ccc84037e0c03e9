package com.bridania.master;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bridania.stub.StandInServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the device and the user do around the app, for the tests and the start driver: the
 * stand-in server, install-time permissions, launching, letting time pass, and following the
 * activities the app starts and finishes.
 */
public class AppHost {

    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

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
    }

    /** Starts the launcher activity as the launcher does, or with the given VIEW data. */
    public AppHost launch(Intent intent) {
        intent.setClass(RuntimeEnvironment.getApplication(), SplashPromoterActivity.class);
        stack.push(Robolectric.buildActivity(SplashPromoterActivity.class, intent).setup());
        return this;
    }

    public AppHost launch() {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    public <T extends Activity> AppHost start(Class<T> cls, Intent intent) {
        stack.push(Robolectric.buildActivity(cls, intent.setClass(RuntimeEnvironment.getApplication(), cls)).setup());
        return this;
    }

    public Activity top() {
        return stack.peek().get();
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

    @SuppressWarnings("unchecked")
    private void follow() {
        Intent next;
        while ((next = shadowOf(top()).getNextStartedActivity()) != null
                || (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            try {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                System.out.println(">> start " + cls.getName());
                stack.push(Robolectric.buildActivity(cls, next).setup());
            } catch (Exception e) {
                System.out.println("!! can't start " + next + ": " + e);
                e.printStackTrace(System.out);
            }
        }
        while (stack.size() > 1 && (top().isFinishing() || top().isDestroyed())) {
            ActivityController<? extends Activity> done = stack.pop();
            System.out.println("<< finish " + done.get().getClass().getName());
            if (!done.get().isDestroyed()) {
                done.pause().stop().destroy();
            }
            stack.peek().restart().start().resume();
        }
    }
}
