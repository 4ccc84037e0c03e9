// Stand-in for com.google.android.gms.common.GooglePlayServicesUtil (Google Play services client
// library, not used here). It stands in for a device with Play services, the app's target, whose
// APIs the stand-ins beside it serve: services are reported available. The error dialog for a
// missing service offers to open its store page.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * A missing service can be fixed by the user by installing it.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING;
    }

    public static String getErrorString(int errorCode) {
        switch (errorCode) {
            case ConnectionResult.SUCCESS:
                return "SUCCESS";
            case ConnectionResult.SERVICE_MISSING:
                return "SERVICE_MISSING";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }

    public static Dialog getErrorDialog(int errorCode, final Activity activity, final int requestCode) {
        if (errorCode == ConnectionResult.SUCCESS) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle("Get Google Play services")
                .setMessage("This app won't run without Google Play services ("
                        + getErrorString(errorCode) + "), which are missing from your device.");
        if (isUserRecoverableError(errorCode)) {
            builder.setPositiveButton("Get Google Play services", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent market = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms"));
                    try {
                        activity.startActivityForResult(market, requestCode);
                    } catch (ActivityNotFoundException e) {
                        // No store on this device either: the dialog just closes.
                    }
                }
            });
        }
        return builder.create();
    }
}
