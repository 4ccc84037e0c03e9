// Stand-in for com.facebook.Session (Facebook Android SDK 3.x). The real session logs in through
// the Facebook app or Facebook's login page; here a session opens for a local user without
// leaving the app: it gets a locally made access token and is granted the permissions it asks
// for. The token and permissions are cached in a private SharedPreferences file, so a later
// session (app restart) opens from the cache, as the real one does. Callbacks are delivered on
// the main thread, to the session's own callbacks and to those of the resumed UiLifecycleHelpers.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Session {

    private static final String CACHE_FILE = "com.facebook.stub.SessionCache";
    private static final String KEY_TOKEN = "token";
    private static final String KEY_PERMISSIONS = "permissions";

    private static Session sActiveSession;
    /** Callbacks that follow whichever session is active (those of resumed UiLifecycleHelpers). */
    private static final List<StatusCallback> sActiveSessionCallbacks = new ArrayList<StatusCallback>();

    private final Context mContext;
    private final List<StatusCallback> mCallbacks = new ArrayList<StatusCallback>();
    private final List<String> mPermissions = new ArrayList<String>();
    private SessionState mState;
    private String mAccessToken;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public Session(Context context) {
        mContext = context.getApplicationContext();
        SharedPreferences cache = cache();
        mAccessToken = cache.getString(KEY_TOKEN, null);
        if (mAccessToken != null) {
            String permissions = cache.getString(KEY_PERMISSIONS, "");
            if (!permissions.isEmpty()) {
                mPermissions.addAll(Arrays.asList(permissions.split(",")));
            }
            mState = SessionState.CREATED_TOKEN_LOADED;
        } else {
            mState = SessionState.CREATED;
        }
    }

    public static synchronized Session getActiveSession() {
        return sActiveSession;
    }

    public static synchronized void setActiveSession(Session session) {
        sActiveSession = session;
    }

    /**
     * Makes a new active session and opens it when a token is cached or login is allowed;
     * otherwise returns null and leaves the active session as it was.
     */
    public static Session openActiveSession(Context context, Fragment fragment, boolean allowLoginUI,
            StatusCallback callback) {
        Session session = new Session(context);
        if (session.mState != SessionState.CREATED_TOKEN_LOADED && !allowLoginUI) {
            return null;
        }
        setActiveSession(session);
        session.open(null, callback);
        return session;
    }

    /**
     * Stands in for the login flow: opens the session for the local user with the given
     * permissions (null for none besides those already granted).
     */
    public void open(List<String> permissions, StatusCallback callback) {
        if (callback != null) {
            addCallback(callback);
        }
        if (mState.isOpened()) {
            return;
        }
        if (mAccessToken == null) {
            mAccessToken = "local-" + UUID.randomUUID();
        }
        grant(permissions);
        setState(SessionState.OPENED);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        if (!mState.isOpened()) {
            throw new UnsupportedOperationException(
                    "Session: an attempt was made to request new permissions for a session that is not currently open.");
        }
        grant(request.permissions);
        setState(SessionState.OPENED_TOKEN_UPDATED);
    }

    public void closeAndClearTokenInformation() {
        cache().edit().clear().commit();
        mAccessToken = null;
        mPermissions.clear();
        setState(SessionState.CLOSED);
    }

    private void grant(List<String> permissions) {
        if (permissions != null) {
            for (String permission : permissions) {
                if (!mPermissions.contains(permission)) {
                    mPermissions.add(permission);
                }
            }
        }
        cache().edit().putString(KEY_TOKEN, mAccessToken)
                .putString(KEY_PERMISSIONS, TextUtils.join(",", mPermissions)).commit();
    }

    private SharedPreferences cache() {
        return mContext.getSharedPreferences(CACHE_FILE, Context.MODE_PRIVATE);
    }

    private void setState(final SessionState state) {
        mState = state;
        final List<StatusCallback> targets = new ArrayList<StatusCallback>();
        synchronized (Session.class) {
            targets.addAll(mCallbacks);
            if (this == sActiveSession) {
                for (StatusCallback c : sActiveSessionCallbacks) {
                    if (!targets.contains(c)) {
                        targets.add(c);
                    }
                }
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (StatusCallback c : targets) {
                    c.call(Session.this, state, null);
                }
            }
        });
    }

    static synchronized void addActiveSessionCallback(StatusCallback callback) {
        if (!sActiveSessionCallbacks.contains(callback)) {
            sActiveSessionCallbacks.add(callback);
        }
    }

    static synchronized void removeActiveSessionCallback(StatusCallback callback) {
        sActiveSessionCallbacks.remove(callback);
    }

    public void addCallback(StatusCallback callback) {
        synchronized (Session.class) {
            if (!mCallbacks.contains(callback)) {
                mCallbacks.add(callback);
            }
        }
    }

    public void removeCallback(StatusCallback callback) {
        synchronized (Session.class) {
            mCallbacks.remove(callback);
        }
    }

    public SessionState getState() {
        return mState;
    }

    public boolean isOpened() {
        return mState.isOpened();
    }

    public boolean isClosed() {
        return mState.isClosed();
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public List<String> getPermissions() {
        return Collections.unmodifiableList(new ArrayList<String>(mPermissions));
    }

    @Override
    public String toString() {
        return "{Session state:" + mState + ", permissions:" + mPermissions + "}";
    }

    /** Asks for more permissions on an open session; the stand-in grants them at once. */
    public static class NewPermissionsRequest {

        final List<String> permissions;
        int requestCode;

        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
            this.permissions = permissions;
        }

        public NewPermissionsRequest setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }
    }
}
