// Stand-in for garvolor.jtwitter.TwitterException (a renamed jtwitter; not served): any failure
// of a Twitter call. Unchecked, like jtwitter's.
package garvolor.jtwitter;

public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }

    public TwitterException(Throwable cause) {
        super(cause.toString(), cause);
    }
}
