/*
 * Installs a Segment Analytics singleton whose middleware records each track payload as
 * "event|category". The test then opens a screen and fires an action. The host is settled up to 40
 * times 50 ms until the action is recorded.
 */
package com.bridania.master.analytics;

import android.content.Intent;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.general.NothingHereYetActivity;
import com.segment.analytics.Analytics;
import com.segment.analytics.Middleware;
import com.segment.analytics.integrations.TrackPayload;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertTrue;

/** Screens and actions reach Segment under the names the app gives them. */
@RunWith(HostRunner.class)
public class AnalyticsTest {

    @Test
    public void screenViewAndActionAreTrackedByName() throws Exception {
        // A CopyOnWriteArrayList lets the middleware add entries while the test thread reads the
        // list.
        final List<String> tracked = new CopyOnWriteArrayList<>();
        AppHost host = new AppHost();
        // Segment's client as the app's write key builds it, with a look at what it sends.
        Analytics.setSingletonInstance(new Analytics.Builder(RuntimeEnvironment.getApplication(), "test-key")
                .middleware(new Middleware() {
                    @Override
                    public void intercept(Chain chain) {
                        if (chain.payload() instanceof TrackPayload) {
                            TrackPayload track = (TrackPayload) chain.payload();
                            tracked.add(track.event() + "|" + track.properties().category());
                        }
                        // Passing the payload on keeps Segment's normal processing after the
                        // record is taken.
                        chain.proceed(chain.payload());
                    }
                }).build());

        // The singleton is set before the screen opens, so the app's tracking calls reach this
        // client.
        host.start(NothingHereYetActivity.class, new Intent());
        AnalyticsManagerVersion4.trackEvent(host.top(), "Lineup", "Filter", "Rock");
        for (int i = 0; i < 40 && !tracked.contains("Filter|Lineup"); i++) {
            host.settle(50);
        }

        // A screen view is recorded as "Viewed " plus the screen name, with no category, so "null"
        // follows the bar.
        assertTrue(tracked.toString(), tracked.contains("Viewed Nothing Here Yet|null"));
        assertTrue(tracked.toString(), tracked.contains("Filter|Lineup"));
    }
}
