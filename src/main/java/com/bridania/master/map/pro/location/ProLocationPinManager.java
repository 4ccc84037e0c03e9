/*
 * Builds the pins for the friend-location map. loadData fetches friends' shared locations and
 * makes one category per friend name, plus an own-location category placed first when
 * setMyLocation has been called beforehand. Before building the pins it downloads profile images
 * into profileImgs and composes a marker icon for each image key. getProfileImg and
 * getFriendLocation read these structures afterwards. The image downloads run inside loadData
 * itself, once per distinct name.
 */
package com.bridania.master.map.pro.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import com.bridania.master.R;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.map.pro.pin.ProPinManager;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.ContextHelper;
import com.bridania.master.util.Utils;
import com.garravik.data.model.Map;
import com.garravik.data.model.Pin;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ProLocationPinManager extends ProPinManager {
    private static final String TAG = ProLocationPinManager.class.getSimpleName();

	private LocationShare mLocation;
    private HashMap<String, Bitmap> profileImgs;

    public ProLocationPinManager(Context context, Map map, GoogleMap googleMap, boolean saveEnabled) {
		super(context, map, googleMap, saveEnabled, false, new ArrayList<>(), Integer.MIN_VALUE);
	}
	
	public void setMyLocation(LocationShare location) {
		// Only stored; the own-location pin appears on the next loadData.
		mLocation = location;
	}
	
	@Override
	public void loadData(boolean refresh) {
		resetData();

        List<LocationShare> friendLocations = LocationShareManager.retrieveFriendsLocationsByFriends(FacebookShareUtil.retrieveFacebookFriends());
        // The order matters: loadBitmapDescriptors walks profileImgs keys, so the images must be
        // loaded first.
        loadProfileImages(friendLocations);
        loadBitmapDescriptors();

        for(LocationShare location: friendLocations) {
            Pin pin = new Pin();
            FacebookFriend facebookFriend = location.getFacebookFriend();
            pin.setId(location.getId());
			pin.setLabel(facebookFriend.name);
			pin.setLatitude(location.latitude);
			pin.setLongitude(location.longitude);
			pin.setPinnable(location);

			// The friend's name is the category, so locations sharing a name go into one list;
			// with two entries for the same name there is one category holding two pins.
			String category = facebookFriend.name;
			pin.setColor("#FFFFFF");
			
			List<Pin> pins = null;
			if(categoryPins.containsKey(category)) {
				pins = categoryPins.get(category);
			} else {
				pins = new ArrayList<Pin>();
				categoryPins.put(category, pins);
			}

			// categories is checked separately so that each name adds only one CategoryContainer.
			if(!categories.contains(category)) {
				categories.add(category);
                CategoryContainer categoryContainer = new CategoryContainer(category);
                categoryContainers.add(categoryContainer);
			}

			pins.add(pin);
		}
		
		if(mLocation != null) {
			Pin pin = new Pin();
			pin.setLabel(mContext.getString(R.string.map_my_last_location));
			pin.setLatitude(mLocation.latitude);
			pin.setLongitude(mLocation.longitude);
			pin.setPinnable(mLocation);
			pin.setId(mLocation.getId());

			String category = pin.getLabel();

            ArrayList<Pin> pins = new ArrayList<Pin>();
			pins.add(pin);

			// put replaces any list already under the label, and the container goes in at index 0
			// so the own-location row comes first.
			categoryPins.put(category, pins);
			categories.add(category);
            CategoryContainer categoryContainer = new CategoryContainer(category);
            categoryContainers.add(0, categoryContainer);
		}
	}

    private void loadProfileImages(List<LocationShare> friendLocations) {
        // Sized with one extra slot for the user's own image.
        profileImgs = new HashMap<String, Bitmap>(friendLocations.size() + 1);
        for(LocationShare location: friendLocations) {
            FacebookFriend friend = location.getFacebookFriend();
            String friendName = friend.name;

            // A repeated name triggers no second download.
            if(!profileImgs.containsKey(friendName)) {
                Bitmap profileBmp = null;
                try {
                    String profileUrl = friend.getProfileImageUrl(97, 97);
                    InputStream profile = Utils.downloadHttps(profileUrl);
                    if (profile != null) {
                        Log.d(TAG, "Downloaded:"+profileUrl);
                        byte[] arr = Utils.streamToArray(profile);
                        if (arr != null) {
                            profileBmp = Utils.decodeArray(arr);
                        } else {
                            Log.d(TAG, "Data WAS null. Returning:"+profileUrl);
                        }
                    } else {
                        Log.d(TAG, "Download WAS null. Returning:"+profileUrl);
                    }
                    // A failed download or decode stores the default drawable, but an exception
                    // stores nothing, leaving getProfileImg to return null for that name.
                    if (profileBmp != null) {
                        profileImgs.put(friendName, profileBmp);
                    } else {
                        profileImgs.put(friendName, BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_view_default_ic));
                        Log.d(TAG, "bitmap WAS null. Returning:"+profileUrl);
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Error loading friend profile images", e);
                }
            }
        }
        //Load Profile pic
        if(mLocation != null) {
            // The own image is keyed by the same label string loadData uses as the own-location
            // category, so icon and row lookups both find it.
            final FacebookAccount account = FacebookUtil.retrieveAccount();
            if(!profileImgs.containsKey(mContext.getString(R.string.map_my_last_location))) {
                Bitmap profileBmp = null;
                try {
                    String profileUrl = account.getProfileImageUrl(97, 97);
                    InputStream profile = Utils.downloadHttps(profileUrl);
                    if (profile != null) {
                        Log.d(TAG, "Downloaded:"+profileUrl);
                        byte[] arr = Utils.streamToArray(profile);
                        if (arr != null) {
                            profileBmp = Utils.decodeArray(arr);
                        } else {
                            Log.d(TAG, "Data WAS null. Returning:"+profileUrl);
                        }
                    } else {
                        Log.d(TAG, "Download WAS null. Returning:"+profileUrl);
                    }
                    if (profileBmp != null) {
                        profileImgs.put(mContext.getString(R.string.map_my_last_location), profileBmp);
                    } else {
                        profileImgs.put(mContext.getString(R.string.map_my_last_location), BitmapFactory.decodeResource(mContext.getResources(), R.drawable.list_view_default_ic));
                        Log.d(TAG, "bitmap WAS null. Returning:"+profileUrl);
                    }
                }
                catch (Exception e) {
                    Log.e(TAG, "Error loading my profile images", e);
                }
            }
        }
    }

    private void loadBitmapDescriptors() {
        Bitmap pinBgPng;
        Bitmap pinProfilePng;

        // One descriptor per image key, stored under the key's hashCode.
        Set<String> keys = profileImgs.keySet();
        for(String key : keys)
        {
            Bitmap mapPinBG = null;
            // The background asset is opened again for every key.
            pinBgPng = loadBG();
            pinProfilePng = profileImgs.get(key);

            if ( pinBgPng != null ) {
                // The 102x118 canvas takes the stretched background, and the profile goes into the
                // square from 5 to 97 (92 px a side).
                mapPinBG = Bitmap.createBitmap(102, 118, Utils.getBitmapConfigBasedOnResourceStarvedMode());
                Canvas canvas = new Canvas(mapPinBG);
                canvas.drawBitmap(pinBgPng, null, new Rect(0,0,102,118), null);
                if ( pinProfilePng == null ) {
                    pinProfilePng = BitmapFactory.decodeResource(ContextHelper.getActivityContext().getResources(), R.drawable.list_view_default_ic);
                }
                canvas.drawBitmap(pinProfilePng, null, new Rect(5,5,97,97), null);
            }

            if ( mapPinBG != null ) {
                iconBitmapDescriptors.put(key.hashCode(), BitmapDescriptorFactory.fromBitmap(mapPinBG));
            } else {
                // When the background asset fails to load, the key gets the default marker.
                iconBitmapDescriptors.put(key.hashCode(), BitmapDescriptorFactory.defaultMarker());
            }

        }
    }

    private Bitmap loadBG() {
        Bitmap bitmap = null;
        try {
            // The stream is closed in the finally block whether or not decoding succeeds; an
            // IOException is logged and null is returned.
            InputStream ims = ContextHelper.getActivityContext().getAssets().open("map_friend_pin.png");
            try {
                bitmap = Utils.decodeStream(ims);
            } finally {
                ims.close();
            }
        }
        catch (IOException ioe) {
            Log.e(TAG, "Error loading profileTest", ioe);
        }
        return bitmap;
    }

    public Bitmap getProfileImg(String category){
        // Returns null for a name with no entry, such as one whose image load threw.
        return profileImgs.get(category);
    }

    /**
     * Expects the category to exist with at least one pin, and uses the first pin's coordinates.
     */
    public LatLng getFriendLocation(String category) {
        return new LatLng(
                categoryPins.get(category).get(0).getLatitude(),
                categoryPins.get(category).get(0).getLongitude()
        );
    }

}
