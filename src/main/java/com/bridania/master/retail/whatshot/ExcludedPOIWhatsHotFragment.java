/*
 * Adds Facebook SDK lifecycle handling to the no-menu what's-hot list: a UiLifecycleHelper is
 * built once the view exists, given the saved state, and told each time the fragment resumes.
 */
package com.bridania.master.retail.whatshot;

import android.os.Bundle;
import android.view.View;

import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.facebook.UiLifecycleHelper;

public class ExcludedPOIWhatsHotFragment extends POIWhatsHotFragmentNoMenu {

    private final GlobalPreferences.MenuMode MENU_MODE = PreferencesFactory.getGlobalPreferences().getMenuMode();

    private UiLifecycleHelper uiHelper;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Built here because it needs the hosting activity; onViewCreated runs before onResume, so
        // uiHelper is set by the time onResume uses it.
        uiHelper = new UiLifecycleHelper(getActivity(), null);
        uiHelper.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        uiHelper.onResume();
    }
}
