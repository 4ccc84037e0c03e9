package com.bridania.master.retail;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.LandingActivity;
import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.retail.poi.POIDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import static com.bridania.master.ScreenText.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web store; places by tab; a place opens with its menu; a review posted shows up in its list. */
@RunWith(HostRunner.class)
public class RetailTest {

    @Test
    public void tabsListPlacesAPlaceShowsItsMenuAndAPostedReviewIsListed() throws Exception {
        AppHost.server(true);
        PreferencesFactory.getGlobalPreferences().setOnboardingCompleted(true);
        AppHost host = new AppHost().launch();
        LandingActivity landing = host.waitFor(LandingActivity.class, 20000);
        // The drawer's web store.
        landing.findViewById(R.id.menu_item_store).performClick();
        RetailTicketsActivity store = host.waitFor(RetailTicketsActivity.class, 5000);
        WebView page = (WebView) ((ViewGroup) store.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("http://localhost:8765/web/store", shadowOf(page).getLastLoadedUrl());
        store.finish();
        host.waitFor(LandingActivity.class, 5000);

        landing.findViewById(R.id.menu_item_food).performClick();
        ConfigurableRetailTabActivity tabs = host.waitFor(ConfigurableRetailTabActivity.class, 5000);
        String shown = shows(host, tabs, "Noodle Cart", "Taco Stand");
        assertTrue(shown, shown.contains("Food & Drink\nMerch\nStore\n"));
        // The places fetched from the server fill the lists again.
        for (int i = 0; i < 100 && tabs.mIsRefreshing; i++) host.settle(100);
        host.settle(500);

        OnScreen.tap(tabs, "Taco Stand");
        POIDetailActivity poi = host.waitFor(POIDetailActivity.class, 5000);
        shows(host, poi, "Carnitas Taco\n$4.00\n", "Veggie Burrito\n$9.00\n");

        // A menu item's review: the first item's Write a Review.
        OnScreen.tap(poi, "Write a Review");
        host.settle(300);
        ((EditText) OnScreen.root(poi).findViewById(R.id.write_review)).setText("Crispy and hot");
        OnScreen.root(poi).findViewById(R.id.rate4).performClick();
        OnScreen.tap(poi, "Submit");
        shows(host, poi, "Slow-cooked pork, salsa verde, onion.\n(1)\n");
        assertTrue(AppHost.get("/products/401/ratings").contains("Crispy and hot"));

        // The place's review.
        OnScreen.tap(poi, "Reviews");
        OnScreen.tap(poi, "Write a Review");
        host.settle(300);
        ((EditText) OnScreen.root(poi).findViewById(R.id.write_review)).setText("Best tacos in the grove");
        ((EditText) OnScreen.root(poi).findViewById(R.id.review_title)).setText("Taco night");
        // Without a star nothing is sent and the dialog asks for one.
        OnScreen.tap(poi, "Submit");
        host.settle(500);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(AppHost.get("/places/111/ratings").contains("Best tacos"));

        OnScreen.root(poi).findViewById(R.id.rate3).performClick();
        OnScreen.tap(poi, "Submit");
        shown = shows(host, poi, "Best tacos in the grove", "Crispy and hot");
        assertTrue(AppHost.get("/places/111/ratings"), AppHost.get("/places/111/ratings").contains("\"points\":3"));
        // posted with the title typed
        assertTrue(AppHost.get("/places/111/ratings"), AppHost.get("/places/111/ratings").contains("\"title\":\"Taco night\""));

        // The menu item's review is listed with the place's under the item's name, newest first.
        int product = shown.indexOf("Carnitas Taco\n");
        assertTrue(shown, shown.indexOf("Best tacos in the grove") < product && product < shown.indexOf("Crispy and hot"));
    }

    /** Runs the app until the activity shows all those texts (or 15 s pass); what it shows. */
    private static String shows(AppHost host, Activity activity, String... wanted) throws Exception {
        String shown = "";
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; host.settle(100)) {
            shown = texts(activity.getWindow().getDecorView());
            boolean all = true;
            for (String w : wanted) all &= shown.contains(w);
            if (all) return shown;
        }
        throw new AssertionError("not all of " + java.util.Arrays.toString(wanted) + " shown in:\n" + shown);
    }
}
