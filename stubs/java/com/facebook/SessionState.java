// Stand-in for com.facebook.SessionState (Facebook Android SDK 3.x): the states of a Session.
package com.facebook;

public enum SessionState {
    /** New session, no token. */
    CREATED,
    /** New session with a token read from the cache; opens without any login step. */
    CREATED_TOKEN_LOADED,
    OPENED,
    /** Still open, with new permissions. */
    OPENED_TOKEN_UPDATED,
    CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }

    public boolean isClosed() {
        return this == CLOSED;
    }
}
