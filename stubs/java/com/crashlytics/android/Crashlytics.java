// Stand-in for com.crashlytics.android.Crashlytics (Fabric Crashlytics, not served). Crash logs
// and caught exceptions go to android.util.Log instead of the Crashlytics service.
package com.crashlytics.android;

import android.util.Log;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {

    private static final String TAG = "Crashlytics";

    public Crashlytics() {
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "Logged exception", throwable);
    }
}
