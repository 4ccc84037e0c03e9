// Stand-in for winterwell.jtwitter.TwitterException (JTwitter; not served): any failure
// of a Twitter call. Unchecked, like jtwitter's.
package winterwell.jtwitter;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
