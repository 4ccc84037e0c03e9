package com.bridania.master;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Shown by AppCrashHandler after repeated crashes, once the cached data has been wiped. It
 * offers to start the app again from the entry screen.
 */
public class AppCrashActivity extends AnalyticActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_crash_activity);
    }

    /**
     * Restart button (android:onClick in the layout): a fresh task starting at the entry screen.
     */
    public void onClickRestart(View v) {
        Intent intent = new Intent(this, SplashPromoterActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
