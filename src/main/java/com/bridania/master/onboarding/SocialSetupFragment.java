/*
 * Onboarding screen with Facebook and Twitter toggles that mirror the login state stored in the
 * active social preferences, and that pass taps on to the hosting activity. The activity must
 * implement Callback, which onAttach resolves. The three button ids are registered in
 * onViewCreated and handled in onClick. refreshToggles re-reads the preferences when the view is
 * created, when it resumes, when it becomes visible and after a login tap, so the toggles only
 * display state and never hold it.
 */
package com.bridania.master.onboarding;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestToggle;

public class SocialSetupFragment extends BaseFragment {

    /**
     * Assigned in onViewCreated and null before then, so refreshToggles needs the view to exist.
     */
    private FestToggle mFacebookToggle;
    private FestToggle mTwitterToggle;

    private Callback mCallback;

    public static SocialSetupFragment newInstance() {
        return new SocialSetupFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity's Callback, obtained through the base class helper; every button
        // action goes through it.
        mCallback = castActivity(Callback.class);
    }

    public interface Callback {
        void onClickLoginFacebook();

        void onClickLoginTwitter();

        void onClickSocialSave();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.onboarding_social_setup_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mFacebookToggle = (FestToggle) view.findViewById(R.id.social_facebook_status_btn);
        mTwitterToggle = (FestToggle) view.findViewById(R.id.social_twitter_status_btn);

        registerForClickListener(new int[]{R.id.social_facebook_status_btn, R.id.social_twitter_status_btn, R.id.social_save_btn});

        refreshToggles();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // This hint can arrive before onViewCreated, while the toggles are still null, so the
        // refresh is wrapped to keep that case from failing.
        if (isVisibleToUser) {
            try {
                refreshToggles();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshToggles();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if(id == R.id.social_facebook_status_btn) {
            mCallback.onClickLoginFacebook();
            // State is re-read right after the callback; if the login finishes later, the toggle
            // only catches up on the next resume or visibility change.
            refreshToggles();
        } else if (id == R.id.social_twitter_status_btn) {
            mCallback.onClickLoginTwitter();
            refreshToggles();
        } else if (id == R.id.social_save_btn) {
            // Save does not refresh the toggles; the host decides what follows.
            mCallback.onClickSocialSave();
        } else {
            // Ids not handled here are passed to the base class.
            super.onClick(v);
        }
    }

    /**
     * Reads both flags from the active social preferences and writes them into the toggles. For
     * example, Facebook logged in and Twitter not gives a checked Facebook toggle and an unchecked
     * Twitter one.
     */
    public void refreshToggles() {
        boolean isFacebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();
        boolean isTwitterLoggedIn = PreferencesFactory.getActiveSocialPreferences().isTwitterLoggedIn();

        mFacebookToggle.setChecked(isFacebookLoggedIn);
        mTwitterToggle.setChecked(isTwitterLoggedIn);
    }

}
