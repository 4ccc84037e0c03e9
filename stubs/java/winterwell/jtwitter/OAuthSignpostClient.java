// Stand-in for winterwell.jtwitter.OAuthSignpostClient (JTwitter; not served). OAuth 1.0a
// through signpost and the project's SimpleOAuthConsumer, against the OAuth routes of the API
// base that Twitter.java describes (request_token, authorize, access_token).
package winterwell.jtwitter;

import java.net.HttpURLConnection;
import java.net.URI;
import java.util.Map;

import oauth.signpost.OAuth;
import oauth.signpost.OAuthProvider;
import oauth.signpost.basic.DefaultOAuthProvider;
import oauth.signpost.http.HttpParameters;

public class OAuthSignpostClient {

    private final SimpleOAuthConsumer consumer;
    private final OAuthProvider provider;
    private final String callbackUrl;

    public OAuthSignpostClient(String consumerKey, String consumerSecret, String callbackUrl) {
        String base = Twitter.apiBase();
        this.consumer = new SimpleOAuthConsumer(consumerKey, consumerSecret);
        this.provider = new DefaultOAuthProvider(base + "/oauth/request_token",
                base + "/oauth/access_token", base + "/oauth/authorize");
        this.callbackUrl = callbackUrl;
    }

    public OAuthSignpostClient(String consumerKey, String consumerSecret, String accessToken,
            String accessTokenSecret) {
        this(consumerKey, consumerSecret, OAuth.OUT_OF_BAND);
        consumer.setTokenWithSecret(accessToken, accessTokenSecret);
    }

    /** Fetches a request token and returns the page where the user authorizes it. */
    public URI authorizeUrl() {
        try {
            return new URI(provider.retrieveRequestToken(consumer, callbackUrl));
        } catch (Exception e) {
            throw new TwitterException(e);
        }
    }

    /** Trades the authorized request token and the verifier for the access token. */
    public void setAuthorizationCode(String verifier) {
        try {
            provider.retrieveAccessToken(consumer, verifier);
        } catch (Exception e) {
            throw new TwitterException(e);
        }
    }

    /** The access token and its secret. */
    public String[] getAccessToken() {
        return new String[]{consumer.getToken(), consumer.getTokenSecret()};
    }

    /**
     * Signs a request that is not yet connected. Form parameters of a POST body must be passed
     * here, since signpost cannot read them from the connection.
     */
    synchronized void sign(HttpURLConnection connection, Map<String, String> formParams) {
        HttpParameters extra = new HttpParameters();
        for (Map.Entry<String, String> e : formParams.entrySet()) {
            extra.put(OAuth.percentEncode(e.getKey()), OAuth.percentEncode(e.getValue()));
        }
        consumer.setAdditionalParameters(extra);
        try {
            consumer.sign(connection);
        } catch (Exception e) {
            throw new TwitterException(e);
        }
    }
}
