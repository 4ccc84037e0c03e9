// Stand-in for org.codechimp.apprater.AppRater (codechimp AppRater; no served release has the
// calls this app makes). Counts launches, days since the first launch and weighted significant
// events in its own SharedPreferences, and shows a Rate / Later / No thanks dialog once the
// thresholds given to app_launched are all met.
package org.codechimp.apprater;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AppRater {

    public static final String TAG = "AppRater";

    private static final String PREFS = "apprater";
    private static final String KEY_ENABLED = "enabled";
    private static final String KEY_DONT_SHOW = "dontshowagain";
    private static final String KEY_LAUNCHES = "launch_count";
    private static final String KEY_EVENTS = "event_count";
    private static final String KEY_FIRST_LAUNCH = "date_firstlaunch";
    private static final String KEY_REMIND_DATE = "date_remind";
    private static final String KEY_REMIND_LAUNCHES = "remind_launch_count";
    private static final String KEY_REMIND_EVENTS = "remind_event_count";
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    private static boolean sCancelable = true;
    private static boolean sAutoDisplayOnLaunch = true;
    private static boolean sLightTheme = false;
    private static String sMessage;
    private static int sDaysUntilPrompt, sLaunchesUntilPrompt, sEventsUntilPrompt;
    private static int sDaysForRemind, sLaunchesForRemind, sEventsForRemind;
    private static AlertDialog sDialog;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void setCancelable(boolean cancelable) {
        sCancelable = cancelable;
    }

    public static void setIsAutoDisplayRateDisplayedOnLaunchEnabled(boolean enabled) {
        sAutoDisplayOnLaunch = enabled;
    }

    public static void setLightTheme() {
        sLightTheme = true;
    }

    public static void enableRatingPrompt(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, true).commit();
    }

    public static void disableRatingPrompt(Context context) {
        prefs(context).edit().putBoolean(KEY_ENABLED, false).commit();
    }

    /**
     * Counts one launch and keeps the thresholds. The first three must all be met for the first
     * prompt; after "Later", the prompt returns once any one of the three remind values is reached
     * (days, launches or event weight counted from the moment "Later" was chosen).
     */
    public static void app_launched(Context context, String message, int daysUntilPrompt,
            int launchesUntilPrompt, int eventsUntilPrompt, int daysForRemind,
            int launchesForRemind, int eventsForRemind) {
        sMessage = message;
        sDaysUntilPrompt = daysUntilPrompt;
        sLaunchesUntilPrompt = launchesUntilPrompt;
        sEventsUntilPrompt = eventsUntilPrompt;
        sDaysForRemind = daysForRemind;
        sLaunchesForRemind = launchesForRemind;
        sEventsForRemind = eventsForRemind;

        SharedPreferences p = prefs(context);
        SharedPreferences.Editor editor = p.edit();
        editor.putInt(KEY_LAUNCHES, p.getInt(KEY_LAUNCHES, 0) + 1);
        if (p.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.commit();

        if (sAutoDisplayOnLaunch && context instanceof Activity) {
            showRateAlertDialogIfNeeded((Activity) context);
        }
    }

    public static void incrementSignificantEventCount(Context context, int weight) {
        SharedPreferences p = prefs(context);
        p.edit().putInt(KEY_EVENTS, p.getInt(KEY_EVENTS, 0) + weight).commit();
    }

    /** Clears every counter and choice; the enabled flag is kept. */
    public static void resetData(Context context) {
        SharedPreferences p = prefs(context);
        boolean enabled = p.getBoolean(KEY_ENABLED, true);
        p.edit().clear().putBoolean(KEY_ENABLED, enabled).commit();
    }

    static boolean isPromptDue(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.getBoolean(KEY_ENABLED, true) || p.getBoolean(KEY_DONT_SHOW, false)
                || p.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            return false;
        }
        long now = System.currentTimeMillis();
        int launches = p.getInt(KEY_LAUNCHES, 0);
        int events = p.getInt(KEY_EVENTS, 0);
        long remindDate = p.getLong(KEY_REMIND_DATE, 0);
        if (remindDate != 0) {
            return now - remindDate >= sDaysForRemind * DAY_MS
                    || launches - p.getInt(KEY_REMIND_LAUNCHES, 0) >= sLaunchesForRemind
                    || events - p.getInt(KEY_REMIND_EVENTS, 0) >= sEventsForRemind;
        }
        return now - p.getLong(KEY_FIRST_LAUNCH, 0) >= sDaysUntilPrompt * DAY_MS
                && launches >= sLaunchesUntilPrompt
                && events >= sEventsUntilPrompt;
    }

    public static void showRateAlertDialogIfNeeded(final Activity activity) {
        if ((sDialog != null && sDialog.isShowing()) || !isPromptDue(activity)) {
            return;
        }
        final SharedPreferences p = prefs(activity);
        CharSequence appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        int theme = sLightTheme ? android.R.style.Theme_DeviceDefault_Light_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Dialog_Alert;

        // The title and all three button labels are fixed English text in this stub, whereas
        // AppRater takes them from its own translated string resources.
        sDialog = new AlertDialog.Builder(activity, theme)
                .setTitle("Rate " + appName)
                .setMessage(sMessage)
                .setCancelable(sCancelable)
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        p.edit().putBoolean(KEY_DONT_SHOW, true).commit();
                        openMarket(activity);
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        p.edit().putLong(KEY_REMIND_DATE, System.currentTimeMillis())
                                .putInt(KEY_REMIND_LAUNCHES, p.getInt(KEY_LAUNCHES, 0))
                                .putInt(KEY_REMIND_EVENTS, p.getInt(KEY_EVENTS, 0))
                                .commit();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        p.edit().putBoolean(KEY_DONT_SHOW, true).commit();
                    }
                })
                .show();
    }

    private static void openMarket(Activity activity) {
        String pkg = activity.getPackageName();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "No market app, opening the store web page");
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
