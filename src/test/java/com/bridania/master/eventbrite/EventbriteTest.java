package com.bridania.master.eventbrite;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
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

/** J27: Eventbrite log in through the OAuth page, the tickets of the festival's event, one ticket with its QR code. */
@RunWith(HostRunner.class)
public class EventbriteTest {

    @Test
    public void logInListsTicketsAndShowsTicketWithQrCode() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        host.waitFor(LandingActivity.class, 20000);

        host.start(EventbriteTicketActivity.class, new Intent()).settle(300);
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

        host.settle(3000);
        // the one-time notice about shipped tickets comes first
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
        String texts = host.texts();
        assertTrue(texts, texts.contains("General Admission"));
        assertTrue(texts, texts.contains("VIP"));

        ListView list = (ListView) host.top().findViewById(R.id.tickets_list);
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        host.settle(500);
        assertTrue(host.texts(), host.texts().contains("Ann Lee"));
        ImageView qr = (ImageView) host.top().findViewById(R.id.barcode);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
    }
}
