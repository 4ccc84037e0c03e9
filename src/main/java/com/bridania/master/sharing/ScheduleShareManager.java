/*
 * Publishes the user's attended event ids as a Parse "Schedule" record and reads friends'
 * schedules back. triggerSchedulePush debounces. Each call cancels the pending timer held in the
 * static scheduleTimer and starts a new one 15 seconds out, so a burst of calls within that window
 * sends one push, 15 seconds after the last call. The timer task reads attended events and builds
 * a Schedule for the Facebook account. It hands the Schedule to createOrUpdateSchedule, which
 * updates the first existing record or inserts a new one. Reads come in blocking and callback
 * forms.
 */
package com.bridania.master.sharing;

import android.util.Log;

import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.preferences.PreferencesFactory;
import com.garravik.data.wrapper.AttendingDao;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ScheduleShareManager {
    private static final String TAG = ScheduleShareManager.class.getSimpleName();

    /**
     * Holds only the most recent pending push. It is replaced on each trigger and set to null on
     * cancel.
     */
    private static Timer scheduleTimer;

    public static void triggerSchedulePush() {
        // When logged out or when sharing is off, any pending push is cancelled instead.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && isSharingSchedule()) {
            cancelSchedulePush();

            // A fresh Timer is needed because a cancelled java.util.Timer cannot schedule further
            // tasks.
            scheduleTimer = new Timer();
            scheduleTimer.schedule(
                    new TimerTask() {
                        public void run() {
                            // Runs on the timer's thread 15000 ms after the trigger. Event ids are
                            // narrowed from long to int with intValue, so a value outside the int
                            // range wraps.
                            List<Long> eventIds = new AttendingDao().getEventIds();
                            FacebookAccount facebookAccount = FacebookUtil.retrieveAccount();
                            // Without an account, the task ends and nothing is sent.
                            if (facebookAccount != null) {
                                Schedule schedule = new Schedule();
                                schedule.event_ids = new ArrayList<>();
                                for (Long eventId : eventIds) {
                                    schedule.event_ids.add(eventId.intValue());
                                }
                                schedule.facebook_id = facebookAccount.id;

                                createOrUpdateSchedule(schedule);
                            }
                        }
                    },
                    15000);
        } else {
            cancelSchedulePush();
        }
    }

    /**
     * Cancelling stops the task if it has not started yet. Setting the field to null lets the next
     * trigger create a new timer.
     */
    public static void cancelSchedulePush() {
        if (scheduleTimer != null) {
            scheduleTimer.cancel();
            scheduleTimer = null;
        }
    }

    public static boolean isSharingScheduleAvailable() {
        return PreferencesFactory.getGlobalPreferences().isSharingScheduleEnabled();
    }

    public static boolean isSharingSchedule() {
        return PreferencesFactory.getGlobalPreferences().isSharingSchedule();
    }

    public static boolean setSharingSchedule(boolean sharingSchedule) {
        return PreferencesFactory.getGlobalPreferences().setSharingSchedule(sharingSchedule);
    }

    /**
     * Saves in the background, and its outcome is not reported to the caller.
     */
    private static void storeSchedule(Schedule schedule) {
        Schedule.toParseObject(schedule).saveInBackground();
    }

    /**
     * Any match counts, and the first of one or more records is returned. With no records,
     * onFailure is called. On a query error neither callback runs, so createOrUpdateSchedule then
     * saves nothing.
     */
    private static void retrieveSchedule(String facebookId, final RetrieveScheduleCallback callback) {
        ParseQuery<ParseObject> query = buildRetrieveScheduleQuery(facebookId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> scheduleList, ParseException e) {
                if (e != null) {
                    Log.d(TAG, "Error Retrieving Schedule", e);
                } else if (scheduleList != null && scheduleList.size() >= 1) {
                    Schedule schedule = Schedule.toSchedule(scheduleList.get(0));
                    callback.onSuccess(schedule);
                    Log.d(TAG, "Retrieved " + scheduleList.size() + " schedules");
                } else {
                    callback.onFailure();
                    Log.d(TAG, "Error Retrieving Schedule", e);
                }
            }
        });
    }

    /**
     * Blocking lookup that returns null unless exactly one record matches. It also returns null on
     * a Parse error, which is logged.
     */
    public static Schedule retrieveSchedule(String facebookId) {
        ParseQuery<ParseObject> query = buildRetrieveScheduleQuery(facebookId);
        Schedule schedule = null;
        try {
            List<ParseObject> scheduleList = query.find();
            if (scheduleList != null && scheduleList.size() == 1) {
                schedule = Schedule.toSchedule(scheduleList.get(0));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error Retrieving Schedule", e);
        }
        return schedule;
    }

    private static ParseQuery<ParseObject> buildRetrieveScheduleQuery(String facebookId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereEqualTo("facebook_id", facebookId);
        return query;
    }

    /**
     * Fetches the friend list, then blocks on the schedule query for those friends.
     */
    public static List<Schedule> retrieveAllFriendsSchedules() {
        List<FacebookFriend> facebookFriendList = FacebookShareUtil.retrieveFacebookFriends();
        return retrieveFriendsSchedulesByFriends(facebookFriendList);
    }

    /**
     * A null or empty friend list gives an empty list and runs no query.
     */
    public static List<Schedule> retrieveFriendsSchedulesByFriends(List<FacebookFriend> friendList) {
        List<Schedule> scheduleList = new ArrayList<>();
        if (friendList != null && friendList.size() > 0) {
            List<String> facebookIds = getFacebookIdsFromFriendList(friendList);
            scheduleList = retrieveFriendsSchedulesByIds(facebookIds);
        }
        return scheduleList;
    }

    /**
     * Query failures are logged and give an empty list rather than null.
     */
    public static List<Schedule> retrieveFriendsSchedulesByIds(List<String> facebookIds) {
        ParseQuery<ParseObject> query = buildRetrieveFriendsSchedulesQuery(facebookIds);
        List<Schedule> scheduleList = null;
        try {
            List<ParseObject> parseObjectList = query.find();
            scheduleList = Schedule.toFriendSchedules(parseObjectList);
        } catch (ParseException e) {
            Log.e(TAG, "Error Retrieving Friends Schedules", e);
            scheduleList = new ArrayList<>();
        }
        return scheduleList;
    }

    private static List<String> getFacebookIdsFromFriendList(List<FacebookFriend> friendList) {
        List<String> facebookIds = new ArrayList<>(friendList.size());
        for (FacebookFriend friend : friendList) {
            facebookIds.add(friend.id);
        }
        return facebookIds;
    }

    private static ParseQuery<ParseObject> buildRetrieveFriendsSchedulesQuery(List<String> facebookIds) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Schedule");
        query.whereContainedIn("facebook_id", facebookIds);
        return query;
    }

    /**
     * The fetched schedule keeps its object id, so copying in the new event ids and saving updates
     * that record in place. With no record found, the new schedule has no object id and is
     * inserted. Any additional matching records are left unchanged.
     */
    public static void createOrUpdateSchedule(final Schedule schedule) {
        retrieveSchedule(schedule.facebook_id, new ScheduleShareManager.RetrieveScheduleCallback() {
            @Override
            public void onSuccess(Schedule newSchedule) {
                newSchedule.event_ids = schedule.event_ids;
                storeSchedule(newSchedule);
            }

            @Override
            public void onFailure() {
                storeSchedule(schedule);
            }
        });
    }

    /**
     * onFailure means no record was found. Query errors call neither method.
     */
    public interface RetrieveScheduleCallback {
        public void onSuccess(Schedule schedule);

        public void onFailure();
    }
}
