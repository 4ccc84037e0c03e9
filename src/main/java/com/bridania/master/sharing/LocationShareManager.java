/*
 * Turns the user's location-sharing preference into Parse "Location" records and reads friends'
 * records back. Toggling on stores the preference and requests a location client. Its last known
 * fix then flows through triggerLocationSharePush onto a worker thread and into
 * createOrUpdateLocationShare, which keeps one record per Facebook id. Toggling off clears the
 * preference and deletes the user's record. The sharing flag in global preferences is the state
 * every push checks. Reads come in callback and blocking forms, and the blocking ones run the
 * query on the calling thread.
 */
package com.bridania.master.sharing;

import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LocationRequestUtil;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.parse.FindCallback;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.List;

public class LocationShareManager {

    private static final String TAG = LocationShareManager.class.getSimpleName();

    /**
     * The preference is flipped before any network work. triggerLocationSharePush checks
     * isSharingLocation, so setting it true first lets the push go ahead.
     */
    public static void toggleLocationSharing() {
        if (isSharingLocation()) {
            setSharingLocation(false);
            removeMySharedLocation();
        } else {
            setSharingLocation(true);
            // Only a successful connection leads to a push. A disconnect or a failed connection
            // leaves the preference on without sending any location.
            LocationRequestUtil.requestLocationClient(new LocationRequestUtil.LocationRequestCallback() {
                @Override
                public void onConnected(Bundle bundle, GoogleApiClient googleApiClient) {
                    // getLastLocation can return null when no fix is cached, and
                    // triggerLocationSharePush then returns without doing anything.
                    LocationShareManager.triggerLocationSharePush(LocationServices.FusedLocationApi.getLastLocation(googleApiClient));
                }

                @Override
                public void onDisconnected() {
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                }
            });
        }
    }

    public static void triggerLocationSharePush(final Location location) {
        // no last known location yet: nothing to share
        if (location == null) {
            return;
        }
        // Pushes only while logged in to Facebook and while the sharing flag is set. Otherwise the
        // call does nothing.
        if (PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn() && isSharingLocation()) {
            // The account lookup and the save run on a new thread. A null account ends the push
            // without saving. The share has no object id, so createOrUpdateLocationShare decides
            // between update and insert.
            new Thread(new Runnable() {
                public void run() {
                    FacebookAccount facebookAccount = FacebookUtil.retrieveAccount();
                    if (facebookAccount != null) {
                        LocationShare locationShare = new LocationShare();
                        locationShare.facebook_id = facebookAccount.id;
                        locationShare.latitude = location.getLatitude();
                        locationShare.longitude = location.getLongitude();

                        createOrUpdateLocationShare(locationShare);
                    }
                }
            }).start();
        }
    }

    /**
     * Reports whether the feature is offered at all. isSharingLocation separately reports whether
     * the user has it turned on.
     */
    public static boolean isSharingLocationAvailable() {
        return PreferencesFactory.getGlobalPreferences().isSharingLocationEnabled();
    }

    public static boolean isSharingLocation() {
        return PreferencesFactory.getGlobalPreferences().isSharingLocation();
    }

    public static boolean setSharingLocation(boolean sharingLocation) {
        return PreferencesFactory.getGlobalPreferences().setSharingLocation(sharingLocation);
    }

    /**
     * Saves in the background, and its outcome is not reported to the caller.
     */
    private static void storeLocation(LocationShare locationShare) {
        LocationShare.toParseObject(locationShare).saveInBackground();
    }

    /**
     * Succeeds only when exactly one record matches. No match, several matches or a query error
     * all call onFailure, and e is null in the first two cases.
     */
    public static void retrieveLocation(String facebookId, final RetrieveLocationShareCallback callback) {
        ParseQuery<ParseObject> query = buildRetrieveLocationQuery(facebookId);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> locationList, ParseException e) {
                if (e == null && locationList != null && locationList.size() == 1) {
                    LocationShare locationShare = LocationShare.toLocationShare(locationList.get(0));
                    callback.onSuccess(locationShare);
                    Log.d(TAG, "Retrieved " + locationList.size() + " locations");
                } else {
                    callback.onFailure();
                    Log.d(TAG, "Error Retrieving Location", e);
                }
            }
        });
    }

    /**
     * Blocking form with the same exactly-one rule. It returns null for no match, for several
     * matches, or for a Parse error, which is logged.
     */
    public static LocationShare retrieveLocation(String facebookId) {
        ParseQuery<ParseObject> query = buildRetrieveLocationQuery(facebookId);
        LocationShare locationShare = null;
        try {
            List<ParseObject> locationList = query.find();
            if (locationList != null && locationList.size() == 1) {
                locationShare = LocationShare.toLocationShare(locationList.get(0));
            }
        } catch (ParseException e) {
            Log.e(TAG, "Error Retrieving Location", e);
        }
        return locationShare;
    }

    private static ParseQuery<ParseObject> buildRetrieveLocationQuery(String facebookId) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereEqualTo("facebook_id", facebookId);
        return query;
    }

    /**
     * A null or empty friend list gives an empty list without running any query.
     */
    public static List<LocationShare> retrieveFriendsLocationsByFriends(List<FacebookFriend> friendList) {
        List<LocationShare> locationShareList = new ArrayList<>();
        if (friendList != null && friendList.size() > 0) {
            List<String> facebookIds = new ArrayList<>(friendList.size());
            for (FacebookFriend friend : friendList) {
                facebookIds.add(friend.id);
            }
            locationShareList = retrieveFriendsLocationsByIds(facebookIds);
        }
        return locationShareList;
    }

    /**
     * A failed query is logged and yields an empty list rather than null, so callers can always
     * iterate the result.
     */
    public static List<LocationShare> retrieveFriendsLocationsByIds(List<String> facebookIds) {
        ParseQuery<ParseObject> query = buildRetrieveFriendsLocationsQuery(facebookIds);
        List<LocationShare> locationShareList = null;
        try {
            List<ParseObject> parseObjectList = query.find();
            locationShareList = LocationShare.toFriendLocationShares(parseObjectList);
        } catch (ParseException e) {
            Log.e(TAG, "Error Retrieving Friends Locations", e);
            locationShareList = new ArrayList<>();
        }
        return locationShareList;
    }

    private static ParseQuery<ParseObject> buildRetrieveFriendsLocationsQuery(List<String> facebookIds) {
        ParseQuery<ParseObject> query = ParseQuery.getQuery("Location");
        query.whereContainedIn("facebook_id", facebookIds);
        return query;
    }

    /**
     * Keeps one record per Facebook id. With no existing record, the new share is inserted.
     * Otherwise the first match keeps its object id and takes the new coordinates, and every
     * further match is deleted. For example, three existing records become one updated record and
     * two deletions. A query error is logged and nothing is saved.
     */
    public static void createOrUpdateLocationShare(final LocationShare locationShare) {
        ParseQuery<ParseObject> query = buildRetrieveLocationQuery(locationShare.facebook_id);
        query.findInBackground(new FindCallback<ParseObject>() {
            public void done(List<ParseObject> locationList, ParseException e) {
                if (e != null) {
                    Log.d(TAG, "Error Retrieving Location", e);
                    return;
                }
                if (locationList == null || locationList.isEmpty()) {
                    storeLocation(locationShare);
                    return;
                }
                // The converted record carries its existing object id, so toParseObject sets it
                // and the save updates that record instead of inserting a new one.
                LocationShare newLocation = LocationShare.toLocationShare(locationList.get(0));
                newLocation.latitude = locationShare.latitude;
                newLocation.longitude = locationShare.longitude;
                storeLocation(newLocation);
                for (int i = 1; i < locationList.size(); i++) {
                    locationList.get(i).deleteInBackground();
                }
            }
        });
    }

    /**
     * Looks up the account, then the user's record, and deletes it. If the record lookup fails
     * because there is no record or there are several, nothing is deleted.
     */
    public static void removeMySharedLocation() {
        FacebookUtil.retrieveAccount(new FacebookUtil.RetrieveAccountCallback() {
            @Override
            public void onError(Exception exception) {
                Log.d(TAG, "Failed to retrieve account for myLocation:" + exception.getMessage());
            }

            @Override
            public void onComplete(FacebookAccount account) {
                retrieveLocation(account.id, new RetrieveLocationShareCallback() {
                    @Override
                    public void onSuccess(LocationShare myLocationShare) {
                        // The rebuilt object carries the fetched object id, which identifies the
                        // record to delete.
                        LocationShare.toParseObject(myLocationShare).deleteInBackground();
                    }

                    @Override
                    public void onFailure() {
                    }
                });
            }
        });
    }

    /**
     * Receives the result of the asynchronous lookup. onFailure carries no reason.
     */
    public interface RetrieveLocationShareCallback {
        public void onSuccess(LocationShare locationShare);

        public void onFailure();
    }
}
