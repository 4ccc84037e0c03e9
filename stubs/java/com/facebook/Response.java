// Stand-in for com.facebook.Response (Facebook Android SDK 3.x): the answer to a Graph request,
// with the JSON body as a GraphObject, or a FacebookRequestError.
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

public class Response {

    private final Request request;
    private final String rawResponse;
    private final GraphObject graphObject;
    private final FacebookRequestError error;

    Response(Request request, String rawResponse, GraphObject graphObject, FacebookRequestError error) {
        this.request = request;
        this.rawResponse = rawResponse;
        this.graphObject = graphObject;
        this.error = error;
    }

    /**
     * An {"error":{...}} body or an HTTP status of 400 or more is an error; a JSON object body is
     * the graph object. Other bodies (such as "true" for a DELETE) leave the graph object null.
     */
    static Response fromAnswer(Request request, int statusCode, String body) {
        JSONObject json = null;
        try {
            json = new JSONObject(body);
        } catch (Exception e) {
            json = null;
        }
        if (statusCode >= 400 || (json != null && json.has("error"))) {
            FacebookRequestError error = FacebookRequestError.fromAnswer(statusCode,
                    json == null ? null : json.optJSONObject("error"));
            return new Response(request, body, null, error);
        }
        return new Response(request, body, json == null ? null : GraphObject.Factory.create(json), null);
    }

    public FacebookRequestError getError() {
        return error;
    }

    public GraphObject getGraphObject() {
        return graphObject;
    }

    public <T extends GraphObject> T getGraphObjectAs(Class<T> graphObjectClass) {
        return graphObject == null ? null : graphObject.cast(graphObjectClass);
    }

    public String getRawResponse() {
        return rawResponse;
    }

    public Request getRequest() {
        return request;
    }

    @Override
    public String toString() {
        return "{Response: " + (error != null ? "error: " + error : "body: " + rawResponse) + "}";
    }
}
