/*
 * Opens the radio screen that suits the app's settings. A stored radio expiration time is checked
 * first, and once it has passed, an alert is shown instead. Otherwise the global radio client mode
 * picks the activity to start. The Slacker and Spotify-plus-default activities are located by name
 * through ClassFinder at run time, while the TuneIn screen and the fallback are started directly.
 */
package com.bridania.master.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;

import com.bridania.master.R;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.radio.RadioActivity;
import com.bridania.master.soundcloud.SoundcloudActivity;
import com.bridania.master.soundcloud.SoundcloudActivity.SoundcloudType;

public class ActivityLaunchHelper {

	public static void launchRadio(final Context ctx) {
        // Trump any other logic and turn off once the radio expiration time has passed
        long two_week_after = PreferencesFactory.getActiveAppPreferences().getRadioExpiration(-1);
        // A value of -1 is treated as no expiration, so the time comparison runs only for a real
        // stored value. Once the current time is past it, only the alert appears and no activity
        // starts, whatever the client mode.
        if (two_week_after != -1 && TimeUtils.compareTime(TimeUtils.getCurrentTime(), TimeUtils.Comparator.GREATER_THAN, two_week_after)) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setMessage(ctx.getString(R.string.radio_unavailable));
            
            builder.setPositiveButton("OK", new OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                }
            }).show();
            
            return;
        }

        if (PreferencesFactory.getGlobalPreferences().getRadioClientMode() == GlobalPreferences.RadioClientMode.TUNEIN) {
        	Intent intent = new Intent(ctx, RadioActivity.class);
			ctx.startActivity(intent);
        } else if(PreferencesFactory.getGlobalPreferences().getRadioClientMode() == GlobalPreferences.RadioClientMode.SLACKER) {
            Class<?> slackerClass = ClassFinder.findClass(ctx,ClassFinder.Findable.SlackerActivity);
            // If the Slacker class cannot be loaded, findClass yields null, and then nothing is
            // launched and no message is shown.
            if(slackerClass != null){
            	Intent intent = new Intent(ctx, slackerClass);
    			ctx.startActivity(intent);	
            }
        } else if(PreferencesFactory.getGlobalPreferences().getRadioClientMode() == GlobalPreferences.RadioClientMode.SPOTIFY_AND_DEFAULT) {
            Intent intent = new Intent(ctx, ClassFinder.findClass(ctx, ClassFinder.Findable.SpotifyPlusDefaultRadioTabActivity));
            ctx.startActivity(intent);
        } else {
            // Every other mode opens the SoundCloud screen in radio mode for the active festival
            // name.
            ctx.startActivity(SoundcloudActivity.buildIntent(ctx, SoundcloudType.RADIO, PreferencesFactory.getActiveAppPreferences().getFestivalName()));
        }
	}

}
