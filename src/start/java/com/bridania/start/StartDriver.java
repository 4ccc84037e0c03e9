package com.bridania.start;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.radiusnetworks.ibeacon.IBeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the README's start command: starts the stand-in server, launches the
 * launcher activity under Robolectric and drives it with steps, printing the top screen's texts
 * and saving a PNG screenshot after each step. Steps (from -Dsteps="a;b;c" or -Dsteps.file=FILE,
 * one a line): click TEXT (or VIEW_ID) | longclick TEXT | type VIEW_ID TEXT | back | menu ITEM_ID | wait MS |
 * tap X Y | open URI (a VIEW intent to the launcher) | photo (the user takes the photo the open camera waits for) |
 * web VIEW_ID (the WebView loads its page, following redirects) | bluetooth on|off |
 * push TEXT | location LAT LON | beacon UUID MAJOR MINOR in|out | notification TEXT (taps the posted notification showing TEXT).
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, for the https stand-in (it can't start on Conscrypt's EC curves)
public class StartDriver {

    private AppHost host;
    private int shot;

    @Test
    public void start() throws Exception {
        AppHost.server(!"off".equals(System.getProperty("server")));
        host = new AppHost().launch();
        host.settle(3000);
        report("start");
        for (String step : steps()) {
            step(step.trim());
            host.settle(500);
            report(step);
        }
    }

    private List<String> steps() throws Exception {
        String file = System.getProperty("steps.file");
        if (file != null && !file.isEmpty()) {
            return new ArrayList<>(Files.readAllLines(new File(file).toPath(), StandardCharsets.UTF_8));
        }
        String steps = System.getProperty("steps", "");
        return steps.isEmpty() ? new ArrayList<String>() : Arrays.asList(steps.split(";"));
    }

    private Activity top() {
        return host.top();
    }

    private void step(String step) throws Exception {
        if (step.isEmpty()) return;
        String[] parts = step.split(" ", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "click":
            case "longclick": {
                View v = find(root(), arg, true); // a button before a title showing the same text
                if (v == null) v = find(root(), arg, false);
                int id = top().getResources().getIdentifier(arg, "id", top().getPackageName());
                if (v == null && id != 0) v = root().findViewById(id);
                if (v == null) { System.out.println("!! no view with text: " + arg); return; }
                click(v, parts[0].equals("longclick"));
                break;
            }
            case "type": {
                String[] a = arg.split(" ", 2);
                int id = top().getResources().getIdentifier(a[0], "id", top().getPackageName());
                View v = root().findViewById(id);
                if (v instanceof EditText) ((EditText) v).setText(a.length > 1 ? a[1] : "");
                else System.out.println("!! no EditText with id: " + a[0]);
                break;
            }
            case "tap": {  // a tap at the point X Y of the screenshot, e.g. on a map's marker or its info window
                String[] a = arg.split(" ");
                long t = SystemClock.uptimeMillis();
                root().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, Float.parseFloat(a[0]), Float.parseFloat(a[1]), 0));
                root().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, Float.parseFloat(a[0]), Float.parseFloat(a[1]), 0));
                break;
            }
            case "back": {
                Dialog d = ShadowDialog.getLatestDialog();
                if (d != null && d.isShowing()) d.dismiss(); else top().onBackPressed();
                break;
            }
            case "menu":
                shadowOf(top()).clickMenuItem(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                break;
            case "web": { // the WebView VIEW_ID loads its page as a browser would: each page finishes, redirects are followed
                View web = root().findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                if (!(web instanceof WebView)) { System.out.println("!! no WebView with id: " + arg); return; }
                for (String url = shadowOf((WebView) web).getLastLoadedUrl(); url != null; ) {
                    String page;
                    try (InputStream in = new URL(url).openStream()) {
                        page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                    }
                    shadowOf((WebView) web).getWebViewClient().onPageFinished((WebView) web, url);
                    Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]+)\"").matcher(page);
                    url = refresh.find() ? refresh.group(1) : null;
                }
                break;
            }
            case "wait":
                host.settle(Long.parseLong(arg));
                break;
            case "photo":
                host.photo();
                break;
            case "open":
                host.launch(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(arg)));
                break;
            case "push":       // GCM hands a message to the app's receiver
                top().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                        .setPackage(top().getPackageName()).putExtra("default", arg));
                break;
            case "location": { // the device gets a location fix: LAT LON
                String[] a = arg.split(" ");
                Location fix = new Location(LocationManager.GPS_PROVIDER);
                fix.setLatitude(Double.parseDouble(a[0]));
                fix.setLongitude(Double.parseDouble(a[1]));
                fix.setTime(System.currentTimeMillis());
                shadowOf((LocationManager) top().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
                break;
            }
            case "bluetooth":  // the user switches Bluetooth (LE) on or off
                shadowOf(top().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
                if ("on".equals(arg)) BluetoothAdapter.getDefaultAdapter().enable(); else BluetoothAdapter.getDefaultAdapter().disable();
                break;
            case "beacon": {   // a beacon comes into (in) or goes out of range: UUID MAJOR MINOR in|out
                String[] a = arg.split(" ");
                IBeaconManager.getInstanceForApplication(top()).reportIBeacon(a[0], Integer.parseInt(a[1]),
                        Integer.parseInt(a[2]), !"out".equals(a[3]));
                break;
            }
            case "notification": { // taps the posted notification showing TEXT
                for (Notification n : shadowOf((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
                    if (arg.equals(String.valueOf(shadowOf(n).getContentText()))) { n.contentIntent.send(); return; }
                }
                System.out.println("!! no notification showing: " + arg);
                break;
            }
            default:
                System.out.println("!! unknown step: " + step);
        }
    }

    private void click(View v, boolean longClick) {
        for (View c = v; c != null; ) {
            ViewParent p = c.getParent();
            // As on a device, a clickable view drawn over this one (a later sibling covering it) takes the touch.
            if (p instanceof ViewGroup && !(p instanceof AdapterView)) {
                ViewGroup g = (ViewGroup) p;
                for (int i = g.indexOfChild(c) + 1; i < g.getChildCount(); i++) {
                    View o = g.getChildAt(i);
                    if (o.isShown() && (longClick ? o.isLongClickable() : o.isClickable()) && o.getLeft() <= c.getLeft()
                            && o.getTop() <= c.getTop() && o.getRight() >= c.getRight() && o.getBottom() >= c.getBottom()) {
                        if (longClick) o.performLongClick(); else o.performClick();
                        return;
                    }
                }
            }
            // As on a device, the deepest clickable view takes the touch before the list row.
            if (longClick ? c.isLongClickable() : c.isClickable()) {
                if (longClick) c.performLongClick(); else c.performClick();
                return;
            }
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                if (longClick) list.getOnItemLongClickListener().onItemLongClick(list, c, pos, list.getItemIdAtPosition(pos));
                else list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            if (longClick ? c.isLongClickable() : c.isClickable()) {
                if (longClick) c.performLongClick(); else c.performClick();
                return;
            }
            c = p instanceof View ? (View) p : null;
        }
        v.performClick();
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    private View find(View v, String text, boolean clickable) {
        if (!v.isShown()) return null;
        boolean candidate = !clickable || v.isClickable();
        if (candidate && v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (candidate && text.equals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, clickable);
                if (f != null) return f;
            }
        }
        return null;
    }

    private void report(String step) throws Exception {
        View root = root();
        String texts = host.texts();
        File dir = new File(System.getProperty("screens", "target/screens"));
        dir.mkdirs();
        File png = new File(dir, String.format("%02d.png", shot++));
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream f = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        }
        System.out.println("== after [" + step + "] top: " + top().getClass().getName() + "  screenshot: " + png);
        for (String line : texts.split("\n")) {
            if (!line.isEmpty()) System.out.println("  | " + line);
        }
    }
}
