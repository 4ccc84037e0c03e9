// Stand-in for winterwell.jtwitter.Twitter (JTwitter; not served). Talks to a Twitter-like
// REST API whose base URL comes from the system property "twitter.api.base" (default
// http://localhost:8765/twitter). Requests are signed by the OAuthSignpostClient. Routes:
//   GET  {base}/account/verify_credentials           -> user object
//   GET  {base}/search?q={query}                     -> {"statuses":[status...]} (a bare array is accepted too)
//   GET  {base}/statuses/user_timeline?screen_name={name} -> [status...]
//   POST {base}/statuses/update   (form: status={text})   -> status
//   POST {base}/statuses/retweet/{id_str}                 -> status
//   OAuth 1.0a: {base}/oauth/request_token, {base}/oauth/authorize, {base}/oauth/access_token
// Bodies are shaped like Twitter's v1.1: status {id_str, text, created_at, user}, user
// {screen_name, name, id, profile_image_url}; errors {"errors":[{"code":..,"message":..}]}.
package winterwell.jtwitter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Twitter {

    public static final String API_BASE_PROPERTY = "twitter.api.base";

    private final OAuthSignpostClient client;
    private String screenName;
    private User self;

    public Twitter(String screenName, OAuthSignpostClient client) {
        this.screenName = screenName;
        this.client = client;
    }

    /**
     * The base comes from a system property with a local default, whereas jtwitter sends its calls
     * to Twitter's own API host.
     */
    static String apiBase() {
        return System.getProperty(API_BASE_PROPERTY, "http://localhost:8765/twitter");
    }

    public String getScreenName() {
        if (screenName == null) {
            screenName = getSelf().getScreenName();
        }
        return screenName;
    }

    public User getSelf() {
        if (self == null) {
            try {
                self = new User(new JSONObject(call("GET", "/account/verify_credentials", null, null)));
            } catch (TwitterException e) {
                throw e;
            } catch (Exception e) {
                throw new TwitterException(e);
            }
        }
        return self;
    }

    public List<Status> search(String query) {
        return statuses(call("GET", "/search", "q", query));
    }

    public List<Status> getUserTimeline(String screenName) {
        return statuses(call("GET", "/statuses/user_timeline", "screen_name", screenName));
    }

    public Status setStatus(String text) {
        return status(call("POST", "/statuses/update", "status", text));
    }

    public Status retweet(Status tweet) {
        return status(call("POST", "/statuses/retweet/" + tweet.getId(), null, null));
    }

    private static Status status(String body) {
        try {
            return Status.fromJson(new JSONObject(body));
        } catch (Exception e) {
            throw new TwitterException(e);
        }
    }

    private static List<Status> statuses(String body) {
        try {
            String trimmed = body.trim();
            JSONArray array = trimmed.startsWith("[") ? new JSONArray(trimmed)
                    : new JSONObject(trimmed).getJSONArray("statuses");
            List<Status> list = new ArrayList<Status>();
            for (int i = 0; i < array.length(); i++) {
                list.add(Status.fromJson(array.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            throw new TwitterException(e);
        }
    }

    /** One signed call with at most one parameter; returns the body or throws TwitterException. */
    private String call(String method, String path, String paramName, String paramValue) {
        Map<String, String> params = paramName == null ? Collections.<String, String>emptyMap()
                : Collections.singletonMap(paramName, paramValue);
        try {
            String form = encode(params);
            boolean post = "POST".equals(method);
            // Paths are used as given, with no ".json" suffix, unlike the v1.1 URLs that jtwitter
            // calls.
            URL url = new URL(apiBase() + path + (!post && !form.isEmpty() ? "?" + form : ""));
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);
            if (client != null) {
                client.sign(connection, post ? params : new LinkedHashMap<String, String>());
            }
            if (post) {
                // Set after signing: signpost would try to read a form body from the connection.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(form.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            String body = read(code >= 400 ? connection.getErrorStream() : connection.getInputStream());
            if (code >= 400) {
                // Every error status gives a plain TwitterException carrying the first API error
                // message, or else the code and body, whereas jtwitter throws code-specific
                // subclasses such as TwitterException.E401 and E404.
                throw new TwitterException(errorMessage(code, body));
            }
            return body;
        } catch (TwitterException e) {
            throw e;
        } catch (Exception e) {
            throw new TwitterException(e);
        }
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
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

    private static String errorMessage(int code, String body) {
        try {
            return new JSONObject(body).getJSONArray("errors").getJSONObject(0).getString("message");
        } catch (Exception e) {
            return "HTTP " + code + (body.isEmpty() ? "" : ": " + body);
        }
    }
}
