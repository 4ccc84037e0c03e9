package com.bridania.master.settings;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.database.model.ApplicationConfiguration;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * A barebones activity for switching the active app id and the service host.
 */
public class ApplicationTestSettingsActivity extends Activity implements View.OnClickListener {

    private Button mUpdateButton;

    private EditText mAppId;

    private EditText mTestUrl;

    private CheckBox mIsTest;

    private ProgressDialog mProgressDialog;

    /** Creates an intent for an ApplicationTestSettingsActivity */
    public static Intent createIntent(final Context ctx) {
        return new Intent(ctx, ApplicationTestSettingsActivity.class);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.application_test_settings_activity);

        mAppId = (EditText) findViewById(R.id.test_settings_app_id_text);
        mTestUrl = (EditText) findViewById(R.id.test_settings_test_url_text);
        mIsTest = (CheckBox) findViewById(R.id.test_settings_use_test_checkbox);

        mUpdateButton = (Button) findViewById(R.id.test_settings_update_button);
        mUpdateButton.setOnClickListener(this);

        // Concatenating with an empty string passes text; EditText.setText(int) would treat a bare
        // int as a string resource id.
        final String appid = "" + PreferencesFactory.getActiveAppPreferences().getAppId();
        mAppId.setText(appid);
    }

    @Override
    public void onClick(final View view) {
        // The && short-circuits, so an invalid app id leaves the server mode and test host
        // unchanged.
        final boolean shouldReset = updateAppId() && updateHostMode();
        if (shouldReset) {
            PreferencesFactory.getActiveAppPreferences().resetFirstRun();
            final ProgressDialog pd = new ProgressDialog(this);
            pd.setTitle(getString(R.string.settings_updating_data));
            pd.setMessage(getString(R.string.settings_getting_data));
            pd.setCancelable(true);
            pd.show();
            mProgressDialog = pd;
        }
    }

    @Override
    protected void onDestroy() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = null;
        super.onDestroy();
    }

    /**
     * Updates the App id preference based on the text edit. Also creates the corresponding
     * application configuration in the database and purges the db and the model cache.
     * @return false if the entered app id is not a valid number, true otherwise.
     */
    private boolean updateAppId() {
        final String appIdString = mAppId.getText().toString();
        // An empty field keeps the current app id, but the first-run flag, cache and databases
        // below are still reset.
        if (appIdString != null && !appIdString.isEmpty()) {
            try {
                final int appId = Integer.parseInt(appIdString);
                PreferencesFactory.getGlobalPreferences().putActiveAppId(appId);
                final ApplicationConfiguration appConfig = new ApplicationConfiguration(appId);
                ApplicationConfiguration.LOADER.createIfNotExists(appConfig);
            } catch (final Exception e) {
                Log.w("Not a valid app id: " + appIdString, e);
                return false;
            }
        }

        //Do reset stuff
        //Drop/create app database tables
        PreferencesFactory.getActiveAppPreferences().resetFirstRun();
        // The model cache and the app tables are cleared together, so the next load starts from an
        // empty store.
        ModelCore.purgeCache();
        DatabaseFactory.getAppDatabase().dropAndCreateDatabase();
        //If this app has the proximity framework enabled, recreate that database as well.
        if (PreferencesFactory.getActiveAppPreferences().hasProximityFrameworkEnabled()) {
            // This is recreated only when the active app preferences report the proximity
            // framework as enabled.
            DatabaseFactory.getProximityDatabase().dropAndCreateDatabase();
        }

        return true;
    }

    /**
     * Updates preferences.
     * If the test checkbox is checked, test services are used and the test host is overridden with the (required) given text.
     * Otherwise production services are used and the host text field is ignored.
     * @return true if the preferences were updated successfully - false if the text input for url was invalid.
     */
    private boolean updateHostMode() {
        if (mIsTest.isChecked()) {
            // Test mode is stored before the URL is checked, so an empty URL returns false with
            // test mode already set.
            PreferencesFactory.getGlobalPreferences().putServerMode(GlobalPreferences.ServerMode.TEST_SERVICES);

            final String testHostUrl = mTestUrl.getText().toString();
            if (testHostUrl != null && !testHostUrl.isEmpty()) {
                PreferencesFactory.getGlobalPreferences().putTestHost(testHostUrl);
            } else {
                return false;
            }
        } else {
            // In production mode any previously saved test host stays stored.
            PreferencesFactory.getGlobalPreferences().putServerMode(GlobalPreferences.ServerMode.PROD_SERVICES);
        }
        return true;
    }

}
