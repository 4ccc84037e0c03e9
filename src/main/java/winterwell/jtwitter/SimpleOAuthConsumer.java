/*
 * Signs HTTP requests with OAuth through the signpost library, taking either a signpost request or
 * a plain HttpURLConnection.
 */
package winterwell.jtwitter;

import java.net.HttpURLConnection;

import oauth.signpost.AbstractOAuthConsumer;
import oauth.signpost.basic.HttpURLConnectionRequestAdapter;
import oauth.signpost.http.HttpRequest;

class SimpleOAuthConsumer extends AbstractOAuthConsumer {
	public SimpleOAuthConsumer(String consumerKey, String consumerSecret) {
		super(consumerKey, consumerSecret);
	}
	
	@Override
	protected HttpRequest wrap(Object request) {
		if (request instanceof HttpRequest) {
			return (HttpRequest) request;
		} else {
			// Any object that is not a signpost request must be an HttpURLConnection, or this cast
			// throws ClassCastException.
			return new HttpURLConnectionRequestAdapter(
					(HttpURLConnection) request);
		}
	}

}
