package com.bridania.master.eventbrite;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The claim link (pin) opens Eventbrite; log in through the OAuth page, the tickets of the festival's event, one ticket with its QR code. */
@RunWith(HostRunner.class)
public class EventbriteTest {

    @Test
    public void logInListsTicketsAndShowsTicketWithQrCode() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        // the claim link carries the pin to the Eventbrite screen once the app has started
        AppHost host = new AppHost().launch(new Intent(Intent.ACTION_VIEW, Uri.parse("fightweek://open?pin=4321")));
        assertEquals("4321", host.waitFor(EventbriteTicketActivity.class, 20000).getIntent().getStringExtra("claim_pin"));
        host.settle(300);
        host.top().findViewById(R.id.eventbrite_login_btn).performClick();
        host.settle(300);

        // the WebView loads nothing here: follow the OAuth page's redirect as a browser would
        WebView web = (WebView) host.top().findViewById(R.id.eventbrite_webview);
        String page;
        try (InputStream in = new URL(shadowOf(web).getLastLoadedUrl()).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher redirect = Pattern.compile("url=([^\"]+)").matcher(page);
        assertTrue(page, redirect.find());
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect.group(1));
        assertEquals("eb-token-1", PreferencesFactory.getUserPreferences().getEventbriteToken());

        host.settle(300);
        ListView list = (ListView) host.top().findViewById(R.id.tickets_list);
        for (long end = System.currentTimeMillis() + 20000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
            host.settle(100);
        }
        // the one-time notice about shipped tickets comes first
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        String texts = host.texts();
        assertTrue(texts, texts.contains("General Admission - Ann Lee"));
        assertTrue(texts, texts.contains("VIP - Ann Lee"));
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        host.settle(500);
        assertEquals("VIP", ((TextView) host.top().findViewById(R.id.ticket_class)).getText().toString());
        ImageView qr = (ImageView) host.top().findViewById(R.id.barcode);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }
}
