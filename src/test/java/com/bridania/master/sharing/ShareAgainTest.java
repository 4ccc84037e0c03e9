/*
 * Checks that the schedule and location share managers update the user's existing row on the local
 * Parse-style server instead of adding a new one. Each step calls a manager, then uses until() to
 * pump the main looper until a server query for rows matching MINE shows the new values, and then
 * counts those rows. find and http come from ScheduleSharingTest. count and mine wrap find so that
 * BooleanSupplier lambdas, which cannot throw checked exceptions, can call it.
 */
package com.bridania.master.sharing;

import android.os.Looper;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static com.bridania.master.lineup.schedule.v2.ScheduleSharingTest.find;
import static com.bridania.master.lineup.schedule.v2.ScheduleSharingTest.http;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Sharing again updates my one shared schedule and location on Parse; it adds no second one. */
@RunWith(HostRunner.class)
public class ShareAgainTest {

    /**
     * The filter passed to find; both builders below set the same facebook_id, so every share made
     * here matches it.
     */
    private static final String MINE = "{\"facebook_id\":\"100009\"}";

    @Test
    public void sharingAgainUpdatesMySharedScheduleAndLocation() throws Exception {
        // The host is only constructed, never launched, because the managers are called directly,
        // without any screen.
        AppHost.server(true);
        new AppHost();   // the app's install-time permissions

        ScheduleShareManager.createOrUpdateSchedule(schedule(301));
        until("schedule shared", () -> mine("Schedule").contains("[301]"), 20000);
        ScheduleShareManager.createOrUpdateSchedule(schedule(302, 305));
        until("schedule updated", () -> mine("Schedule").contains("[302,305]"), 20000);
        // After the second share exactly one matching row may remain, holding the new ids.
        assertEquals(1, find("Schedule", MINE).length());

        LocationShareManager.createOrUpdateLocationShare(location(37.7701));
        until("location shared", () -> mine("Location").contains("37.7701"), 20000);
        LocationShareManager.createOrUpdateLocationShare(location(37.7712));
        until("location updated", () -> mine("Location").contains("37.7712"), 20000);
        assertEquals(1, find("Location", MINE).length());

        // a second stored row for me (left by an earlier failed update): the next update keeps one
        http("POST", "/parse/classes/Location", "{\"facebook_id\":\"100009\",\"device_id\":\"1\","
                + "\"location\":{\"__type\":\"GeoPoint\",\"latitude\":37.7705,\"longitude\":-122.4861}}");
        // The duplicate is confirmed before the update, so the wait below, which needs both the
        // new latitude and a count of one, shows that the update left a single row.
        assertEquals(2, find("Location", MINE).length());
        LocationShareManager.createOrUpdateLocationShare(location(37.7723));
        until("one location updated", () -> mine("Location").contains("37.7723") && count("Location") == 1, 20000);
    }

    /**
     * Arrays.asList keeps the argument order, so schedule(302, 305) is looked for as [302,305] in
     * the server's JSON.
     */
    private static Schedule schedule(Integer... eventIds) {
        Schedule schedule = new Schedule();
        schedule.facebook_id = "100009";
        schedule.event_ids = Arrays.asList(eventIds);
        return schedule;
    }

    /**
     * Longitude is fixed, so only the latitude tells one share from the next.
     */
    private static LocationShare location(double latitude) {
        LocationShare location = new LocationShare();
        location.facebook_id = "100009";
        location.latitude = latitude;
        location.longitude = -122.4861;
        return location;
    }

    /** Runs the main looper (where Parse answers) until the condition holds. */
    private static void until(String what, BooleanSupplier condition, long ms) throws InterruptedException {
        // The condition is checked first, so one that already holds returns without idling.
        // Otherwise each round checks the deadline, runs 50 ms of main-looper time and sleeps 50
        // ms of real time; with ms of 20000 the assertion fails after about 20 s of real time.
        for (long end = System.currentTimeMillis() + ms; !condition.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    /**
     * Any exception from the query becomes an AssertionError, so a server failure fails the test
     * with its cause attached.
     */
    private static int count(String cls) {
        try {
            return find(cls, MINE).length();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The rows' JSON as a string, searched with contains for ids or a latitude.
     */
    private static String mine(String cls) {
        try {
            return find(cls, MINE).toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
