/*
 * Saves one wristband's id, first and last name, email and phone in per-app preferences and
 * rebuilds a FestWristband from them. storeCurrentWristband and retrieveCurentWristband use the
 * same keys, so a stored wristband reads back with the same five fields. Any field never stored
 * comes back as "".
 */
package com.bridania.master.preferences;

import android.content.Context;

import com.bridania.master.wristband.BaseWristband;
import com.bridania.master.wristband.FestWristband;

public class WristbandPreferences extends BaseProjectAccessiblePreferences {

    /**
     * The app id is passed to the base class together with this class's simple name.
     */
    public WristbandPreferences(Context ctx, int appId) {
        super(ctx, WristbandPreferences.class.getSimpleName(), appId);
    }

    @Override
    protected String getPreferencePrefixString() {
        return "wristband_prefs_";
    }

    public BaseWristband retrieveCurentWristband() {
        // Passes id, first name, last name, email and phone in that order. Missing fields read as
        // "", so a wristband object is returned even when nothing was saved.
        return new FestWristband(
                getId(),
                getFirstName(),
                getLastName(),
                getEmail(),
                getPhone()
        );
    }

    public void storeCurrentWristband(BaseWristband wristband) {
        putId(wristband.getId());
        putString("WP_PREF_001", wristband.getFirstName());
        putString("WP_PREF_002", wristband.getLastName());
        putString("WP_PREF_003", wristband.getEmail());
        putString("WP_PREF_004", wristband.getPhone());
    }

    public String getFirstName() {
        return getString("WP_PREF_001", "");
    }

    public String getLastName() {
        return getString("WP_PREF_002", "");
    }

    public String getEmail() {
        return getString("WP_PREF_003", "");
    }

    public String getPhone() {
        return getString("WP_PREF_004", "");
    }

    public void putId(String id) {
        putString("WP_PREF_005", id);
    }

    public String getId() {
        return getString("WP_PREF_005", "");
    }

    public void putIsActivated(boolean isActivated) {
        putBoolean("WP_PREF_008", isActivated);
    }

}
