/*
 * Entry points for DoStuff login. The credential route wraps DoStuffAuthRequest. The Facebook
 * route first asks FacebookUtil for the current account, then sends a GET for that account id to
 * the facebook_users resource. A successful JSON response stores the id in DoStuffPrefs and calls
 * onSuccess, and a Volley error calls onError. Both routes queue their requests on the shared
 * DataFetcher queue, so results arrive later through the callback rather than from the method's
 * return.
 */
package com.bridania.master.lineup.dostuff.networking;

import android.content.Context;
import android.util.Log;

import com.bridania.master.data.DataFetcher;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class DoStuffClient {

    public static final String TAG = DoStuffClient.class.getSimpleName();

    public static void doStuffLogInWithCreds(Context ctx, String username, String password, DoStuffAuthRequest.DoStuffAuthCallback callback) {
        // Attempts to authenticate DoStuff with the username and password
        // sends callback onSuccess if successful
        // sends callback onError if not successful
        DoStuffAuthRequest request = new DoStuffAuthRequest(username, password);
        request.sendRequest(ctx, callback);
    }

    public static void doStuffLogInFacebook(final Context ctx, final LoginFacebookCallback callback) {
        FacebookUtil.retrieveAccount(new FacebookUtil.RetrieveAccountCallback() {
            @Override
            public void onComplete(FacebookAccount facebookAccount) {
                // The id is final because the response listener below reads it. It is placed in
                // the path as is, so an id of "123" gives base URL + "/facebook_users/123.json"
                // followed by the key parameter.
                final String facebookId = facebookAccount.id;
                String url = String.format("%s/facebook_users/%s.json?key=YOUR_DOSTUFF_API_KEY", PreferencesFactory.getDoStuffPrefs().getDoStuffApiUrl(), facebookId);
                JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url,
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                // Log in is successful
                                Log.d(TAG, "success\n" + response.toString());
                                // The Facebook id is saved only once the server has answered with
                                // JSON, so isDoStuffLoggedIn becomes true only after this point.
                                PreferencesFactory.getDoStuffPrefs().setFacebookId(facebookId);
                                callback.onSuccess();
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Log.e(TAG, "error", error);
                        callback.onError();
                    }
                });
                DataFetcher.getInstance(ctx.getApplicationContext()).addToRequestQueue(request);
            }

            @Override
            public void onError(Exception exception) {
                // This path only logs the error; the caller's LoginFacebookCallback receives
                // neither onSuccess nor onError here.
                Log.e(TAG, "error getting facebook account", exception);
            }
        });
    }

    public interface LoginFacebookCallback {
        void onSuccess();
        void onError();
    }
}
