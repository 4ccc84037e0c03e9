package com.bridania.master.proximity;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.bridania.master.AppHost;
import com.bridania.master.HostRunner;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.util.TimeUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Rules of on-site notifications: when a rule firing completes its groups ('and', in-order 'sequence', a stale run
 * starting over), when a rule fires at all (its entry/exit mode, its interval), and when a
 * reaction is shown (its time windows, their display limit, its own interval).
 */
@RunWith(HostRunner.class)
public class ProximityRulesTest {

    private final JSONArray rules = new JSONArray(), groups = new JSONArray(), reactions = new JSONArray();
    private List<String> seen;

    @Before
    public void setUp() throws Exception {
        new AppHost();   // the app's install-time permissions
        // Set up without fetching the configuration, then the user turns notifications on.
        PreferencesFactory.getActiveAppPreferences().setUserEnabledProximity(false);
        ProximityManager.init(RuntimeEnvironment.getApplication());
        PreferencesFactory.getActiveAppPreferences().setUserEnabledProximity(true);
        seen = posted();
    }

    @Test
    public void groupsCompleteOnlyOnceAllTheirRulesFiredInTimeAndInOrder() throws Exception {
        group(10, "AND", 600, 11, 12);
        group(20, "SEQ", 600, 21, 22, 23);
        group(30, "AND", 2, 31, 32);
        load();
        // 'and': the same rule twice is one rule; the other one completes the group.
        fire(11, true);
        fire(11, true);
        assertShown();
        fire(12, true);
        assertShown("reaction 10");

        // 'sequence': a rule out of turn is not counted.
        fire(21, true);
        fire(23, true);
        fire(22, true);
        assertShown();
        fire(23, true);
        assertShown("reaction 20");

        // A run older than the group's interval starts over from the rule that fired.
        fire(31, true);
        Thread.sleep(2100);
        fire(32, true);
        assertShown();
        fire(31, true);
        assertShown("reaction 30");
    }

    @Test
    public void aSequenceRunStartsOnlyWithItsFirstRule() throws Exception {
        group(90, "SEQ", 600, 91, 92);
        load();
        // The second rule first is no start; the run begins with the first one.
        fire(92, true);
        fire(91, true);
        assertShown();
        fire(92, true);
        assertShown("reaction 90");
    }

    @Test
    public void ruleFiresOnlyOnItsTransitionAndOncePerInterval() throws Exception {
        rules.put(rule(41, "EXIT", 2));
        group(40, "OR", 0);
        load();
        fire(41, true);
        assertShown();
        fire(41, false);
        fire(41, false);
        assertShown("reaction 40");
        Thread.sleep(2100);
        fire(41, false);
        assertShown("reaction 40");
    }

    @Test
    public void reactionShowsInsideItsTimeWindowsUpToTheirLimitAndOncePerInterval() throws Exception {
        long now = TimeUtils.getCurrentTime() / 1000;
        group(50, "OR", 0, 51).put("timeWindows", new JSONArray().put(window(50, now - 100, now + 100, 2)));
        reactions.put(reaction(52, 50, 0, window(52, now + 100, null, 10)))      // not begun yet
                .put(reaction(53, 50, 0, window(53, null, now - 100, 10)));     // over
        group(60, "OR", 0, 61).put("interval", 2);
        load();
        fire(51, true);
        fire(51, true);
        fire(51, true);
        assertShown("reaction 50", "reaction 50");

        fire(61, true);
        fire(61, true);
        assertShown("reaction 60");
        Thread.sleep(2100);
        fire(61, true);
        assertShown("reaction 60");
    }

    @Test
    public void aSecondParseLeavesOneNotificationPerTrigger() throws Exception {
        group(70, "OR", 0);
        load();
        load();
        // A live message's fetch parses its reaction again.
        Reaction.fromJson(reactions.getJSONObject(0));
        assertEquals(1, Reaction.getReactionsWithGroupId(70).size());
        fire(71, true);
        assertShown("reaction 70");
    }

    @Test
    public void idListsWithASkippedEntryStillLinkTheLaterIds() throws Exception {
        // An id of -1 in a list is skipped; the ids after it still count.
        JSONObject reaction = group(80, "OR", 0);
        groups.getJSONObject(groups.length() - 1).put("ruleIds", new JSONArray().put(-1).put(81));
        reaction.put("groupIds", new JSONArray().put(-1).put(80));
        load();
        fire(81, true);
        assertShown("reaction 80");
    }

    /** A group of entry rules (the given ids, or its id + 1) with one message reaction of the same id. */
    private JSONObject group(long id, String mode, long interval, long... ruleIds) throws Exception {
        if (ruleIds.length == 0) ruleIds = new long[]{id + 1};
        JSONArray ids = new JSONArray();
        for (long r : ruleIds) {
            ids.put(r);
            if (!rules.toString().contains("\"rule " + r + "\"")) rules.put(rule(r, "ENTRY", 0));
        }
        groups.put(new JSONObject().put("id", id).put("name", "group " + id).put("mode", mode)
                .put("interval", interval).put("ruleIds", ids));
        JSONObject reaction = reaction(id, id, 0, window(id, null, null, 10));
        reactions.put(reaction);
        return reaction;
    }

    private void load() throws Exception {
        ProximityParser.parse(new JSONObject().put("configurations",
                new JSONObject().put("rules", rules).put("groups", groups).put("reactions", reactions)));
    }

    /** The rule's region is entered or left (a moment later than before: each notification has its own id). */
    private static void fire(long ruleId, boolean enter) throws InterruptedException {
        Thread.sleep(2);
        ProximityManager.getInstance().triggerRule(String.valueOf(ruleId), enter);
    }

    /** The notifications posted since the last look (in any order). */
    private void assertShown(String... texts) {
        List<String> all = posted();
        List<String> shown = new ArrayList<>(all);
        for (String old : seen) shown.remove(old);
        seen = all;
        Collections.sort(shown);
        assertEquals(Arrays.asList(texts), shown);
    }

    private static List<String> posted() {
        NotificationManager manager = (NotificationManager) ProximityManager.getInstance()
                .getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        List<String> texts = new ArrayList<>();
        for (Notification n : shadowOf(manager).getAllNotifications()) texts.add(shadowOf(n).getContentText().toString());
        return texts;
    }

    private static JSONObject rule(long id, String mode, long interval) throws Exception {
        return new JSONObject().put("id", id).put("name", "rule " + id).put("type", "Geofence").put("mode", mode)
                .put("latitude", 37.7694).put("longitude", -122.4862).put("radius", 100).put("loiterInterval", interval);
    }

    private static JSONObject reaction(long id, long groupId, long interval, JSONObject window) throws Exception {
        return new JSONObject().put("id", id).put("name", "reaction " + id).put("mode", "Message")
                .put("interval", interval).put("content", "reaction " + id)
                .put("groupIds", new JSONArray().put(groupId)).put("timeWindows", new JSONArray().put(window));
    }

    private static JSONObject window(long id, Long startSec, Long endSec, int maxDisplays) throws Exception {
        JSONObject w = new JSONObject().put("id", id).put("maxDisplays", maxDisplays);
        if (startSec != null) w.put("startTime", startSec);
        if (endSec != null) w.put("endTime", endSec);
        return w;
    }
}
