// Stand-in for com.facebook.Request (Facebook Android SDK 3.x): a Graph API request. Requests go
// to the stand-in server at the base URL from the system property "facebook.graph.base"
// (default http://localhost:8765/graph): GET and DELETE send the parameters in the query string
// of {base}/{graphPath}, POST sends them as a form body. The session's access token is added as
// "access_token". Network failures give a Response carrying a FacebookRequestError.
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

import org.json.JSONArray;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a session, a Graph path, a copied parameter Bundle, an HTTP method (GET when none is
 * given) and a callback. send builds and makes the HTTP call, and executeAndWait or a
 * RequestAsyncTask runs send and then the callback. The convenience factories wrap typed callbacks
 * that turn the Response's graph object into GraphUser values.
 */
public class Request {

    public static final String GRAPH_BASE_PROPERTY = "facebook.graph.base";

    private final Session session;
    private final String graphPath;
    private Bundle parameters;
    private HttpMethod httpMethod;
    private Callback callback;

    public interface Callback {
        void onCompleted(Response response);
    }

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    public interface GraphUserListCallback {
        void onCompleted(List<GraphUser> users, Response response);
    }

    public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
            Callback callback) {
        this.session = session;
        this.graphPath = graphPath;
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
        this.callback = callback;
    }

    public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
        return new Request(session, graphPath, null, null, callback);
    }

    public static Request newMeRequest(Session session, final GraphUserCallback callback) {
        return new Request(session, "me", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback != null) {
                    callback.onCompleted(response.getGraphObjectAs(GraphUser.class), response);
                }
            }
        });
    }

    /** "me/friends"; the users are the answer's "data" array. */
    public static Request newMyFriendsRequest(Session session, final GraphUserListCallback callback) {
        return new Request(session, "me/friends", null, null, new Callback() {
            @Override
            public void onCompleted(Response response) {
                if (callback == null) {
                    return;
                }
                List<GraphUser> users = null;
                GraphObject answer = response.getGraphObject();
                JSONArray data = answer == null ? null : answer.getInnerJSONObject().optJSONArray("data");
                if (data != null) {
                    users = new ArrayList<GraphUser>();
                    for (int i = 0; i < data.length(); i++) {
                        users.add(GraphObject.Factory.create(data.optJSONObject(i), GraphUser.class));
                    }
                }
                callback.onCompleted(users, response);
            }
        });
    }

    public static RequestAsyncTask executeBatchAsync(Request... requests) {
        RequestAsyncTask task = new RequestAsyncTask(requests);
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return task;
    }

    public RequestAsyncTask executeAsync() {
        return executeBatchAsync(this);
    }

    /** Runs the request on the calling thread, then its callback; returns the response. */
    public Response executeAndWait() {
        Response response = send();
        runCallback(response);
        return response;
    }

    void runCallback(Response response) {
        if (callback != null) {
            callback.onCompleted(response);
        }
    }

    Response send() {
        try {
            Bundle params = new Bundle(parameters);
            if (session != null && session.getAccessToken() != null) {
                params.putString("access_token", session.getAccessToken());
            }
            String query = encode(params);
            String path = graphPath.startsWith("/") ? graphPath.substring(1) : graphPath;
            // The request goes to the base URL in this system property, or to a local address when
            // it is unset, rather than to Facebook's Graph host as in the SDK.
            String base = System.getProperty(GRAPH_BASE_PROPERTY, "http://localhost:8765/graph");
            boolean post = httpMethod == HttpMethod.POST;
            URL url = new URL(base + "/" + path + (!post && !query.isEmpty() ? "?" + query : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(httpMethod.name());
            if (post) {
                connection.setDoOutput(true);
                // POST parameters are sent as a URL-encoded form, where the SDK sends multipart
                // form data.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(query.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            return Response.fromAnswer(this, code, body);
        } catch (Exception e) {
            return new Response(this, null, null, new FacebookRequestError(e));
        }
    }

    private static String encode(Bundle params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            Object value = params.get(key);
            if (value == null) {
                continue;
            }
            if (sb.length() > 0) {
                sb.append('&');
            }
            // Every non-null value is sent as its toString text, so Bitmap or byte-array
            // parameters, which the SDK uploads as attachments, do not arrive as files here.
            sb.append(URLEncoder.encode(key, "UTF-8")).append('=')
                    .append(URLEncoder.encode(value.toString(), "UTF-8"));
        }
        return sb.toString();
    }

    private static String read(InputStream in) throws Exception {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? new Bundle(parameters) : new Bundle();
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setHttpMethod(HttpMethod httpMethod) {
        this.httpMethod = httpMethod != null ? httpMethod : HttpMethod.GET;
    }

    public HttpMethod getHttpMethod() {
        return httpMethod;
    }

    public String getGraphPath() {
        return graphPath;
    }

    public Session getSession() {
        return session;
    }

    public Callback getCallback() {
        return callback;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public String toString() {
        return "{Request: " + httpMethod + " " + graphPath + " " + parameters + "}";
    }
}
