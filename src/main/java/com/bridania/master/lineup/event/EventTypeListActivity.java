/*
 * Opens an activity with its navigation drawer switched off. It takes grid-view click callbacks
 * through OnClickGridViewCallback.
 */
package com.bridania.master.lineup.event;

import android.os.Bundle;

import com.bridania.master.base.BaseActivity;
import com.bridania.master.interfaces.OnClickGridViewCallback;

public class EventTypeListActivity extends BaseActivity  implements OnClickGridViewCallback {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setDrawerAllEnabled(false);
		
	}
	
	 @Override
	public void onClickGridView(int mode) {
	}
	
	
}
