// Stand-in for com.facebook.UiLifecycleHelper (Facebook Android SDK 3.x). Follows the host's
// lifecycle: makes sure there is an active Session (opening a cached one on resume), passes
// session changes to the host's callback while the host is resumed, and hands native share
// dialog results (FacebookDialog) back to the host.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.widget.FacebookDialog;

public class UiLifecycleHelper {

    private static final String PENDING_CALL_ID = "com.facebook.UiLifecycleHelper.pendingCallId";
    private static final String PENDING_CALL_CODE = "com.facebook.UiLifecycleHelper.pendingCallCode";

    private final Activity mActivity;
    private final Session.StatusCallback mCallback;
    private FacebookDialog.PendingCall mPendingCall;

    public UiLifecycleHelper(Activity activity, Session.StatusCallback callback) {
        if (activity == null) {
            throw new IllegalArgumentException("activity cannot be null");
        }
        mActivity = activity;
        mCallback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
        ensureActiveSession();
        if (savedInstanceState != null && savedInstanceState.containsKey(PENDING_CALL_ID)) {
            mPendingCall = new FacebookDialog.PendingCall(savedInstanceState.getString(PENDING_CALL_ID),
                    savedInstanceState.getInt(PENDING_CALL_CODE));
        }
    }

    public void onResume() {
        Session session = ensureActiveSession();
        if (mCallback != null) {
            Session.addActiveSessionCallback(mCallback);
        }
        if (session.getState() == SessionState.CREATED_TOKEN_LOADED) {
            session.open(null, null);
        }
    }

    /**
     * Only the pending dialog call is saved here, unlike the real helper, which also saves the
     * active Session into the bundle and restores it from the bundle in onCreate.
     */
    public void onSaveInstanceState(Bundle outState) {
        if (mPendingCall != null) {
            outState.putString(PENDING_CALL_ID, mPendingCall.getCallId());
            outState.putInt(PENDING_CALL_CODE, mPendingCall.getRequestCode());
        }
    }

    public void onPause() {
        if (mCallback != null) {
            Session.removeActiveSessionCallback(mCallback);
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (mCallback != null) {
            Session.removeActiveSessionCallback(mCallback);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data, null);
    }

    /**
     * This stub handles only the share dialog result; the real helper first passes each result to
     * the active Session's onActivityResult, so a login finished in another activity is not
     * delivered through this stub.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data,
            FacebookDialog.Callback dialogCallback) {
        if (mPendingCall != null && mPendingCall.getRequestCode() == requestCode) {
            FacebookDialog.PendingCall call = mPendingCall;
            mPendingCall = null;
            FacebookDialog.handleActivityResult(call, resultCode, data, dialogCallback);
        }
    }

    public void trackPendingDialogCall(FacebookDialog.PendingCall pendingCall) {
        mPendingCall = pendingCall;
    }

    private Session ensureActiveSession() {
        synchronized (Session.class) {
            Session session = Session.getActiveSession();
            if (session == null || session.isClosed()) {
                session = new Session(mActivity);
                Session.setActiveSession(session);
            }
            return session;
        }
    }
}
