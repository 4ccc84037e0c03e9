/*
 * Keeps map settings for one app id: stored user choices such as the employee-map toggle and the
 * parking-password prompt, plus fixed flags and names read from resources. Where a getter passes a
 * resource value as the default, a saved value replaces the packaged one. Saved pins sit in
 * numbered slots whose five keys loadPinV3, savePinV3 and clearPin build by the same pattern, so
 * callers must pass them the same prefix and index. Category visibility is stored under the
 * category's hash code.
 */
package com.bridania.master.preferences;

import android.content.Context;
import android.util.Log;

import com.bridania.master.R;
import com.garravik.data.model.Pin;

public class MapPreferences extends AppAwarePreferences {

    private static final String TAG = MapPreferences.class.getSimpleName();

    /**
     * Storage keys; PreferencesManager prefixes each one before it reaches the store.
     */
    private static final String T_PREF_EMPLOYEE = "MP_PREF_004";
    private static final String T_PREF_HYBRID = "MP_PREF_005";
    private static final String T_PREF_PARKING_PASSWORD = "MP_PREF_003";
    private static final String T_PREF_REQUEST_PASS = "MP_PREF_007";

    MapPreferences(Context ctx, int appId) {
        super(ctx, MapPreferences.class.getSimpleName(), appId );
    }

    /*
     * Employee Map Preferences
     */
    public boolean toggleEmployeeMap(){
        // Writes the inverse of the stored flag and then reads it back, so the return is what
        // storage now holds: unset (false) becomes true and true is returned; if the commit fails,
        // the old value comes back.
        putBoolean(T_PREF_EMPLOYEE, !isEmployeeMapOn());
        return isEmployeeMapOn();
    }

    public boolean isEmployeeMapOn(){
        return getBoolean(T_PREF_EMPLOYEE, false);
    }

    public boolean shouldRequestParkingPassword() {
        // Defaults to true, so the password is asked for until setRequestParkingPassword(false) is
        // stored.
        return getBoolean(T_PREF_REQUEST_PASS, true);
    }

    public void setRequestParkingPassword(boolean requestPass) {
        putBoolean(T_PREF_REQUEST_PASS, requestPass);
    }

    public String getParkingPassword() {
        return getString(T_PREF_PARKING_PASSWORD, getResString(R.string.MP_PARKING_PASSWORD));
    }

    public boolean hasPinsEnabledByDefault() { return getResBoolean(R.bool.MP_PINS_ENABLED_BY_DEFAULT); }

    public boolean hasEmployeeMapEnabled() {
        return getResBoolean(R.bool.MP_MAP_EMPLOYEE_ENABLED);
    }

    public boolean hasHybridMapEnabled() {
        // A stored hybrid flag wins; without one, the resource flag decides.
        return getBoolean(T_PREF_HYBRID, getResBoolean(R.bool.MP_HYBRID_MAP_ENABLED));
    }

    public boolean hasPinCaddySponsorEnabled() {
        return getResBoolean(R.bool.MP_PIN_CADDY_SPONSER_ENABLED);
    }

    public String getVenuePinName() {
        return getResString(R.string.MP_PIN_VENUE_NAME);
    }

    public String getSavedPinName() {
        return getResString(R.string.MP_PIN_SAVED_NAME);
    }

    public Pin loadPinV3(String pinPrefix, int index, String pinColor) {
        Pin pin = null;

        // Slot keys join prefix, index and suffix, e.g. prefix "pin" and index 2 give "pin2_lat";
        // savePinV3 and clearPin build identical keys.
        String s_lat = pinPrefix + (index) + "_lat";
        String s_long = pinPrefix + (index) + "_long";
        String s_title = pinPrefix + (index) + "_title";
        String s_snippet = pinPrefix + (index) + "_snippet";
        String s_drawable = pinPrefix + (index) + "_drawale";

        double ret_lat = getDouble(s_lat, 0);
        double ret_long = getDouble(s_long, 0);
        String ret_title = getString(s_title, "Saved Pin");
        String ret_snippet = getString(s_snippet, null);
        String ret_drawable = getString(s_drawable, pinColor);

        // Latitude and longitude both default to 0, so an unset slot, and equally a pin stored at
        // exactly 0,0, returns null.
        if( !(ret_lat == 0 && ret_long == 0) ) {
            pin = new Pin();
            // Id from coordinates, slot and prefix: lat 34.5 and long -116.2 sum to -81.7, abs
            // gives 81.7, the cast gives 81, then index 2 and the prefix hash code are added.
            pin.setPinId( (long) Math.abs(ret_lat + ret_long) + index + pinPrefix.hashCode() );
            pin.setLabel(ret_title);
            pin.setLatitude(ret_lat);
            pin.setLongitude(ret_long);
            pin.setColor(ret_drawable);


            Log.d(TAG, "SAVE(" + index + "):\n" + s_lat + ":" + pin.getLatitude() + "\n" + s_long + ":" + pin.getLongitude() + "\n"
                    + s_title + ":" + pin.getLabel() + "\n" + "\n");

        }

        return pin;
    }

    public void savePinV3(String pinPrefix, int index, Pin pin) {

        String s_lat = pinPrefix + (index) + "_lat";
        String s_long = pinPrefix + (index) + "_long";
        String s_title = pinPrefix + (index) + "_title";
        String s_snippet = pinPrefix + (index) + "_snippet";
        String s_drawable = pinPrefix + (index) + "_drawale";

        Log.d(TAG, "SAVE(" + index + "):\n" + s_lat + ":" + pin.getLatitude() + "\n" + s_long + ":" + pin.getLongitude() + "\n"
                + s_title + ":" + pin.getLabel() + "\n" + "\n");

        // Each put commits on its own, so a failed commit part way can leave the slot with only
        // some keys updated; pin must be non-null.
        putDouble(s_lat, pin.getLatitude());
        putDouble(s_long, pin.getLongitude());
        putString(s_title, pin.getLabel());
        putString(s_drawable, pin.getColor());
    }

    public void clearPin(String pinPrefix, int index) {
        String s_lat = pinPrefix + (index) + "_lat";
        String s_long = pinPrefix + (index) + "_long";
        String s_title = pinPrefix + (index) + "_title";
        String s_snippet = pinPrefix + (index) + "_snippet";
        String s_drawable = pinPrefix + (index) + "_drawale";

        // Removes all five slot keys, one commit each, after which loadPinV3 for this slot returns
        // null.
        remove(s_lat);
        remove(s_long);
        remove(s_title);
        remove(s_snippet);
        remove(s_drawable);
    }

    public boolean pinCategoryEnabled(String category) {
        // The key is the decimal hash code, e.g. "a" gives "97"; unset categories take the
        // packaged default through the active map preferences. category must be non-null.
        return getBoolean(String.valueOf(category.hashCode()), PreferencesFactory.getActiveMapPreferences().hasPinsEnabledByDefault());
    }

    public void setPinCategoryEnabled(String category, boolean enabled) {
        putBoolean(String.valueOf(category.hashCode()), enabled);
    }

    public boolean getTiltGesturesEnabled() {
        return getResBoolean(R.bool.MP_TILT_GESTURE_ENABLED);
    }

    public boolean getRotateGesturesEnabled() {
        return getResBoolean(R.bool.MP_ROTATE_GESTURE_ENABLED);
    }
}
