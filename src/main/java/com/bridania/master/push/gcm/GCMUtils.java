/*
 * Obtains a GCM registration ID, caches it in preferences with the app version code, and hands it
 * to PushApiUtils so the backend knows the device. checkAndRegisterGCMIfNeeded uses the cached ID
 * when it is still valid and otherwise starts RegisterGCMTask. That task registers on a background
 * thread, stores the result and then posts the device. PushApiUtils also reads getRegistrationId
 * for the device token, which ties the two classes together through the stored preferences.
 */
package com.bridania.master.push.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.preferences.UrbanAirshipPreferences;
import com.bridania.master.push.api.PushApiUtils;
import com.bridania.master.util.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.segment.analytics.Analytics;

import java.io.IOException;

public class GCMUtils {

    public interface GcmRegistrationCallback {
        public void onRegistrationIdRetrieved(String registrationId);
    }

    /**
     * Returns the cached ID, or an empty string when registration has just been started in the
     * background. The analytics token is set to that same value, even when it is empty, and the
     * Play Services check result does not stop registration.
     */
    public static String checkAndRegisterGCMIfNeeded(Activity activity) {
        checkGooglePlayServices(activity);

        String regId = getRegistrationId(activity);

        // Set the Segment analytics device token
        Analytics.with(activity).getAnalyticsContext().putDeviceToken(regId);

        if (regId == null || regId.isEmpty()) {
            registerGCMInBackground(activity);
        } else {
            Log.d("GCM Push", "GCM Registration ID: " + regId);
            PushApiUtils.postPushDeviceIfNeeded(regId);
        }

        return regId;
    }

    /**
     * Returns false when Play Services is unavailable, showing the library's error dialog if the
     * user can fix the problem.
     */
    private static boolean checkGooglePlayServices(Activity activity) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
                        9000).show();
            } else {
                Log.i("GCM Push", "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    /**
     * A stored version of -1 skips the version check. Otherwise, a stored 3 against a current
     * versionCode of 4 returns an empty string, which makes checkAndRegisterGCMIfNeeded register
     * again.
     */
    public static String getRegistrationId(Context context) {
        final UrbanAirshipPreferences prefs = PreferencesFactory.getUrbanAirshipPreferences();
        String registrationId = prefs.getGCMRegistratinId();
        if (registrationId.isEmpty()) {
            Log.i("GCM Push", "Registration not found.");
            return "";
        }
        // A registration ID stored by a different app version is discarded.
        int registeredVersion = prefs.getPreviousAppVersion();
        int currentVersion = getAppVersion(context);
        if (registeredVersion != -1 && registeredVersion != currentVersion) {
            Log.i("GCM Push", "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * @return Application's version code from the {@code PackageManager}.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    public static void registerGCMInBackground(final Context context) {
        Utils.executeSafely(new RegisterGCMTask(context, null));
    }

    private static void postRegistrationToServer(String regId) {
        PushApiUtils.postPushDeviceIfNeeded(regId);
    }

    private static class RegisterGCMTask extends AsyncTask<Object, Object, Object> {

        private Context mContext;
        private GoogleCloudMessaging gcm;
        private String registrationId;
        private UrbanAirshipPreferences prefs;

        private GcmRegistrationCallback mCallback;

        public RegisterGCMTask(Context context, GcmRegistrationCallback callback) {
            this.mContext = context;
            this.mCallback = callback;
        }

        /**
         * Blocks on the GCM register call, so it must run off the main thread. The ID and version
         * are stored before posting because createAndPostPushDevice reads its token back through
         * getRegistrationId; without the new version, a differing stored version would make that
         * read return empty.
         */
        @Override
        protected Object doInBackground(Object... params) {
            try {
                prefs = PreferencesFactory.getUrbanAirshipPreferences();

                gcm = GoogleCloudMessaging.getInstance(mContext);
                registrationId = gcm.register(prefs.getGCMSender());

                prefs.putGCMRegistrationId(registrationId);
                prefs.putPreviousAppVersion(getAppVersion(mContext));

                // Send registration to server
                postRegistrationToServer(registrationId);

                Log.d("GCM Push", "GCM registered successfully");
                Log.d("GCM Push", "registration id=" + registrationId);
            } catch (IOException ex) {
                Log.w("GCM Push", "GCM did not register: " + ex.getMessage());
                // On failure, registrationId stays null and onPostExecute passes that null to any
                // callback; the Boolean result itself is not read.
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            if (mCallback != null) {
                mCallback.onRegistrationIdRetrieved(registrationId);
            }
        }
    }
}
