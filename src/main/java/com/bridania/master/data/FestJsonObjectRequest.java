package com.bridania.master.data;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request to the festival content API. Once the user has an API token (anonymous or
 * logged in) every request carries it as a bearer token.
 */
public class FestJsonObjectRequest extends JsonObjectRequest {

    public FestJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return getApiHeaders(super.getHeaders());
    }

    /**
     * Returns a copy of the given headers with the Authorization header added when a token is
     * stored.
     */
    static Map<String, String> getApiHeaders(Map<String, String> headers) {
        Map<String, String> apiHeaders = new HashMap<String, String>(headers);
        String token = PreferencesFactory.getUserPreferences().getApiToken();
        if (!TextUtils.isEmpty(token)) {
            apiHeaders.put("Authorization", "Bearer " + token);
        }
        return apiHeaders;
    }
}
