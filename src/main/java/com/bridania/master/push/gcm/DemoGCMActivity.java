/*
 * Shows the stored GCM registration ID in an editable text field and starts a background GCM
 * registration when the register control is clicked.
 */
package com.bridania.master.push.gcm;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.preferences.PreferencesFactory;

public class DemoGCMActivity extends BaseActivity {

	private EditText mStatusTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gcm_demo_activity);

		mStatusTextView = (EditText)findViewById(R.id.gcm_push_status_text);

		mStatusTextView.setText(PreferencesFactory.getUrbanAirshipPreferences().getGCMRegistratinId());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Registration runs in the background, and the text field is only filled in onCreate, so it
	 * does not update when registration finishes.
	 */
	public void onClickRegister(View v) {
		GCMUtils.registerGCMInBackground(this);
	}
}
