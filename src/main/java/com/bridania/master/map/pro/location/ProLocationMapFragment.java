/*
 * Shows friends' shared locations on a map, with a connect panel in place of the map until the
 * user is logged in to Facebook. onResume picks which panel to show, and goToView swaps the two
 * holders. For the map, goToView chains two callbacks: account lookup, then own-location lookup,
 * and every branch ends in refreshMapData. The legend gets a share toggle that always reads its
 * state from LocationShareManager. Legend rows take their profile images from
 * ProLocationPinManager, so several methods cast getPinManager() to that type.
 */
package com.bridania.master.map.pro.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.map.pro.ProOverlayManager;
import com.bridania.master.map.pro.ProRootMapFragment;
import com.bridania.master.map.pro.SingleConfigProMapFragment;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsActivity;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.view.FestToggle;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

public class ProLocationMapFragment extends SingleConfigProMapFragment {
    private static final String TAG = ProLocationMapFragment.class.getSimpleName();

    private FestToggle mShareToggle;
    private LocationShare myLocation;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Binds the host activity as the ProRootMapFragment.Callback as soon as the fragment is
        // attached.
        mCallback = castActivity(ProRootMapFragment.Callback.class);
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.map_pro_location_share_activity_v2, container, false);
	}

    @Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        // Only the connect button is registered here; the share toggle is inflated later in
        // updateLegendContainer and registered there.
        registerForClickListener(
                R.id.my_schedule_fb_button
        );
    }

	@Override
	public void onResume() {
		super.onResume();
        // Login is checked again on every resume, so coming back from SettingsActivity after
        // logging in switches straight to the map panel.
        if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
            // Show the sharing info dialog only once
            SharedPreferences prefs = getActivity().getSharedPreferences("MapDialogPrefs", Context.MODE_PRIVATE);
			// The flag lives in the private "MapDialogPrefs" file and defaults to false, so the
			// first logged-in resume shows the dialog.
			boolean dialogShown = prefs.getBoolean("dialogOpened", false);
		    
			if(!dialogShown) {
			    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			    builder.setMessage(R.string.map_sharing_dialog_text);
			    builder.setCancelable(false);
	
			    builder.setPositiveButton(
			            "Ok", 
			            new DialogInterface.OnClickListener() {
			                public void onClick(DialogInterface dialog, int id) { }});
			    
			    builder.show();
			    
			    // The flag is written right after show(), not in the button handler, so the dialog
			    // counts as seen even if the screen goes away before the user taps Ok; commit()
			    // writes synchronously.
			    SharedPreferences.Editor editor = prefs.edit();
			    editor.putBoolean("dialogOpened", true);
			    editor.commit();
			}
            goToView(1);
			// This has to come after goToView(1): shouldShowOverlay returns false while the
			// connect holder is VISIBLE, and goToView(1) has just made it INVISIBLE.
			if (shouldShowOverlay()) {
				showMapTutorial();
            }
        }
        else {
            goToView(0);
        }
	}

    @Override
    protected ProPinManager createProPinManager() {
        // Other methods here cast getPinManager() to ProLocationPinManager, so this factory must
        // keep returning that type.
        return new ProLocationPinManager(getActivity(), getFestMap(), getMap(), hasSaveEnabled());
    }
	
	@Override
	protected boolean hasSaveEnabled() {
		// Passed into the pin manager constructor through createProPinManager.
		return false;
	}
	
	@Override
	protected ProOverlayManager createProOverlayManager() {
		return new ProOverlayManager(getResources().getAssets(), getFestMap(), getMap());
	}
	
	@Override
	protected LinearLayout inflateItemContainer(LayoutInflater inflater) {
		return (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_pin_caddy_item, null);
	}

	@Override
	protected void updateLegendContainer(final LinearLayout pTypesContainer, LayoutInflater inflater) {
		LinearLayout btnMsgLayout = (LinearLayout) inflater.inflate(R.layout.map_pro_location_share_button, null);
        // Registers the toggle against the freshly inflated layout, which is not yet in the
        // fragment's view tree, rather than through getView().
        registerForClickListener(this, btnMsgLayout, R.id.my_schedule_friends_options_btn);

        mShareToggle = (FestToggle) btnMsgLayout.findViewById(R.id.my_schedule_friends_options_btn);
		// Syncs the toggle each time the legend is rebuilt, so a fresh toggle never shows stale
		// state.
		refreshToggle();
		pTypesContainer.addView(btnMsgLayout);
	}
	
	private void refreshToggle() {
        mShareToggle.setChecked(LocationShareManager.isSharingLocation());
	}
	
	@Override
	protected boolean shouldShowOverlay() {
		// Looks the holder up through the activity; while the connect panel is showing, the
		// tutorial overlay is suppressed whatever the saved preference says.
		if(getActivity().findViewById(R.id.map_pro_location_share_connect_holder).getVisibility() == View.VISIBLE) {
			return false;
		} else {
			return PreferencesFactory.getGlobalPreferences().shouldDisplayMapOverlayFriends();
        }
	}
	
	@Override
	protected void onOverlayClosed() {
		// Closing the overlay clears the preference, so the tutorial appears only until it is
		// dismissed once.
		PreferencesFactory.getGlobalPreferences().setDisplayMapOverlayFriends(false);
	}

	@Override
	protected boolean showMarkerInfoWindow() {
		return false;
	}
	
	@Override
	public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_schedule_fb_button) {
            onClickFacebook();
        } else if (id == R.id.my_schedule_friends_options_btn) {
            onClickShareLocation();
        } else {
            super.onClick(v);
        }
	}

	public void onClickShareLocation() {
		// Toggles first and then reads the state back into the toggle, rather than trusting the
		// toggle's own checked state.
		LocationShareManager.toggleLocationSharing();
		refreshToggle();

		// The pins and the slide caddy are refreshed so the "my last location" row, which
		// updateBasePinContainer hides when not sharing, follows the new state.
		getPinManager().updateAllEnabledPins();
		updateSlidePinCaddy();
	}

	public void onClickFacebook() {
		if(PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()) {
			goToView(1);
		} else {
            // The user goes to settings to log in; onResume then shows the map on return if the
            // login succeeded.
            startActivity(SettingsActivity.createIntentForAutoLoginFacebook(getActivity()));
		}
	}

	/** 
	 * 0 = close dialog prompt, 1 = share
	 * @param viewIndex
	 */
	private void goToView(int viewIndex) {
        // Only index 1 has side effects. 0 shows the connect holder and hides the map, 1 does the
        // reverse, and any other value, e.g. 2, leaves both INVISIBLE.
        switch(viewIndex) {
            case 1:
                // Runs asynchronously, and the pins are updated right away, before the own
                // location arrives.
                retrieveAndUpdateLocation();
                //TODO: Get this line to NOT be required!
                getPinManager().updateAllEnabledPins();
                break;
            default:
        }

        getView().findViewById(R.id.map_pro_location_share_connect_holder).setVisibility(viewIndex == 0 ? View.VISIBLE : View.INVISIBLE);
        getView().findViewById(R.id.map_fragment_holder).setVisibility(viewIndex == 1 ? View.VISIBLE : View.INVISIBLE);
	}

    private void retrieveAndUpdateLocation() {
        // Each of the three outcomes calls refreshMapData, so the map refreshes even when the
        // account or location lookup fails.
        FacebookUtil.retrieveAccount(new FacebookUtil.RetrieveAccountCallback() {
            @Override
            public void onError(Exception e) {
                //TODO: Handle
                Log.d(TAG, "Failed to retrieve account for myLocation:" + e.getMessage());
                refreshMapData();
            }

            @Override
            public void onComplete(FacebookAccount facebookAccount) {
                LocationShareManager.retrieveLocation(facebookAccount.id, new LocationShareManager.RetrieveLocationShareCallback() {
                    @Override
                    public void onSuccess(LocationShare location) {
                        // Kept on the fragment and handed to the pin manager so that its next
                        // loadData adds the own-location pin.
                        myLocation = location;
                        ((ProLocationPinManager) getPinManager()).setMyLocation(myLocation);
                        refreshMapData();
                    }

                    @Override
                    public void onFailure() {
                        refreshMapData();
                    }
                });
            }
        });
    }


    @Override
    protected void updateBasePinContainer(final ProPinManager.Category category) {
            final View container = category.view;
            // The category name is stored as the tag so the long-click handler can find that
            // category's location from the view alone.
            container.setTag(category.name);
            final TextView pinTitle = (TextView) container.findViewById(R.id.pin_category_name);
            final ImageView pinProfileImg = (ImageView) container.findViewById(R.id.pin_profile_image);
            final View pinProfileImgCover = container.findViewById(R.id.pin_profile_image_cover);

            pinProfileImg.setBackgroundResource(R.drawable.list_view_default_ic);
            Bitmap bitmap = ((ProLocationPinManager) getPinManager()).getProfileImg(category.name);
            // When getProfileImg returns null, for example because loading the image threw, the
            // row keeps the default drawable.
            if (bitmap != null) {
                pinProfileImg.setImageBitmap(bitmap);
            } else {
                pinProfileImg.setBackgroundResource(R.drawable.list_view_default_ic);
            }

            pinTitle.setText(category.name);
            // Enabled categories get white text and no cover; disabled ones get light-gray text
            // with the cover shown over the image.
            pinTitle.setTextColor(getPinManager().isCategoryEnabled(category.name) ? Color.WHITE : Color.LTGRAY);

            pinProfileImgCover.setVisibility(getPinManager().isCategoryEnabled(category.name) ? View.INVISIBLE : View.VISIBLE);
            // Matched case-insensitively against the same string resource the pin manager uses as
            // its own-location category; the row is GONE while sharing is off.
            if (category.name.equalsIgnoreCase(getString(R.string.map_my_last_location)) ) {
                boolean isSharing = LocationShareManager.isSharingLocation();
                container.setVisibility(isSharing ? View.VISIBLE : View.GONE);
            }

            container.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // getFriendLocation uses the first pin of the tagged category, so a friend
                    // with several pins centres on the first one.
                    CameraUpdate upd =
                            CameraUpdateFactory.newLatLng(((ProLocationPinManager) getPinManager()).getFriendLocation((String) v.getTag()));
                    getMap().moveCamera(upd);
                    return true;
                }
            });
    }
    @Override
    public void onMapLoaded() {}
}
