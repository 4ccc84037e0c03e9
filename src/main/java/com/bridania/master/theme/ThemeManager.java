/*
 * Picks the action bar and scheduled-item colors. When the active app preferences say to override
 * dispatch colors, both methods use fixed color resources; otherwise they return the preferences'
 * accent color. The action bar text color always comes from a resource.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class ThemeManager {
    public static int getActionBarColor(Context context){
        if(PreferencesFactory.getActiveAppPreferences().shouldOverrideDispatchColors()){
            return context.getResources().getColor(R.color.actionbar_background);
        }
        else{
            return PreferencesFactory.getActiveAppPreferences().getAccentColor();
        }
    }

    public static int getActionBarTextColor(Context context){
        return context.getResources().getColor(R.color.actionbar_color);
    }


    public static int getScheduledTextColor(Context context) {
        if(PreferencesFactory.getActiveAppPreferences().shouldOverrideDispatchColors()){
            return context.getResources().getColor(R.color.lineup_list_item_scheduled);
        }
        else{
            return PreferencesFactory.getActiveAppPreferences().getAccentColor();
        }
    }
}
