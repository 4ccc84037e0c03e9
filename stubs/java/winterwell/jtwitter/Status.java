// Stand-in for winterwell.jtwitter.Status (JTwitter; not served): one tweet, as given by
// the API's status objects (id_str, text, created_at, user). Its id is handed out as a String.
package winterwell.jtwitter;

import org.json.JSONObject;

import java.math.BigInteger;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Status {

    private final User user;
    private final String text;
    private final BigInteger id;
    private final Date createdAt;

    public Status(User user, String text, BigInteger id, Date createdAt) {
        this.user = user;
        this.text = text;
        this.id = id;
        this.createdAt = createdAt;
    }

    /** Reads a v1.1 status object; created_at looks like "Wed Aug 27 13:08:45 +0000 2008". */
    static Status fromJson(JSONObject json) throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
        return new Status(new User(json.getJSONObject("user")), json.getString("text"),
                new BigInteger(json.getString("id_str")), format.parse(json.getString("created_at")));
    }

    public String getId() {
        return id.toString();
    }

    public User getUser() {
        return user;
    }

    public String getText() {
        return text;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return user + ": " + text;
    }
}
