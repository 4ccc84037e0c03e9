// Stand-in for com.facebook.widget.FacebookDialog (Facebook Android SDK 3.x): the native share
// dialog, which is an activity of the Facebook app. It can be presented only when an installed
// app handles the Facebook platform intent (canPresentShareDialog); present() starts that
// activity for a result, and UiLifecycleHelper hands the result back through handleActivityResult.
package com.facebook.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.facebook.FacebookException;

import java.util.UUID;

public class FacebookDialog {

    public static final String PLATFORM_ACTION = "com.facebook.platform.PLATFORM_ACTIVITY";
    public static final String FACEBOOK_APP_PACKAGE = "com.facebook.katana";
    /** Result extra naming the error, when the Facebook app reports one. */
    public static final String RESULT_ERROR = "com.facebook.platform.status.ERROR_DESCRIPTION";

    public enum ShareDialogFeature {
        SHARE_DIALOG
    }

    public interface Callback {
        void onComplete(PendingCall pendingCall, Bundle data);

        void onError(PendingCall pendingCall, Exception error, Bundle data);
    }

    /** A dialog started for a result, known by its call id and request code. */
    public static class PendingCall {

        private final String callId;
        private final int requestCode;

        public PendingCall(String callId, int requestCode) {
            this.callId = callId;
            this.requestCode = requestCode;
        }

        public String getCallId() {
            return callId;
        }

        public int getRequestCode() {
            return requestCode;
        }
    }

    private final Activity activity;
    private final Fragment fragment;
    private final Intent intent;
    private final PendingCall call;

    private FacebookDialog(Activity activity, Fragment fragment, Intent intent, PendingCall call) {
        this.activity = activity;
        this.fragment = fragment;
        this.intent = intent;
        this.call = call;
    }

    private static Intent platformIntent() {
        return new Intent(PLATFORM_ACTION).setPackage(FACEBOOK_APP_PACKAGE);
    }

    public static boolean canPresentShareDialog(Context context, ShareDialogFeature... features) {
        return context.getPackageManager().resolveActivity(platformIntent(), 0) != null;
    }

    public PendingCall present() {
        if (fragment != null) {
            fragment.startActivityForResult(intent, call.getRequestCode());
        } else {
            activity.startActivityForResult(intent, call.getRequestCode());
        }
        return call;
    }

    /** Passes a share result to the callback: an error extra means onError, else onComplete. */
    public static void handleActivityResult(PendingCall call, int resultCode, Intent data, Callback callback) {
        if (callback == null) {
            return;
        }
        Bundle extras = data != null && data.getExtras() != null ? data.getExtras() : new Bundle();
        String error = extras.getString(RESULT_ERROR);
        if (error != null) {
            callback.onError(call, new FacebookException(error), extras);
        } else {
            callback.onComplete(call, extras);
        }
    }

    public static class ShareDialogBuilder {

        private final Activity activity;
        private final Bundle extras = new Bundle();
        private Fragment fragment;
        private int requestCode = 0xface;

        public ShareDialogBuilder(Activity activity) {
            this.activity = activity;
        }

        public ShareDialogBuilder setLink(String link) {
            extras.putString("link", link);
            return this;
        }

        public ShareDialogBuilder setDescription(String description) {
            extras.putString("description", description);
            return this;
        }

        public ShareDialogBuilder setApplicationName(String applicationName) {
            extras.putString("app_name", applicationName);
            return this;
        }

        public ShareDialogBuilder setFragment(Fragment fragment) {
            this.fragment = fragment;
            return this;
        }

        public ShareDialogBuilder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public FacebookDialog build() {
            PendingCall call = new PendingCall(UUID.randomUUID().toString(), requestCode);
            Intent intent = platformIntent().putExtras(extras).putExtra("call_id", call.getCallId());
            return new FacebookDialog(activity, fragment, intent, call);
        }
    }
}
