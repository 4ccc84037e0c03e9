// Stand-in for com.facebook.FacebookException (Facebook Android SDK 3.x): the SDK's unchecked
// error type.
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }

    public FacebookException(String message, Throwable cause) {
        super(message, cause);
    }
}
