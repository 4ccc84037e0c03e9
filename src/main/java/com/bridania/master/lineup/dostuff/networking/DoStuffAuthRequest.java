/*
 * Checks a username and password against the DoStuff API by sending a GET to the current_user
 * endpoint with HTTP Basic authentication built from those credentials. The inner request class is
 * non-static, so its getHeaders reads the enclosing instance's username and password. Any
 * successful JSON response saves the credentials to DoStuffPrefs and calls onSuccess. Any Volley
 * error calls onError without saving anything. The request is queued on the DataFetcher queue
 * obtained with the application context.
 */
package com.bridania.master.lineup.dostuff.networking;

import android.content.Context;
import android.util.Log;

import com.bridania.master.data.DataFetcher;
import com.bridania.master.preferences.PreferencesFactory;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.securepreferences.util.Base64;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class DoStuffAuthRequest {

    private static final String TAG = DoStuffAuthRequest.class.getSimpleName();

    private String username;
    private String password;

    public DoStuffAuthRequest(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public void sendRequest(Context ctx, final DoStuffAuthCallback callback) {
        JsonObjectRequest request = new DoStuffObjectRequest(
                Request.Method.GET,
                PreferencesFactory.getDoStuffPrefs().getDoStuffApiUrl() + "/current_user.json?key=YOUR_DOSTUFF_API_KEY&page=1",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "DoStuff log in success");
                        Log.d(TAG, response.toString());
                        // Credentials are stored only after the server has accepted them, so a
                        // failed attempt leaves any previously stored login untouched.
                        PreferencesFactory.getDoStuffPrefs().setCredentials(username, password);
                        callback.onSuccess();
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "DoStuff log in error", error);
                        callback.onError();
                    }
                }
        );

        DataFetcher.getInstance(ctx.getApplicationContext()).addToRequestQueue(request);
    }

    public interface DoStuffAuthCallback {
        void onSuccess();
        void onError();
    }

    public class DoStuffObjectRequest extends JsonObjectRequest {

        public DoStuffObjectRequest(int method, String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, listener, errorListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {

            // A fresh map replaces the superclass headers, so Authorization is the only header
            // this request adds.
            Map<String, String> headers = new HashMap<String, String>();

            // For example, username "ann" and password "pw" give "ann:pw", which encodes to "Basic
            // YW5uOnB3". A null username or password is formatted as the text "null".
            String creds = String.format("%s:%s", username, password);
            // NO_WRAP: the default flags end the value with a line break, which is not allowed in a header.
            String auth = "Basic " + Base64.encodeToString(creds.getBytes(), android.util.Base64.NO_WRAP);

            headers.put("Authorization", auth);

            return headers;
        }
    }
}
