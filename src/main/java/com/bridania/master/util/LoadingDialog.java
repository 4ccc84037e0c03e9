/*
 * A non-cancelable, indeterminate progress dialog that shows the app's refreshing label as its
 * message.
 */
package com.bridania.master.util;

import android.app.ProgressDialog;
import android.content.Context;

import com.bridania.master.R;

public class LoadingDialog extends ProgressDialog {
	
	private String loading;

	public LoadingDialog(Context context) {
		super(context);
		loading = context.getString(R.string.pull_to_refresh_refreshing_label);
		setMessage(loading);
		setIndeterminate(true);
		// The back key cannot dismiss it, so code must call dismiss.
		setCancelable(false);
	}
}
