/*
 * Sets up a map fragment that shows pins without loading any categories. It supplies the layout, a
 * pin manager whose load step only resets its data, and an overlay manager. It turns off the
 * overlay and the legend and enables save for the pin manager. Its options menu adds a pins item
 * that toggles the right drawer. The home item closes the right drawer only while the left drawer
 * is closed, and any item not marked handled goes on to the parent handler.
 */
package com.bridania.master.map.pro.category;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;

public class ProCategoryMapFragment extends SingleConfigProMapFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Passing false leaves the view unattached to the container, because the fragment
		// framework adds the returned view itself.
		return inflater.inflate(R.layout.map_pro_activity_v2, container, false);
	}
	
	@Override
	protected ProPinManager createProPinManager() {
		// A model id of -1 means none was passed. In that case Integer.MIN_VALUE is
		// sent as the excluded poi id instead.
		return new ProCategoryMapPinManager(getActivity(), getFestMap(), getMap(), hasSaveEnabled(), getModelId() != -1L ? getModelId() : Integer.MIN_VALUE);
	}

	@Override
	protected boolean hasSaveEnabled() {
		// createProPinManager reads this value, so the pin manager is always built with save
		// enabled.
		return true;
	}

	@Override
	protected ProOverlayManager createProOverlayManager() {
		return new ProOverlayManager(getResources().getAssets(), getFestMap(), getMap());
	}

	@Override
	protected void updateLegendContainer(LinearLayout pTypesContainer, LayoutInflater inflater) {
		//Do nothing. Doesn't use legend.
	}

	@Override
	protected boolean shouldShowOverlay() {
		// Returns a fixed false, whereas the fest map reads a stored preference here.
		return false;
	}

	@Override
	protected void onOverlayClosed() {
		// do nothing.
	}
	
	@Override
	protected boolean showMarkerInfoWindow() {
		ProPinManager pinManager = getPinManager();
		
		// Always reports that the passed model id was not handled here.
		return false;
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The pins item is inflated after the parent's items, so both sets appear in the menu.
		inflater.inflate(R.menu.pin_menu, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;
		int id = item.getItemId();
		if(id == R.id.menu_pins) {
			// toggleDrawer returns whether the right drawer is now open, and only in that case is
			// the left one closed, so opening the right drawer also shuts the left.
			boolean rightDrawerOpen = ((BaseActivity)getActivity()).toggleDrawer(BaseActivity.Direction.RIGHT);
			
			if(rightDrawerOpen) {
				((BaseActivity)getActivity()).closeDrawer(BaseActivity.Direction.LEFT);
			}
			
			handled = true;
		} else if (id == android.R.id.home) {
			// Home is not marked handled, so after this check it still reaches the parent handler
			// below.
			if(!((BaseActivity) getActivity()).isDrawerOpen(BaseActivity.Direction.LEFT)) {
				((BaseActivity) getActivity()).closeDrawer(BaseActivity.Direction.RIGHT);
			}
		}

		if(!handled) {
			handled = super.onOptionsItemSelected(item); 
		}
			
		return handled;
	}
	
}
