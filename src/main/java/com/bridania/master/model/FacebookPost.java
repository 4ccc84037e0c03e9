/*
 * Parses Facebook Graph feed JSON into read-only post objects. fromJsonArray runs fromJsonObject
 * on each element and keeps only non-null results, so posts with no message, picture or link are
 * dropped. Instances come only from these static factories.
 */
package com.bridania.master.model;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookPost {

    private String message;
    private String pictureUrl;
    private String link;
    private String objectId;
    private Date createdTime;
    private String name;
    private String iconUrl;
    private String id;

    public static com.bridania.master.model.FacebookPost fromJsonObject(JSONObject json) throws JSONException {
        com.bridania.master.model.FacebookPost post = new com.bridania.master.model.FacebookPost();

        post.message = json.optString("message");
        post.pictureUrl = json.optString("picture");
        post.link = json.optString("link");
        post.objectId = json.optString("object_id");
        // When a post has both a picture and an object id, the picture URL is replaced by the
        // Graph picture endpoint for that object id. optString yields an empty string for missing
        // keys, so if either is absent the original value is kept.
        if(! TextUtils.isEmpty(post.pictureUrl) && ! TextUtils.isEmpty(post.objectId)) {
            post.pictureUrl = "https://graph.facebook.com/" +  post.objectId + "/picture";
        }

        // A post with nothing to show returns null before the required fields below are read, so
        // such posts never throw for a missing id or author.
        if( TextUtils.isEmpty(post.message) &&
            TextUtils.isEmpty(post.pictureUrl) &&
            TextUtils.isEmpty(post.link) ) {
            return null;
        }

        try {
            // The timestamp must carry a numeric zone offset such as +0000. An unparseable value
            // leaves createdTime null, while a missing created_time key throws JSONException.
            String dateString = json.getString("created_time");
            post.createdTime = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US).parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // from.name and id are required: getJSONObject and getString throw JSONException when they
        // are absent.
        post.name = json.getJSONObject("from").getString("name");
        post.iconUrl = json.optString("icon");

        post.id = json.getString("id");

        return post;
    }

    public static List<com.bridania.master.model.FacebookPost> fromJsonArray(JSONArray json) throws JSONException {
        List<com.bridania.master.model.FacebookPost> posts = new ArrayList<com.bridania.master.model.FacebookPost>(json.length());

        for(int i = 0; i < json.length(); i++) {
            // A JSONException from one malformed element aborts the whole array rather than
            // skipping that element.
            com.bridania.master.model.FacebookPost post = fromJsonObject(json.getJSONObject(i));

            if(post != null) {
                posts.add(post);
            }
        }

        return posts;
    }

    private FacebookPost() { }

    public String getMessage()                 { return message; }
    public String getPictureUrl()              { return pictureUrl; }
    public String getLink()                    { return link; }
    public Date   getCreatedTime()             { return createdTime; }
    public String getName()                    { return name; }
    public String getId()                      { return id; }
}
