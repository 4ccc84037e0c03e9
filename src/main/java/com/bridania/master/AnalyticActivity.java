package com.bridania.master;

import android.support.v7.app.ActionBarActivity;

import com.bridania.master.analytics.AnalyticsManagerVersion4;

/**
 * Base of every activity. Sends a screen view for the activity each time it is resumed, named by
 * the string resource whose name is the activity's canonical class name.
 */
public abstract class AnalyticActivity extends ActionBarActivity {

    @Override
    protected void onResume() {
        super.onResume();

        if (isAutomaticTrackingEnabled()) {
            AnalyticsManagerVersion4.trackScreenView(this, getClass());
        }
    }

    /**
     * Subclasses that track their screens themselves return false.
     */
    public boolean isAutomaticTrackingEnabled() {
        return true;
    }
}
