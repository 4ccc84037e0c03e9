/*
 * Checks that both ticket entry points, the drawer item and the Buy Tickets page of the home
 * countdown, open the web screen. Each must load TICKETS in its WebView, read through the
 * WebView's shadow. The test goes back to the landing screen between the two taps so the second
 * link is found on the same landing activity.
 */
package com.bridania.master.lineup.ticket;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The drawer's and the countdown's ticket links open the ticket page. */
@RunWith(HostRunner.class)
public class TicketsTest {

    /**
     * Built from the local server's address, so it must match what the app loads from there.
     */
    private static final String TICKETS = "http://localhost:8765/web/tickets";

    @Test
    public void ticketLinksOpenTheTicketPage() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        LandingActivity landing = host.waitFor(LandingActivity.class, 20000);

        landing.findViewById(R.id.menu_item_buy_tickets).performClick();
        WebActivity web = host.waitFor(WebActivity.class, 5000);
        assertEquals("Tickets", web.getTitle().toString());
        // The WebView is found anywhere in the window, and its shadow gives the last URL it was
        // asked to load.
        assertEquals(TICKETS, shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
        // Back must return to the landing screen. The wait confirms that before the countdown is
        // searched.
        web.onBackPressed();
        host.waitFor(LandingActivity.class, 5000);

        // The countdown's flipper on the home screen has a Buy Tickets page.
        View buy = find(landing.findViewById(R.id.content_frame), TextView.class, "Buy Tickets");
        assertNotNull(buy);
        ((View) buy.getParent()).performClick();
        web = host.waitFor(WebActivity.class, 5000);
        assertEquals(TICKETS, shadowOf(find(web.getWindow().getDecorView(), WebView.class, null)).getLastLoadedUrl());
    }

    /** The first view of that class (and text, if given) under v, shown or not. */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View v, Class<T> cls, String text) {
        // The text is compared only when one is given. When text is non-null, the cast assumes cls
        // is TextView or a subclass of it.
        if (cls.isInstance(v) && (text == null || text.equals(((TextView) v).getText().toString()))) return (T) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T f = find(((ViewGroup) v).getChildAt(i), cls, text);
                if (f != null) return f;
            }
        }
        return null;
    }
}
