package com.bridania.master;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.TextView;

/** For the tests: the shown view with a text (or description), and clicking it as the user would. */
public final class ScreenText {

    private ScreenText() {
    }

    public static View find(View v, String text) {
        if (!v.isShown()) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText()) || text.equals(v.getContentDescription())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    /** The texts the top activity shows (under any dialog), one a line. */
    public static String of(AppHost host) {
        return texts(host.top().getWindow().getDecorView());
    }

    /** Every text shown under v, one a line. */
    public static String texts(View v) {
        StringBuilder out = new StringBuilder();
        texts(v, out);
        return out.toString();
    }

    private static void texts(View v, StringBuilder out) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Waits up to 5 s for the top activity to show text, drawing its frames (which moves e.g. a sliding drawer). */
    public static View waitFor(AppHost host, String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        View v;
        while ((v = find(host.top().getWindow().getDecorView(), text)) == null && System.currentTimeMillis() < end) {
            frame(host.top().getWindow().getDecorView());
            host.settle(100);
        }
        if (v == null) throw new AssertionError("no view shows " + text + " in\n" + of(host));
        return v;
    }

    /** Draws a frame of v, which moves what is settling (a sliding drawer); true, for use in a condition. */
    public static boolean frame(View v) {
        v.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
        return true;
    }

    /** Clicks the view showing text once shown: its clickable self or parent, or its list row. */
    public static void click(AppHost host, String text) throws InterruptedException {
        for (View c = waitFor(host, text); c != null; ) {
            if (c.isClickable()) {
                c.performClick();
                return;
            }
            ViewParent p = c.getParent();
            if (p instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) p;
                int pos = list.getPositionForView(c);
                list.performItemClick(c, pos, list.getItemIdAtPosition(pos));
                return;
            }
            c = p instanceof View ? (View) p : null;
        }
        throw new AssertionError(text + " is not clickable");
    }
}
