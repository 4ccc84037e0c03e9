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
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.radiusnetworks.ibeacon.IBeaconManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's host for the README's start command: starts the stand-in server, launches the
 * launcher activity under Robolectric and drives it with steps, printing the top screen's texts
 * and saving a PNG screenshot after each step. Steps (from -Dsteps="a;b;c" or -Dsteps.file=FILE,
 * one a line): click TEXT (or VIEW_ID) | longclick TEXT | type [VIEW_ID] TEXT | select TEXT (a drop-down list's item) |
 * set VIEW_ID H:MM (a TimePicker) | scroll | tap X Y | back | menu ITEM_ID | wait MS |
 * open URI (a VIEW intent to the launcher) | photo (the user takes the photo the open camera waits for) |
 * web [VIEW_ID] (the WebView loads its page, following redirects) | link TEXT (a link on that page) |
 * clock DATE TIME [ZONE] (the clock moves on, due alarms fire) | bluetooth on|off |
 * push TEXT | location LAT LON | beacon UUID MAJOR MINOR in|out | notification TEXT (taps the posted notification showing TEXT).
 * Toasts shown and notifications posted since the step before are printed with each step's texts.
 */
@RunWith(HostRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS, for the https stand-in (it can't start on Conscrypt's EC curves)
public class StartDriver {

    private AppHost host;
    private int shot;
    private int toastsSeen;
    private final Set<Notification> notificationsSeen = Collections.newSetFromMap(new IdentityHashMap<Notification, Boolean>());
    /** The page the last web step loaded, its url and the WebView showing it. */
    private String page;
    private String pageUrl;
    private WebView pageView;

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
                View v = find(root(), arg, true, true); // a button before a title showing the same text
                if (v == null) v = find(root(), arg, false, false); // a view showing it before an image described so
                if (v == null) v = find(root(), arg, false, true);
                int id = top().getResources().getIdentifier(arg, "id", top().getPackageName());
                if (v == null && id != 0) v = root().findViewById(id);
                if (v == null) { System.out.println("!! no view with text: " + arg); return; }
                click(v, parts[0].equals("longclick"));
                break;
            }
            case "type": {
                String[] a = arg.split(" ", 2);
                int id = a[0].matches("\\d+") ? 0 : top().getResources().getIdentifier(a[0], "id", top().getPackageName()); // a number is no id name
                View v = root().findViewById(id);
                List<EditText> edits = views(root(), EditText.class);
                if (v instanceof EditText) ((EditText) v).setText(a.length > 1 ? a[1] : "");
                else if (id == 0 && edits.size() == 1) edits.get(0).setText(arg); // no id: the dialog's (screen's) only box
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
            case "select": { // the item showing TEXT of a drop-down list: a Spinner's popup or the action bar's list navigation
                for (Spinner s : views(root(), Spinner.class)) {
                    for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
                        View item = s.getAdapter().getDropDownView(i, null, s);
                        View t = shows(item, arg);
                        if (t == null) continue;
                        while (t != item && !t.isClickable()) t = (View) t.getParent();
                        if (t.isClickable()) t.performClick(); else s.setSelection(i); // an item view taking the tap itself, else the list's
                        return;
                    }
                }
                System.out.println("!! no drop-down list item: " + arg);
                break;
            }
            case "set": { // the TimePicker VIEW_ID set to H:MM as the user sets its hour and minute
                String[] a = arg.split(" ", 2);
                View v = root().findViewById(top().getResources().getIdentifier(a[0], "id", top().getPackageName()));
                if (!(v instanceof TimePicker)) { System.out.println("!! no TimePicker with id: " + a[0]); return; }
                ((TimePicker) v).setHour(Integer.parseInt(a[1].split(":")[0]));
                ((TimePicker) v).setMinute(Integer.parseInt(a[1].split(":")[1]));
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
            case "web": { // the WebView VIEW_ID (or the screen's WebView) loads its page as a browser would
                View web = arg.isEmpty() ? views(root(), WebView.class).stream().filter(this::onScreen).findFirst().orElse(null)
                        : root().findViewById(top().getResources().getIdentifier(arg, "id", top().getPackageName()));
                if (!(web instanceof WebView)) { System.out.println("!! no WebView with id: " + arg); return; }
                load((WebView) web, shadowOf((WebView) web).getLastLoadedUrl());
                break;
            }
            case "link": { // the user taps the link showing TEXT on the page the last web step loaded
                Matcher a = Pattern.compile("<a [^>]*href=\"([^\"]+)\"[^>]*>\\s*" + Pattern.quote(arg) + "\\s*</a>").matcher(page == null ? "" : page);
                if (!a.find()) { System.out.println("!! no link on the page: " + arg); return; }
                load(pageView, navigate(pageView, URI.create(pageUrl).resolve(a.group(1)).toString()));
                break;
            }
            case "scroll": { // the user swipes the screen's list (or scroll view) up by most of its height
                for (View v : views(root(), View.class)) {
                    if (!v.canScrollVertically(1) || !onScreen(v)) continue;
                    if (v instanceof AbsListView) ((AbsListView) v).scrollListBy(v.getHeight() * 3 / 4); else v.scrollBy(0, v.getHeight() * 3 / 4);
                    return;
                }
                System.out.println("!! nothing to scroll");
                break;
            }
            case "clock": { // the device clock moves on to DATE TIME [ZONE] (the device's zone if none), firing the alarms due
                String[] a = arg.split(" ");
                host.clock(LocalDateTime.parse(a[0] + "T" + a[1]).atZone(a.length > 2 ? ZoneId.of(a[2]) : ZoneId.systemDefault())
                        .toInstant().toEpochMilli());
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

    /** Loads url and the pages it leads to by redirect or refresh, each reported finished, as a browser would. */
    private void load(WebView web, String url) throws Exception {
        while (url != null && url.startsWith("http")) {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            c.setInstanceFollowRedirects(false);
            String next = c.getHeaderField("Location"); // null also where the host can't be reached
            if (next == null) {
                try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                    page = in == null ? "" : new Scanner(in, "UTF-8").useDelimiter("\\A").next();
                } catch (java.io.IOException e) { // as a browser, an error page
                    page = "Web page not available: " + e;
                }
                pageView = web;
                pageUrl = url;
                System.out.println(">> web " + url + ": " + page.replaceAll("(?s)<style.*?</style>|<[^>]+>", " ").replaceAll("\\s+", " ").trim());
                if (shadowOf(web).getWebViewClient() != null) shadowOf(web).getWebViewClient().onPageFinished(web, url);
                Matcher refresh = Pattern.compile("http-equiv=\"refresh\" content=\"\\d+;url=([^\"]+)\"").matcher(page);
                next = refresh.find() ? refresh.group(1) : null;
            }
            url = next == null ? null : navigate(web, URI.create(url).resolve(next).toString());
        }
    }

    /** A link or redirect to url goes through the app's WebViewClient; the url to load, or null if the app took it. */
    private String navigate(WebView web, String url) {
        WebViewClient client = shadowOf(web).getWebViewClient();
        if (client == null || !client.shouldOverrideUrlLoading(web, url)) web.loadUrl(url);
        return url.equals(shadowOf(web).getLastLoadedUrl()) ? url : null;
    }

    /** Whether v is on the screen, not on a page of a pager beside it. */
    private boolean onScreen(View v) {
        int[] at = new int[2];
        v.getLocationOnScreen(at);
        return at[0] >= 0 && at[0] < root().getWidth();
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> List<T> views(View v, Class<T> cls) {
        List<T> out = new ArrayList<>();
        if (!v.isShown()) return out;
        if (cls.isInstance(v)) out.add((T) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) out.addAll(views(((ViewGroup) v).getChildAt(i), cls));
        return out;
    }

    /** The visible TextView under v (not yet on screen, e.g. a list item) showing text. */
    private static View shows(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = shows(((ViewGroup) v).getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    private View root() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d != null && d.isShowing()) return d.getWindow().getDecorView();
        return top().getWindow().getDecorView();
    }

    private View find(View v, String text, boolean clickable, boolean described) {
        if (!v.isShown()) return null;
        boolean candidate = !clickable || v.isClickable();
        if (candidate && v instanceof TextView && text.equalsIgnoreCase(String.valueOf(((TextView) v).getText()).trim())) return v;
        if (candidate && described && text.equals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View f = find(g.getChildAt(i), text, clickable, described);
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
            root.draw(new Canvas(bitmap)); // this frame moves what is settling (a drawer), as the device's frames do
            root.draw(new Canvas(bitmap));
            try (FileOutputStream f = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, f);
            }
        }
        System.out.println("== after [" + step + "] top: " + top().getClass().getName() + "  screenshot: " + png);
        for (String line : texts.split("\n")) {
            if (!line.isEmpty()) System.out.println("  | " + line);
        }
        // Toasts shown and notifications posted since the last step.
        List<Toast> toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        for (Toast t : toasts.subList(Math.min(toastsSeen, toasts.size()), toasts.size())) {
            System.out.println("  | [toast] " + ReflectionHelpers.getField(shadowOf(t), "text"));
        }
        toastsSeen = toasts.size();
        for (Notification n : shadowOf((NotificationManager) top().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(n)) System.out.println("  | [notification] " + shadowOf(n).getContentTitle() + ": " + shadowOf(n).getContentText());
        }
    }
}
