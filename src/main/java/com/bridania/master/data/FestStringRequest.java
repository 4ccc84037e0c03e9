package com.bridania.master.data;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * A request to the festival content API whose answer is read as plain text (used for deletes).
 * It carries the same token as {@link FestJsonObjectRequest}.
 */
public class FestStringRequest extends StringRequest {

    public FestStringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        return FestJsonObjectRequest.getApiHeaders(super.getHeaders());
    }
}
