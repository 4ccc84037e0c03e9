/*
 * Publishes the app's own Graph objects (schedule, location, general) to the signed-in user's
 * Facebook account and shares them through an app action, using the Facebook SDK's Session and
 * Request API. The public share methods turn a privacy choice into a privacy JSON string and then
 * chain callbacks. First they look up existing objects of the same type under me/objects and
 * either update the first one or post a new one. Then they find earlier shares of that object,
 * delete the first match, and post a fresh share. Each Graph request captures the active session
 * when it is built and accepts a response only if that same session is still active. The class
 * also fetches friends, deletes objects, syncs the shared schedule with locally stored scheduled
 * events, and drops the local tables for the three object types.
 */
package com.bridania.master.facebook.sharing;

import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.userdb.ScheduledEvent;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookShareUtil {
    private static final String TAG = FacebookShareUtil.class.getSimpleName();

    /**
     * Fixed audiences for the share overload that takes a Privacy. Each constant's value string is
     * stored on the object and also embedded as the privacy value of the request.
     */
    public enum Privacy {
        ALL_FRIENDS("ALL_FRIENDS"), SELF("SELF");

        private String value;

        private Privacy(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * Common error half of every callback below. Because it is private, callers see onError only
     * through the public sub-interfaces.
     */
    private interface FacebookScheduleShareUtilErrorCallback {
        void onError(Exception e);
    }

    public interface RetrieveFacebookFriendsCallback extends FacebookScheduleShareUtilErrorCallback {
        void onComplete(List<FacebookFriend> facebookFriends);
    }

    public interface RetrieveFacebookObjectShareIdCallback extends FacebookScheduleShareUtilErrorCallback {
        void onComplete(List<String> facebookObjectShareIdList);
    }

    public interface RetrieveMySharedFacebookObjectsCallback extends FacebookScheduleShareUtilErrorCallback {
        void onComplete(List<FacebookObject> facebookObjects);
    }

    public interface FacebookObjectCallback extends FacebookScheduleShareUtilErrorCallback {
        void onComplete(FacebookObject facebookObject);
    }

    public interface ShareCallback extends FacebookScheduleShareUtilErrorCallback {
        void onComplete(String shareId);
    }

    /**
     * The privacy field is written before the request chain starts, so it keeps the chosen
     * audience even if a later step fails. For SELF the request parameter becomes
     * {'value':'SELF'}.
     */
    public static void share(final FacebookObject facebookObject, Privacy privacy, final ShareCallback callback) {
        facebookObject.privacy = privacy.getValue();
        final String privacyJson = "{'value':'" + privacy.getValue() + "'}";
        share(facebookObject, privacyJson, callback);
    }

    /**
     * Custom audience built from friend ids: ["12","34"] gives a privacy field of "12,34" and the
     * JSON {'value':'CUSTOM','allow':'12,34'}. An empty list gives an empty allow value. A null
     * list throws inside commaSeparate before any request is sent.
     */
    public static void share(final FacebookObject facebookObject, List<String> friendList, final ShareCallback callback) {
        String privacy = commaSeparate(friendList);
        facebookObject.privacy = privacy;
        final String privacyJson = "{'value':'CUSTOM','allow':'" + privacy + "'}";
        share(facebookObject, privacyJson, callback);
    }

    /**
     * A comma is appended only when another element follows, so no trailing separator appears. One
     * id yields just that id, and an empty list yields an empty string.
     */
    private static String commaSeparate(List<String> friendIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < friendIds.size(); i++) {
            sb.append(friendIds.get(i));
            if (i + 1 < friendIds.size()) {
                sb.append(',');
            }
        }
        return sb.toString();
    }

    /**
     * Core share chain. It first lists this user's objects of the same type. If any exist, the
     * first one's id is copied onto facebookObject and that object is updated in place; later
     * entries are left untouched. Otherwise, or if the lookup fails, a new object is posted.
     * Either way the resulting object goes to shareFacebookObject with the prebuilt privacy JSON.
     */
    private static void share(final FacebookObject facebookObject, final String privacy, final ShareCallback callback) {
        retrieveMySharedFacebookObjects(facebookObject.getType(), new RetrieveMySharedFacebookObjectsCallback() {
            // A failed lookup is treated like having no existing object, so the share falls back
            // to posting a new one instead of failing.
            @Override
            public void onError(Exception e) {
                postFacebookObject(facebookObject, new FacebookObjectCallback() {
                    @Override
                    public void onError(Exception e) {
                        callback.onError(e);
                    }

                    @Override
                    public void onComplete(FacebookObject facebookObject) {
                        shareFacebookObject(facebookObject, privacy, callback);
                    }
                });
            }

            @Override
            public void onComplete(List<FacebookObject> facebookObjects) {
                if (facebookObjects != null && facebookObjects.size() > 0) {
                    // Taking over the existing id makes the following POST update that object
                    // rather than create another.
                    facebookObject.id = facebookObjects.get(0).id;
                    updateFacebookObject(facebookObject, new FacebookObjectCallback() {
                        @Override
                        public void onError(Exception e) {
                            callback.onError(e);
                        }

                        @Override
                        public void onComplete(FacebookObject facebookObject) {
                            shareFacebookObject(facebookObject, privacy, callback);
                        }
                    });
                } else {
                    // No object of this type exists yet, so create one before sharing.
                    postFacebookObject(facebookObject, new FacebookObjectCallback() {
                        @Override
                        public void onError(Exception e) {
                            callback.onError(e);
                        }

                        @Override
                        public void onComplete(FacebookObject facebookObject) {
                            shareFacebookObject(facebookObject, privacy, callback);
                        }
                    });
                }
            }
        }, true);
    }

    /**
     * Creates a new object under me/objects/<namespace>:<type> by POSTing the object's JSON as the
     * "object" parameter. On success the id from the response is written into facebookObject.id,
     * which mutates the caller's instance, and onComplete receives that same instance.
     */
    private static void postFacebookObject(final FacebookObject facebookObject, final FacebookObjectCallback callback) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, "me/objects/" + getFacebookObjectAppKey(facebookObject.getType()), new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                // If the session was closed or replaced while the request was in flight and there
                // is no Graph error, the result is rejected as a session error.
                if (session == Session.getActiveSession() && error == null) {
                    try {
                        GraphObject responseObject = response.getGraphObject();

                        // A response without an id throws JSONException, and a null graph object
                        // throws NullPointerException. Both are caught below and passed to
                        // onError.
                        facebookObject.id = responseObject.getInnerJSONObject().getString("id");

                        Log.e(TAG, "Posted Successfully: " + facebookObject.id);

                        callback.onComplete(facebookObject);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                } else if (error != null) {
                    // The Graph error is wrapped in a plain Exception carrying its text. The
                    // FacebookRequestError itself is not passed on.
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });

        // Any failure while building the parameters, such as getInnerJSONObject throwing, goes
        // straight to onError, and the request is then never executed.
        try {
            Bundle parameters = new Bundle();
            parameters.putString("object", facebookObject.getInnerJSONObject().toString());

            request.setHttpMethod(HttpMethod.POST);
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Asynchronous form of the update; the callback fires later, on the response.
     */
    public static void updateFacebookObject(final FacebookObject facebookObject, final FacebookObjectCallback callback) {
        updateFacebookObject(facebookObject, callback, true);
    }

    /**
     * Updates an existing object by POSTing its JSON to its own id path, so facebookObject.id must
     * already be set. When async is false, executeAndWait blocks the calling thread until the
     * response is in.
     */
    private static void updateFacebookObject(final FacebookObject facebookObject, final FacebookObjectCallback callback, boolean async) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, facebookObject.id, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (session == Session.getActiveSession() && error == null) {
                    try {
                        GraphObject responseObject = response.getGraphObject();

                        // The id read back from the response is stored on the object before
                        // onComplete is called.
                        facebookObject.id = responseObject.getInnerJSONObject().getString("id");

                        Log.e(TAG, "Updated Successfully: " + facebookObject.id);

                        callback.onComplete(facebookObject);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });

        try {
            Bundle parameters = new Bundle();
            parameters.putString("object", facebookObject.getInnerJSONObject().toString());

            request.setHttpMethod(HttpMethod.POST);
            request.setParameters(parameters);

            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Keeps one share per object: any existing share action whose data points to this object's id
     * is deleted first, and then a new share is posted. Lookup or delete failures do not stop the
     * share; they skip straight to postShare, and in that case the earlier share stays in place.
     */
    private static void shareFacebookObject(final FacebookObject facebookObject, final String privacy, final ShareCallback callback) {
        FacebookShareUtil.retrieveFacebookObjectShareId(facebookObject, new FacebookShareUtil.RetrieveFacebookObjectShareIdCallback() {
            @Override
            public void onError(Exception e) {
                postShare(facebookObject, privacy, callback);
            }

            @Override
            public void onComplete(List<String> facebookObjectShareIdList) {
                // Only the first matching share id is deleted. If the list holds several, the rest
                // remain.
                if (facebookObjectShareIdList == null || facebookObjectShareIdList.size() < 1) {
                    // Doesn't exist on Facebook, make a new one
                    postShare(facebookObject, privacy, callback);
                } else {
                    // Already posted, remove it and repost.
                    deleteShare(facebookObjectShareIdList.get(0), new ShareCallback() {
                        @Override
                        public void onError(Exception e) {
                            postShare(facebookObject, privacy, callback);
                        }

                        @Override
                        public void onComplete(String shareId) {
                            postShare(facebookObject, privacy, callback);
                        }
                    });
                }
            }
        });
    }

    /**
     * Publishes the share action at me/<share namespace>. The parameters are the object id under
     * the type key, the privacy JSON, and fb:explicitly_shared=true. The new action's id is handed
     * to onComplete as shareId.
     */
    private static void postShare(final FacebookObject facebookObject, final String privacy, final ShareCallback callback) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, "me/" + FacebookApplication.getApplicationNamespaceShare(), new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (session == Session.getActiveSession() && error == null) {
                    try {
                        GraphObject responseObject = response.getGraphObject();
                        String shareId = responseObject.getInnerJSONObject().getString("id");
                        callback.onComplete(shareId);
                    } catch (Exception e) {
                        callback.onError(e);
                    }
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });

        try {
            Bundle parameters = new Bundle();
            // Parameter name comes from the type, so a Schedule object is sent as schedule=<object
            // id>.
            parameters.putString(getFacebookObjectKey(facebookObject.getType()), facebookObject.id);
            parameters.putString("privacy", privacy);
            parameters.putBoolean("fb:explicitly_shared", true);

            request.setHttpMethod(HttpMethod.POST);
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Deletes one share action by its id. On success the same id that was passed in is handed
     * back; nothing is read from the response.
     */
    private static void deleteShare(final String shareId, final ShareCallback callback) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, shareId, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();
                if (session == Session.getActiveSession() && error == null) {
                    callback.onComplete(shareId);
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });

        try {
            // Empty bundle: the DELETE needs no parameters beyond the id in the path.
            Bundle parameters = new Bundle();

            request.setHttpMethod(HttpMethod.DELETE);
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Asynchronous form of the lookup, used by the share chain and by callers.
     */
    public static void retrieveMySharedFacebookObjects(final FacebookObject.Type type, final RetrieveMySharedFacebookObjectsCallback callback) {
        retrieveMySharedFacebookObjects(type, callback, true);
    }

    /**
     * Lists the user's objects of one type from me/objects/<namespace>:<type> and converts each
     * entry of the "data" array with createFacebookObject. An empty data array yields an empty
     * list, not an error. A missing "data" key throws JSONException, which is reported through
     * onError. Only JSONException is caught inside the response callback, so other exceptions
     * there, such as from a null graph object, do not reach onError.
     */
    private static void retrieveMySharedFacebookObjects(final FacebookObject.Type type, final RetrieveMySharedFacebookObjectsCallback callback, boolean async) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, "me/objects/" + getFacebookObjectAppKey(type), new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                List<FacebookObject> facebookObjects = new ArrayList<>();
                FacebookRequestError error = response.getError();
                if (session == Session.getActiveSession() && error == null) {
                    try {
                        GraphObject responseObject = response.getGraphObject();
                        JSONArray sharedObjectsJsonArray = responseObject.getInnerJSONObject().getJSONArray("data");

                        for (int i = 0; i < sharedObjectsJsonArray.length(); ++i) {
                            facebookObjects.add(createFacebookObject(type, sharedObjectsJsonArray.getJSONObject(i)));
                        }

                        callback.onComplete(facebookObjects);
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });
        try {
            request.setHttpMethod(HttpMethod.GET);

            if (async) {
                request.executeAsync();
            } else {
                request.executeAndWait();
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Maps a type to the plain key used as the share parameter name and as the field looked up in
     * a share's data. A type not listed here keeps the initial empty string. A null type throws
     * NullPointerException at the switch.
     */
    private static String getFacebookObjectKey(FacebookObject.Type type) {
        String key = "";
        switch (type) {
            case Schedule:
                key = "schedule";
                break;
            case Location:
                key = "location";
                break;
            case General:
                key = "general";
                break;
        }
        return key;
    }

    /**
     * Namespace-qualified object type, for example namespace + ":schedule" for Schedule. Both
     * posting and listing use it in the me/objects/ path, so they address the same collection.
     */
    private static String getFacebookObjectAppKey(FacebookObject.Type type) {
        String key = "";
        switch (type) {
            case Schedule:
                key = FacebookApplication.getApplicationNamespace() + ":schedule";
                break;
            case Location:
                key = FacebookApplication.getApplicationNamespace() + ":location";
                break;
            case General:
                key = FacebookApplication.getApplicationNamespace() + ":general";
                break;
        }

        return key;
    }

    /**
     * Builds the concrete subclass that matches the type from one JSON entry. A type not covered
     * here returns null.
     */
    private static FacebookObject createFacebookObject(FacebookObject.Type type, JSONObject jsonObject) {
        FacebookObject facebookObject = null;
        switch (type) {
            case Schedule:
                facebookObject = new FacebookSchedule(jsonObject);
                break;
            case Location:
                facebookObject = new FacebookLocation(jsonObject);
                break;
            case General:
                facebookObject =  new FacebookGeneral(jsonObject);
                break;
        }
        return facebookObject;
    }

    /**
     * Scans the user's share actions and collects the ids of those whose data.<type key>.id equals
     * the object's id, ignoring case. For example, entry {id:"A", data:{schedule:{id:"X"}}}
     * matches a Schedule object with id "x" and adds "A". Entries without a data object or without
     * the type key are skipped, because the opt calls return null instead of throwing.
     * facebookObject.id must be non-null, since equalsIgnoreCase is called on it.
     */
    private static void retrieveFacebookObjectShareId(final FacebookObject facebookObject, final RetrieveFacebookObjectShareIdCallback callback) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, "me/" + FacebookApplication.getApplicationNamespaceShare(), new Request.Callback() {

            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (session == Session.getActiveSession() && error == null) {
                    try {
                        List<String> facebookObjectShareIdList = new ArrayList<>();

                        GraphObject responseObject = response.getGraphObject();
                        JSONArray sharedObjectsJsonArray = responseObject.getInnerJSONObject().getJSONArray("data");

                        for (int i = 0; i < sharedObjectsJsonArray.length(); ++i) {
                            JSONObject sharedObjectJsonObject = sharedObjectsJsonArray.getJSONObject(i);
                            JSONObject sharedObjectDataJsonObject = sharedObjectJsonObject.optJSONObject("data");

                            if (sharedObjectDataJsonObject != null) {
                                JSONObject facebookObjectJsonObject = sharedObjectDataJsonObject.optJSONObject(getFacebookObjectKey(facebookObject.getType()));

                                if (facebookObjectJsonObject != null) {
                                    String facebookObjectId = facebookObjectJsonObject.optString("id");

                                    if (facebookObject.id.equalsIgnoreCase(facebookObjectId)) {
                                        // This is the same entry as sharedObjectJsonObject. Its
                                        // top-level id is the share action id, not the object id.
                                        facebookObjectShareIdList.add(sharedObjectsJsonArray.getJSONObject(i).getString("id"));
                                    }
                                }
                            }
                        }
                        callback.onComplete(facebookObjectShareIdList);
                    } catch (JSONException e) {
                        callback.onError(e);
                    }
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });
        try {
            request.setHttpMethod(HttpMethod.GET);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Requests the user's friends with only the name and id fields. On success the users list is
     * iterated directly, and each GraphUser's JSON becomes a FacebookFriend.
     */
    public static void retrieveFacebookFriends(final RetrieveFacebookFriendsCallback callback) {
        final Session session = Session.getActiveSession();
        Request request = Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
            @Override
            public void onCompleted(List<GraphUser> users, Response response) {
                FacebookRequestError error = response.getError();

                if (session == Session.getActiveSession() && error == null) {
                    ArrayList<FacebookFriend> facebookFriends = new ArrayList<>();
                    for (GraphUser graphUser : users) {
                        facebookFriends.add(new FacebookFriend(graphUser.getInnerJSONObject()));
                    }

                    callback.onComplete(facebookFriends);
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });
        try {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,id");

            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Blocking variant that runs on the calling thread. The request has no callback, so the raw
     * response is parsed here. It returns null on any failure: a Graph error, a changed session,
     * or a thrown exception, which is logged.
     */
    public static List<FacebookFriend> retrieveFacebookFriends() {
        final Session session = Session.getActiveSession();
        Request request = Request.newMyFriendsRequest(session, null);

        try {
            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,id");

            request.setHttpMethod(HttpMethod.GET);
            request.setParameters(parameters);
            Response response = request.executeAndWait();

            FacebookRequestError error = response.getError();

            if (session == Session.getActiveSession() && error == null) {
                JSONObject rawJSON = new JSONObject(response.getRawResponse());
                JSONArray data = rawJSON.getJSONArray("data");
                ArrayList<FacebookFriend> facebookFriends = new ArrayList<>();

                for (int i = 0; data != null && i < data.length(); i++) {
                    facebookFriends.add(new FacebookFriend(data.getJSONObject(i)));
                }

                return facebookFriends;
            }
        } catch (Exception e) {
            Log.e(TAG, "Error retrieving friends", e);
        }

        return null;
    }

    /**
     * Deletes the object at its id path with HTTP DELETE, still sending the object's JSON as a
     * parameter. onComplete receives the same instance with its id unchanged.
     */
    public static void deleteFacebookObject(final FacebookObject facebookObject, final FacebookObjectCallback callback) {
        final Session session = Session.getActiveSession();
        Request request = Request.newGraphPathRequest(session, facebookObject.id, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                FacebookRequestError error = response.getError();

                if (session == Session.getActiveSession() && error == null) {
                    Log.e(TAG, "Deleted Successfully: " + facebookObject.id);
                    callback.onComplete(facebookObject);
                } else if (error != null) {
                    callback.onError(new Exception(error.toString()));
                } else {
                    callback.onError(new Exception("Session error"));
                }
            }
        });

        try {
            Bundle parameters = new Bundle();
            parameters.putString("object", facebookObject.getInnerJSONObject().toString());

            request.setHttpMethod(HttpMethod.DELETE);
            request.setParameters(parameters);
            request.executeAsync();
        } catch (Exception e) {
            callback.onError(e);
        }
    }

    /**
     * Asynchronous form of the schedule sync; results are only logged.
     */
    public static void attemptSchduleUpdate() {
        attemptSchduleUpdate(true);
    }

    /**
     * Keeps the shared schedule in step with the local one. It takes the first shared Schedule
     * object, compares its event_ids with the scheduled event ids from the user database, and
     * updates it on Facebook only if they differ. Nothing is reported to a caller; errors and
     * outcomes are only logged. With async false, both the lookup and the update use
     * executeAndWait.
     */
    private static void attemptSchduleUpdate(boolean async) {
        retrieveMySharedFacebookObjects(FacebookObject.Type.Schedule, new RetrieveMySharedFacebookObjectsCallback() {
            @Override
            public void onError(Exception e) {
                Log.e(TAG, "Error when retrieving shared schedule for auto-update:\n" + e.getMessage());
            }

            @Override
            public void onComplete(List<FacebookObject> facebookObjects) {
                if (facebookObjects != null && facebookObjects.size() > 0) {
                    // The cast relies on createFacebookObject building a FacebookSchedule for the
                    // Schedule type.
                    FacebookSchedule facebookSchedule = (FacebookSchedule) facebookObjects.get(0);

                    Database pDb = DatabaseFactory.getUserDatabase();
                    List<Long> event_ids = ScheduledEvent.getScheduledEvents(pDb);
                    boolean needsUpdate = false;
                    // A null list on either side forces an update. Otherwise the sizes must match
                    // and every local id must appear in the shared list. Local [1,2] against
                    // shared [2,1] needs no update, while [1,2] against [1,3] does. Duplicates are
                    // not counted, so [1,1] against [1,2] passes as equal.
                    if (event_ids == null || facebookSchedule.event_ids == null) {
                        needsUpdate = true;
                    }
                    if (!needsUpdate && event_ids.size() != facebookSchedule.event_ids.size()) {
                        needsUpdate = true;
                    }
                    if (!needsUpdate) {
                        for (Long event_id : event_ids) {
                            if (!facebookSchedule.event_ids.contains(event_id)) {
                                needsUpdate = true;
                                break;
                            }
                        }
                    }

                    if (needsUpdate) {
                        facebookSchedule.id = facebookObjects.get(0).id;
                        facebookSchedule.event_ids = event_ids;
                        facebookSchedule.privacy = facebookObjects.get(0).privacy;

                        // The update runs in the same async mode as the lookup that led here.
                        updateFacebookObject(facebookSchedule, new FacebookObjectCallback() {
                            @Override
                            public void onError(Exception e) {
                                Log.e(TAG, "Error when updating shared schedule with current schedule:" + e.getMessage(), e);
                            }

                            @Override
                            public void onComplete(FacebookObject facebookObject) {
                                Log.e(TAG, "Auto-Updated schedule with current schedule!");
                            }
                        }, async);
                    }
                }else{
                    // When no shared schedule exists, nothing is created; auto-update only
                    // refreshes an existing one.
                    Log.e(TAG, "Auto-Updated schedule none found");
                }
            }
        }, async);
    }

    /**
     * Drops the local table of each of the three object types. The empty instances exist only to
     * supply their table names.
     */
    public static void dropAllTables(){
        dropDBTable(new FacebookLocation());
        dropDBTable(new FacebookSchedule());
        dropDBTable(new FacebookGeneral());
    }

    /**
     * Runs DROP TABLE through rawQuery and closes the returned cursor at once, since no rows are
     * expected back.
     */
    private static void dropDBTable(FacebookObject dummy){
        Database db = DatabaseFactory.getAppDatabase();
        String SQL = "DROP TABLE " + dummy.getTableName();

        Cursor c = db.rawQuery(SQL);
        Log.d(TAG, SQL);
        c.close();
    }
}
