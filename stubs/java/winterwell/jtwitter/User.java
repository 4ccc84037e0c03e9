// Stand-in for winterwell.jtwitter.User (JTwitter; not served): a Twitter account as
// given by the API's "user" objects (screen_name, name, id, profile_image_url).
package winterwell.jtwitter;

import org.json.JSONObject;

import java.net.URI;

public class User {

    public final String screenName;
    public String name;
    public long id;
    public URI profileImageUrl;

    public User(String screenName) {
        this.screenName = screenName;
    }

    User(JSONObject json) {
        this(json.optString("screen_name"));
        name = json.optString("name", null);
        id = json.optLong("id");
        String image = json.optString("profile_image_url", null);
        if (image != null) {
            try {
                profileImageUrl = new URI(image);
            } catch (Exception e) {
                profileImageUrl = null;
            }
        }
    }

    public String getScreenName() {
        return screenName;
    }

    /** The display name; the screen name when the API gave none. */
    public String getName() {
        return name != null ? name : screenName;
    }

    public long getId() {
        return id;
    }

    public URI getProfileImageUrl() {
        return profileImageUrl;
    }

    @Override
    public String toString() {
        return screenName;
    }
}
