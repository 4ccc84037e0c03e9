/*
 * Exercises the data wrappers directly against stored models, with the seed events loaded before
 * each test. The checks cover: an event update without _embedded keeps its place and day; an
 * embedded performer list replaces the event's performer links; toggles and repeated pulls keep
 * one attending row per event; category and pin links survive updates; a bad article entry or an
 * empty FAQ payload leaves the good data stored; the last schedule day is the latest day with
 * shows; ratings are grouped under their object's link.
 */
package com.garravik.data;

import android.os.SystemClock;

import com.bridania.master.HostRunner;
import com.garravik.data.model.Attending;
import com.garravik.data.model.Event;
import com.garravik.data.model.Faq;
import com.garravik.data.model.Rating;
import com.garravik.data.model.ScheduleDay;
import com.garravik.data.wrapper.ArticleDao;
import com.garravik.data.wrapper.AttendingDao;
import com.garravik.data.wrapper.EventCategoryDao;
import com.garravik.data.wrapper.EventDao;
import com.garravik.data.wrapper.FaqDao;
import com.garravik.data.wrapper.PerformerCategoryDao;
import com.garravik.data.wrapper.PerformerDao;
import com.garravik.data.wrapper.PerformerEventDao;
import com.garravik.data.wrapper.PlaceCategoryDao;
import com.garravik.data.wrapper.PlaceDao;
import com.garravik.data.wrapper.PlacePinDao;
import com.garravik.data.wrapper.RatingDao;
import com.garravik.data.wrapper.ScheduleDayDao;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The data rules: HAL events and their links, attendings, the last schedule day, ratings, and
 * the lists (articles, FAQs) that keep their good data. */
@RunWith(HostRunner.class)
public class ScheduleDataTest {

    /**
     * Runs before each test, so every test starts with the seed events and their places, days and
     * performer links stored. fromJSONArray takes the whole JSON object rather than a bare array.
     */
    @Before
    public void loadSeedEvents() throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("seed_data/events/events.json")) {
            new EventDao().fromJSONArray(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
    }

    @Test
    public void eventUpdateWithoutEmbeddedKeepsPlaceAndDayButEmbeddedPerformersReplaceLinks() throws Exception {
        // In the seed data, event 301 sits at place 102 on day 1 and is linked to performer 204.
        Event show = new EventDao().getItem(301);
        assertEquals(102, show.getPlace().getPlaceId());
        assertEquals(1, show.getScheduleDay().getScheduleDayId());
        assertNotNull(new PerformerEventDao().getItem(204, 301));

        // a payload without _embedded keeps the stored stage and day
        new EventDao().fromJSONObject(new JSONObject("{\"id\":301,\"name\":\"Marigold Road (late)\","
                + "\"starts_at\":\"2027-06-18T23:00:00.000Z\",\"ends_at\":\"2027-06-19T00:00:00.000Z\"}"));
        show = new EventDao().getItem(301);
        assertEquals("Marigold Road (late)", show.getName());
        // 2027-06-18T23:00Z is 20987 days plus 23 hours after the epoch, which is 1813359600
        // seconds, or 1813359600000 ms.
        assertEquals(1813359600000L, show.getStartsAtInMillis());
        assertEquals(102, show.getPlace().getPlaceId());
        assertEquals(1, show.getScheduleDay().getScheduleDayId());

        // an embedded performer list without Marigold Road drops its link
        new EventDao().fromJSONObject(new JSONObject("{\"id\":301,\"name\":\"Marigold Road (late)\","
                + "\"starts_at\":\"2027-06-18T23:00:00.000Z\",\"_embedded\":{\"performers\":[],\"categories\":[]}}"));
        // An empty embedded performers list removes the stored link from performer 204 to event
        // 301.
        assertNull(new PerformerEventDao().getItem(204, 301));
    }

    @Test
    public void anEventKeepsOneAttendingRowThroughTogglesAndRepeatedSyncs() throws Exception {
        AttendingDao dao = new AttendingDao();
        // Two toggles turn 302 on and off, and a third turns it on again, still in one row.
        dao.toggleScheduledEvent(302);
        dao.toggleScheduledEvent(302);
        assertTrue(!dao.isScheduled(302));
        dao.toggleScheduledEvent(302);
        assertTrue(dao.isScheduled(302));
        assertEquals(1, dao.getAll().size());

        // the server's list, pulled twice: 302 is already scheduled here, 304 is new
        JSONObject server = new JSONObject("{\"_embedded\":{\"attendings\":["
                + "{\"id\":71,\"_embedded\":{\"event\":{\"id\":302}}},{\"id\":72,\"_embedded\":{\"event\":{\"id\":304}}}]}}");
        // The same server list is applied twice, so a repeated pull must not add duplicate rows.
        dao.fromJSONArray(server);
        dao.fromJSONArray(server);
        // Two rows: 302 reuses its local row and 304 gets a new one.
        assertEquals(2, dao.getAll().size());
        // The row for 304 carries the server's attending id, 72.
        assertEquals(72, dao.getItem(304).getAttendingId());
        assertTrue(dao.isScheduled(304));
        List<String> names = new ArrayList<>();
        // The two scheduled events are read back by name, in the order getEvents returns them.
        for (Event e : dao.getEvents()) names.add(e.getName());
        assertEquals("[Velvet Static, Neon Harbor]", names.toString());

        // 304 unscheduled here, then pulled again: its one row is scheduled again and unschedules
        dao.toggleScheduledEvent(304);
        // With 304 unscheduled, performer 203 is reported as not scheduled.
        assertTrue(!dao.isPerformerScheduled(203));
        // The third pull schedules 304 again through its existing row, so the count stays at 2.
        dao.fromJSONArray(server);
        assertEquals(2, dao.getAll().size());
        assertTrue(dao.isScheduled(304));
        dao.toggleScheduledEvent(304);
        assertTrue(!dao.isScheduled(304));
    }

    @Test
    public void storedLinksStayWhenAnUpdateAddsACategoryOrPin() throws Exception {
        SystemClock.sleep(1000);
        // Categories 13 and 12 come only through _embedded, and both must be stored as links to
        // event 301.
        new EventDao().fromJSONObject(new JSONObject("{\"id\":301,\"name\":\"Marigold Road\","
                + "\"_embedded\":{\"performers\":[],\"categories\":[{\"id\":13},{\"id\":12}]}}"));
        assertNotNull(new EventCategoryDao().getItem(301, 13));
        assertNotNull(new EventCategoryDao().getItem(301, 12));

        // a performer's payload without events still gives its categories
        new PerformerDao().fromJSONObject(new JSONObject("{\"id\":204,\"_embedded\":{\"categories\":[{\"id\":13}]}}"));
        // A place payload carries both category links and pin links.
        new PlaceDao().fromJSONObject(new JSONObject("{\"id\":101,\"_embedded\":{\"categories\":[{\"id\":13}],\"pins\":[{\"id\":1}]}}"));
        SystemClock.sleep(1000);
        new PerformerDao().fromJSONObject(new JSONObject("{\"id\":204,\"_embedded\":{\"categories\":[{\"id\":13},{\"id\":12}]}}"));
        new PlaceDao().fromJSONObject(new JSONObject("{\"id\":101,"
                + "\"_embedded\":{\"categories\":[{\"id\":13},{\"id\":12}],\"pins\":[{\"id\":1},{\"id\":2}]}}"));
        // After the second payloads add category 12 and pin 2, the earlier links to category 13
        // and pin 1 are still stored.
        assertNotNull(new PerformerCategoryDao().getItem(204, 13));
        assertNotNull(new PerformerCategoryDao().getItem(204, 12));
        assertNotNull(new PlaceCategoryDao().getItem(101, 13));
        assertNotNull(new PlacePinDao().getItem(101, 1));
    }

    @Test
    public void aBadEntryOrPayloadLeavesTheGoodDataStored() throws Exception {
        // an article without its self link is skipped; the next one keeps a plain link
        new ArticleDao().fromJSONArray(new JSONObject("{\"_embedded\":{\"articles\":[{\"id\":1,\"_links\":{}},"
                + "{\"id\":2,\"_links\":{\"self\":{\"href\":\"http://x/articles/2\"}}}]}}"));
        // Article 1 has no self link and is skipped, while article 2 is still stored with its href
        // as the link.
        assertEquals("http://x/articles/2", new ArticleDao().getItem(2).getLink());

        // a FAQ payload without its list keeps the stored FAQs
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("seed_data/faqs/faqs.json")) {
            new FaqDao().fromJSONArray(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)));
        }
        int stored = Faq.listAll(Faq.class).size();
        assertTrue(stored > 0);
        // An _embedded object with no FAQ list must not clear the stored FAQs, so the count stays
        // the same.
        new FaqDao().fromJSONArray(new JSONObject("{\"_embedded\":{}}"));
        assertEquals(stored, Faq.listAll(Faq.class).size());
    }

    @Test
    public void theFestivalsLastDayIsTheLatestDayWithShows() {
        // a later day without shows is not the last day
        ScheduleDay sunday = new ScheduleDay();
        // Day 3 is saved through the model queue with no events on it.
        sunday.setId(3L);
        sunday.setName("Sunday");
        sunday.setStartsAt("2027-06-20T19:00:00.000Z");
        ModelQueueManager.getInstance().addModelToList(sunday);
        ModelQueueManager.getInstance().saveModels(true);
        // Day 2 is still the last day, because day 3 has no shows.
        assertEquals(2, new ScheduleDayDao().getLastScheduleDay().getScheduleDayId());
    }

    @Test
    public void ratingsAreKeptUnderTheirOwnObjectNewestFirst() throws Exception {
        RatingDao dao = new RatingDao();
        // Each rating list is keyed by its own self href, one for an event and one for a place.
        dao.fromJSONArray(new JSONObject("{\"_links\":{\"self\":{\"href\":\"http://x/events/301/ratings\"}},"
                + "\"_embedded\":{\"ratings\":[{\"id\":5,\"points\":4,\"review\":\"Good\"},{\"id\":9,\"points\":2,\"review\":\"Late\"}]}}"));
        dao.fromJSONArray(new JSONObject("{\"_links\":{\"self\":{\"href\":\"http://x/places/102/ratings\"}},"
                + "\"_embedded\":{\"ratings\":[{\"id\":7,\"points\":5,\"review\":\"Shady\"}]}}"));
        List<String> reviews = new ArrayList<>();
        for (Rating r : dao.getRatingForObject("http://x/events/301/ratings")) reviews.add(r.getReview());
        // Only the event's ratings come back, id 9 before id 5, and the place rating is left out.
        assertEquals("[Late, Good]", reviews.toString());
    }
}
