package com.bridania.master.eventbrite;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * A JSON request to the Eventbrite API, signed with the OAuth token stored at login as a bearer
 * token. Without a stored token the request goes out unsigned.
 */
public class EventbriteJsonObjectRequest extends JsonObjectRequest {

    public EventbriteJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                       Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        String token = PreferencesFactory.getUserPreferences().getEventbriteToken();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
