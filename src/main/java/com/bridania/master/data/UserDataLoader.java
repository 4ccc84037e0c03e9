/*
 * Talks to the server's account and attendance endpoints with Volley JSON requests and keeps the
 * resulting API token, username and user id in the user preferences. getToken creates an anonymous
 * user only when no token is stored, then posts device info and starts background loads of
 * exposition, weather and sponsor data. logOutUser, logInUser and registerUser replace the stored
 * identity through the same preferences. Every request checks for a network first and reports
 * onError at once when offline instead of queueing. Attending calls add DoStuff credentials, as
 * query parameters or body fields, when DoStuff is enabled and logged in.
 */
package com.bridania.master.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.lineup.dostuff.DoStuffPrefs;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.UserPreferences;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.garravik.data.wrapper.DataLoaderModel;
import com.garravik.data.wrapper.ExpositionDao;
import com.garravik.data.wrapper.GroupsDao;
import com.garravik.data.wrapper.WeatherForecastDao;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class UserDataLoader<T> extends DataLoader {

    public static final String TAG = UserDataLoader.class.getSimpleName();

    /**
     * Read once when the class initializes, so every URL constant below keeps the base URL in
     * force at that moment; changing the base URL in preferences later does not change them.
     */
    public static final String BASE_URL = PreferencesFactory.getGlobalPreferences().getBaseUrl();

    /**
     * Each endpoint is the base URL plus a fixed path, so a base of X gives
     * X/registrations/anonymous, X/oauth, X/me/likes and so on.
     */
    public static final String AUTH_CREATE_ANON_USER    = BASE_URL + "/registrations/anonymous";
    public static final String REGISTRATIONS_URL        = BASE_URL + "/registrations";
    public static final String LOGIN_URL                = BASE_URL + "/oauth";
    public static final String LIKES_URL                = BASE_URL + "/me/likes";
    public static final String RATINGS_URL              = BASE_URL + "/me/ratings";
    public static final String ATTENDINGS_URL           = BASE_URL + "/me/attendings";

    /**
     * Used by postAttending: onFinished receives the "id" read from the response, and onError
     * covers offline, request failure and a response without a readable id.
     */
    public interface OnPostAttendingDataLoaderListener {
        void onFinished(long attendingId);
        void onError();
    }

    /**
     * getToken calls onComplete on success, on failure and when no request is needed, so a caller
     * can always continue from this one callback.
     */
    public interface TokenCallback {
        void onComplete();
    }

    /**
     * POSTs an empty JSON object to url. A response without "token" raises JSONException, so
     * nothing is saved and onError runs. The user id is taken from _embedded.user.id when
     * _embedded exists; without it the stored id is left as it was and onFinished still runs.
     */
    public static void loadAnonymousUser(final Context context, String url, final boolean logOut, final OnPostDataLoaderListener listener) {
        FestJsonObjectRequest jsonObjectRequest = new FestJsonObjectRequest(Request.Method.POST, url, new JSONObject(),
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            String token = response.getString("token");

                            // An existing token is replaced only on logout: with a stored token
                            // and logOut false the new token is discarded, while logOut true
                            // always stores it. An empty stored token counts as absent here.
                            if (TextUtils.isEmpty(PreferencesFactory.getUserPreferences().getApiToken()) || logOut) {
                                PreferencesFactory.getUserPreferences().setApiToken(token);
                            }

                            //Saving userId for Analytics
                            JSONObject embedded = response.optJSONObject("_embedded");

                            // If _embedded exists but lacks user or id, the exception comes after
                            // the token may already have been stored, so onError can follow a
                            // saved token.
                            if (embedded != null) {
                                long id = embedded.getJSONObject("user").getLong("id");
                                PreferencesFactory.getUserPreferences().setUserId(id);
                                AnalyticsManagerVersion4.trackUser(context, id, null);
                            }

                            listener.onFinished();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            listener.onError();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onError();
            }
        });

        // Offline, the request is built but never queued, and the listener hears onError
        // synchronously on the calling thread.
        if (Utils.hasNetwork(context.getApplicationContext())) {
            DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjectRequest);
        } else {
            listener.onError();
        }
    }

    /**
     * Only a null stored token triggers a new anonymous user; unlike loadAnonymousUser, an empty
     * string counts as a token here. Without a network the callback completes without any request.
     */
    public static void getToken(final TokenCallback tokenCallback) {
        if (Utils.hasNetwork(ContextHelper.getApplicationContext())
                && PreferencesFactory.getUserPreferences().getApiToken() == null) {
            loadAnonymousUser(ContextHelper.getApplicationContext(), AUTH_CREATE_ANON_USER, false, new OnPostDataLoaderListener() {

                @Override
                public void onFinished() {
                    // The device info task and the completion callback run before the three detail
                    // loads are queued, so callers resume without waiting for those loads, whose
                    // results are ignored by their empty listeners.
                    new PostDeviceInfoTask().execute();
                    tokenCallback.onComplete();

                    //load odds and ends...
                    loadDetails(ContextHelper.getApplicationContext(), EXPOSITION_URL, new ExpositionDao(), new OnDataLoaderListener() {

                        @Override
                        public void onFinished() {}

                        @Override
                        public void onError() {}
                    });

                    loadDetails(ContextHelper.getApplicationContext(), WEATHER_URL, new WeatherForecastDao(), new OnDataLoaderListener() {

                        @Override
                        public void onFinished() {}

                        @Override
                        public void onError() {}
                    });

                    // Sponsor data is loaded into a GroupsDao.
                    loadDetails(ContextHelper.getApplicationContext(), SPONSORS_URL, new GroupsDao(), new OnDataLoaderListener() {

                        @Override
                        public void onFinished() {}

                        @Override
                        public void onError() {}
                    });
                }

                @Override
                public void onError() {
                    // A failed anonymous registration still completes the callback, so callers
                    // proceed without a token.
                    tokenCallback.onComplete();
                }
            });
        } else {
            tokenCallback.onComplete();
        }
    }

    /**
     * Builds {"device":{"guid","model","android_advertising_id"}} off the main thread and posts
     * it. A new random guid is made on every run, so each execution reports a different guid. Any
     * exception is printed and swallowed, the task always returns true, and onPostExecute does
     * nothing with it.
     */
    public static class PostDeviceInfoTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Void... params) {

            try {
                JSONObject obj = new JSONObject();
                obj.put("guid", UUID.randomUUID());
                obj.put("model", Utils.getDeviceName());
                obj.put("android_advertising_id", Utils.getAdvertisingId());

                JSONObject parentObject = new JSONObject();
                parentObject.put("device", obj);

                Log.d(TAG, "Posting Device Info: " + parentObject.toString());
                postDeviceInfo(ContextHelper.getApplicationContext(), parentObject, new OnPostDataLoaderListener() {

                    @Override
                    public void onFinished() {
                        Log.d(TAG, "Posting Device Info Successful!");
                    }

                    @Override
                    public void onError() {
                        Log.e(TAG, "Posting Device Info Failed!");
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

            return true;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
        }
    }

    /**
     * Clears the stored username before asking for a new anonymous user with logOut true, so the
     * new token always overwrites the old one. The stored user id changes only if the response
     * carries _embedded.
     */
    public static void logOutUser(Context context, OnPostDataLoaderListener listener) {
        PreferencesFactory.getUserPreferences().setUsername(null);
        loadAnonymousUser(context, AUTH_CREATE_ANON_USER, true, listener);
    }

    /**
     * Sends {"user":{"name","username","password","social_info":{"facebook":{"id"}}}}. With
     * org.json, putting a null value removes the key, so a null facebookId leaves the facebook
     * object empty and a null name leaves that field out.
     */
    public static void registerUser(final Context context, String name, final String username, String password, String facebookId, final OnPostDataLoaderListener listener) {
        JSONObject postObj      = new JSONObject();
        JSONObject userObj      = new JSONObject();
        JSONObject social_info  = new JSONObject();
        JSONObject facebook     = new JSONObject();

        try {
            userObj.put("name", name);
            userObj.put("username", username);
            userObj.put("password", password);

            facebook.put("id", facebookId);
            social_info.put("facebook", facebook);
            userObj.put("social_info", social_info);
            postObj.put("user", userObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FestJsonObjectRequest jsonObjectRequest = new FestJsonObjectRequest(Request.Method.POST, REGISTRATIONS_URL, postObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject priResponse) {
                        // On success the caller's username, not one from the response, is stored
                        // by saveUser.
                        saveUser(context, priResponse, username, listener);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                // onError runs before the Activity check, so the listener hears every failure even
                // when no dialog can be shown.
                listener.onError();

                // An AlertDialog needs a live Activity window; with an application context or a
                // finishing Activity the dialog is skipped.
                if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(context);
                alert.setMessage(R.string.sync_general_error);
                alert.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                alert.show();
            }
        });

        if (Utils.hasNetwork(context.getApplicationContext())) {
            DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjectRequest);
        } else {
            listener.onError();
        }
    }

    /**
     * Sends a password-grant body of username, password and grant_type to the login URL; a
     * successful response goes through saveUser like registration.
     */
    public static void logInUser(final Context context, final String username, String password, final OnPostDataLoaderListener listener) {
        JSONObject postObj = new JSONObject();

        try {
            postObj.put("username", username);
            postObj.put("password", password);
            postObj.put("grant_type", "password");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        FestJsonObjectRequest jsonObjectRequest = new FestJsonObjectRequest(Request.Method.POST, LOGIN_URL, postObj,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        saveUser(context, response, username, listener);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onError();
            }
        });

        if (Utils.hasNetwork(context.getApplicationContext())) {
            DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjectRequest);
        } else {
            listener.onError();
        }
    }

    /**
     * Both "token" and "id" are read before any preference is written, so a response missing
     * either leaves the stored identity unchanged and reports onError. Unlike the anonymous path,
     * a successful login always overwrites the token.
     */
    private static void saveUser(Context context, JSONObject response, String username, OnPostDataLoaderListener listener) {
        String token;
        try {
            token = response.getString("token");
            long userId = response.getLong("id");

            UserPreferences mPrefs = PreferencesFactory.getUserPreferences();
            mPrefs.setApiToken(token);
            mPrefs.setUsername(username);
            mPrefs.setUserId(userId);

            AnalyticsManagerVersion4.trackUser(context, userId, username);
            listener.onFinished();
        } catch (JSONException e) {
            e.printStackTrace();
            listener.onError();
        }
    }

    /**
     * Appends DoStuff credentials as query parameters when DoStuff is enabled and logged in, then
     * passes force through to loadList.
     */
    public static void getAttendings(final Context context, DataLoaderModel model, boolean force, final OnDataLoaderListener listener) {
        String url = ATTENDINGS_URL;

        DoStuffPrefs doStuffPrefs = PreferencesFactory.getDoStuffPrefs();
        if (doStuffPrefs.isDoStuffEnabled() && doStuffPrefs.isDoStuffLoggedIn()) {
            url += getDoStuffUrlParams();
        }

        loadList(context, url, model, force, listener);
    }

    /**
     * Adds DoStuff credentials to obj and returns the same object. Username and password take
     * priority; facebook_id is used only when either of them is null, and with neither available
     * obj is returned unchanged.
     */
    private static JSONObject getAttendingsBody(JSONObject obj) {
        DoStuffPrefs doStuffPrefs = PreferencesFactory.getDoStuffPrefs();
        if (doStuffPrefs.isDoStuffEnabled() && doStuffPrefs.isDoStuffLoggedIn()) {
            try {
                if (doStuffPrefs.getUsername() != null
                        && doStuffPrefs.getPassword() != null) {
                    obj.put("username", doStuffPrefs.getUsername());
                    obj.put("password", doStuffPrefs.getPassword());
                } else if (doStuffPrefs.getFacebookId() != null) {
                    obj.put("facebook_id", doStuffPrefs.getFacebookId());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Error posting attending with DoStuff", e);
            }
        }

        return obj;
    }

    /**
     * The body is {"attending":{"event_id":eventId}}, with any DoStuff credentials added at the
     * top level beside "attending".
     */
    public static void postAttending(final Context context, long eventId, final DataLoaderModel model, final OnPostAttendingDataLoaderListener listener) {
        JSONObject postObj      = new JSONObject();
        JSONObject attendeeObj  = new JSONObject();

        try {
            attendeeObj.put("event_id", eventId);
            postObj.put("attending", attendeeObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JSONObject requestBody = getAttendingsBody(postObj);
        FestJsonObjectRequest jsonObjectRequest = new FestJsonObjectRequest(Request.Method.POST, ATTENDINGS_URL, requestBody,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // The response is handed to a background task so model parsing happens off
                        // Volley's response callback.
                        new PostAttendingDeserializeTask(model, listener).execute(response);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d(TAG, "Error: " + error.getMessage());
                listener.onError();
            }
        });

        if (Utils.hasNetwork(context.getApplicationContext())) {
            DataFetcher.getInstance(context.getApplicationContext()).getRequestQueue().add(jsonObjectRequest);
        } else {
            listener.onError();
        }
    }

    /**
     * Fills model from the full response, then reports the response's "id" to the listener on the
     * main thread, or onError when it could not be read.
     */
    private static class PostAttendingDeserializeTask extends AsyncTask<JSONObject, Void, Long> {
        private OnPostAttendingDataLoaderListener listener;
        private DataLoaderModel model;

        public PostAttendingDeserializeTask(DataLoaderModel model, OnPostAttendingDataLoaderListener listener) {
            this.listener = listener;
            this.model = model;
        }

        @Override
        protected Long doInBackground(JSONObject... params) {
            Long attendingId = null;
            // The model is filled before the id is read, so it holds the parsed data even when a
            // missing id leads to onError.
            model.fromJSONObject(params[0]);
            try {
                attendingId = params[0].getLong("id");
            } catch (Exception e) {
                e.printStackTrace();
            }

            return attendingId;
        }

        @Override
        protected void onPostExecute(Long attendingId) {
            if (attendingId == null) {
                listener.onError();
                return;
            }
            listener.onFinished(attendingId);
        }
    }

    /**
     * For attending 42 the URL is the attendings URL plus "/42"; DoStuff parameters are appended
     * unconditionally, but they are empty when DoStuff is off, leaving only "/42".
     */
    public static void deleteAttending(Context context, long attendingId, final OnPostDataLoaderListener listener) {
        String url = ATTENDINGS_URL + "/" + attendingId;
        url += getDoStuffUrlParams();

        deleteResult(context, url, listener);
    }

    /**
     * Returns a query string starting with "?", or an empty string when DoStuff is off or has no
     * usable credentials. Uri.encode escapes reserved characters, so a username "a&b" becomes
     * "a%26b". The leading "?" means it only fits URLs that have no query yet.
     */
    private static String getDoStuffUrlParams() {
        String doStuffParams = "";

        DoStuffPrefs doStuffPrefs = PreferencesFactory.getDoStuffPrefs();
        if (doStuffPrefs.isDoStuffEnabled() && doStuffPrefs.isDoStuffLoggedIn()) {
            if (doStuffPrefs.getUsername() != null
                    && doStuffPrefs.getPassword() != null) {
                doStuffParams = "?" + "username" +
                        "=" + Uri.encode(doStuffPrefs.getUsername()) +
                        "&" +
                        "password" +
                        "=" +
                        Uri.encode(doStuffPrefs.getPassword());
            } else if (doStuffPrefs.getFacebookId() != null) {
                doStuffParams = "?" + "facebook_id" +
                        "=" + Uri.encode(doStuffPrefs.getFacebookId());
            }
        }

        return doStuffParams;
    }
}
