/*
 * Relays clicks on the splash layout's skip and basic buttons to the host activity through
 * Callback, which onAttach obtains from the host with castActivity.
 */
package com.bridania.master.wristband;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Splash screen offering wristband registration or skipping it.
 * Marks the splash as shown once its view is created.
 */
public class WristbandSplashFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Set in onAttach and used by every handled branch of onClick, so the host activity has to
     * implement Callback.
     */
    private Callback mCallback;

    public static interface Callback {
        public void onClickBannarooWristBand();
        public void onClickBasicWristBand();
        public void onClickWristBandWebView();
        public void onClickSkip();
    }

    public static WristbandSplashFragment newInstance() {
        return new WristbandSplashFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.wristband_splash_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        PreferencesFactory.getGlobalPreferences().setSplashShown();
        // Only the skip and basic buttons are registered here, so they are the only views this
        // fragment's click handling expects.
        registerForClickListener(new int[]{R.id.wristband_skip_btn, R.id.wristband_basic_btn});
    }

    @Override
    public void onClick(View v) {
        // -999 matches no view, so those branches are never taken
        int id = v.getId();
        if (id == -999) {
            mCallback.onClickBannarooWristBand();
        } else if (id == R.id.wristband_basic_btn) {
            mCallback.onClickBasicWristBand();
        } else if (id == -999) {
            mCallback.onClickWristBandWebView();
        } else if (id == R.id.wristband_skip_btn) {
            mCallback.onClickSkip();
        } else {
            // Ids not handled here go to BaseFragment's own click handling.
            super.onClick(v);
        }
    }
}
