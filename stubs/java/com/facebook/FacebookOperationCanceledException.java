// Stand-in for com.facebook.FacebookOperationCanceledException (Facebook Android SDK 3.x): the
// user cancelled a dialog or login.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException() {
    }

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
