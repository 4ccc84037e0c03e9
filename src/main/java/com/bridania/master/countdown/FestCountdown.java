/*
 * Counts down to an event, ticking every second and writing zero-padded days, hours, minutes and
 * seconds into four text views it finds inside the given flipper. The flipper is visible only
 * while time remains. It is hidden at construction when the start time is not positive, and again
 * when the timer finishes, just before the callback is notified.
 */
package com.bridania.master.countdown;

import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridania.master.R;

public class FestCountdown extends CountDownTimer {

    public static final String           TAG = FestCountdown.class.getSimpleName();

    private ViewFlipper mCountdownViewFlip;
    private TextView    daysText, hoursText, minText, secText;
    private FestCountdownCallback countdownCallback;

    public FestCountdown(Long startTime, final ViewFlipper countdownViewFlip, final FestCountdownCallback festivalCountdownCallback) {
        // The 1000 ms interval makes onTick run about once per second.
        super(startTime, 1000);

        Log.d(TAG, "Countdown start time = " + startTime);

        mCountdownViewFlip = countdownViewFlip;
        countdownCallback  = festivalCountdownCallback;

        daysText = (TextView) mCountdownViewFlip.findViewById(R.id.countdown_days_text_view);
        hoursText = (TextView) mCountdownViewFlip.findViewById(R.id.countdown_hours_text_view);
        minText = (TextView) mCountdownViewFlip.findViewById(R.id.countdown_min_text_view);
        secText = (TextView) mCountdownViewFlip.findViewById(R.id.countdown_sec_text_view);

        setVisible(startTime > 0);
    }

    @Override
    public void onFinish() {
        setVisible(false);
        countdownCallback.onCountdownFinish();
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // If the flipper lacks any of the four text views, ticks change nothing.
        if(daysText == null || hoursText == null || minText == null || secText == null) {
            return;
        }

        long days, hours, minutes, seconds;
        // For example, 90,061,000 ms gives count 90,061 s, days 1, hours 25 - 24 = 1, minutes 1501
        // - 1440 - 60 = 1 and seconds 1.
        long count = millisUntilFinished / 1000;
        days       = count /(60 * 60 * 24);
        hours      = (count / (60 * 60) - days * 24);
        minutes    = (count / 60 - ((days * 60) * 24) - hours * 60);
        seconds    = (count % 60);

        // Values below ten get a leading zero, so 7 shows as 07; day counts above 99 print in
        // full.
        if (days < 10) {
            daysText.setText("0" + days);
        } else {
            daysText.setText("" + days);
        }
        if (hours < 10) {
            hoursText.setText("0" + hours);
        } else {
            hoursText.setText(""+hours);
        }
        if (minutes < 10) {
            minText.setText("0" + minutes);
        } else {
            minText.setText(""+minutes);
        }
        if (seconds < 10) {
            secText.setText("0" + seconds);
        } else {
            secText.setText(""+seconds);
        }
    }

    public void setVisible(boolean visible) {
        if(mCountdownViewFlip != null) {
            mCountdownViewFlip.setVisibility((visible ? View.VISIBLE : View.GONE));
        }
    }
}
