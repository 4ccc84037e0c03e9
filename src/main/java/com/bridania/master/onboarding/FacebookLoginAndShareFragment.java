/*
 * An onboarding screen with a Facebook login toggle and two sharing toggles, one for schedule and
 * one for location. Login and continue taps go to the host activity through Callback. Each sharing
 * tap writes the flipped value straight into ScheduleShareManager or LocationShareManager.
 * refreshToggles then reads the managers and the active social preferences again, so the widgets
 * show stored state rather than their own tapped state. It runs when the view is created, on each
 * resume and after each sharing tap.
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
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.sharing.ScheduleShareManager;
import com.bridania.master.view.FestToggle;

public class FacebookLoginAndShareFragment extends BaseFragment{

    /**
     * The host activity implements this, and onAttach obtains it through castActivity.
     */
    public interface Callback
    {
        /**
         * The arguments are the values read back from the share managers when the save button is
         * tapped.
         */
        void onClickShareContinue(boolean scheduleSharing, boolean locationSharing);
        void onClickLoginFacebook();
    }

    private Callback mCallback;
    private FestToggle mFacebookToggle;
    private FestToggle mScheduleShare;
    private FestToggle mLocationShare;
    private View mScheduleShareHolder;
    private View mLocationShareHolder;

    /**
     * Binds mCallback, which every login and save tap uses.
     */
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.onboarding_facebook_login_and_share_fragment, container, false);
    }

    public void onViewCreated(View v, Bundle savedInstanceState)
    {
        super.onViewCreated(v, savedInstanceState);

        mFacebookToggle = (FestToggle) v.findViewById(R.id.share_facebook_status_btn);
        mScheduleShare = (FestToggle) v.findViewById(R.id.share_schedule_status_btn);
        mLocationShare = (FestToggle) v.findViewById(R.id.share_location_status_btn);
        mScheduleShareHolder = v.findViewById(R.id.share_schedule_status_holder);
        mLocationShareHolder = v.findViewById(R.id.share_location_status_holder);

        // A sharing row, label included, is removed from layout when its manager reports the
        // feature unavailable.
        mScheduleShareHolder.setVisibility(ScheduleShareManager.isSharingScheduleAvailable() ? View.VISIBLE : View.GONE);
        mLocationShareHolder.setVisibility(LocationShareManager.isSharingLocationAvailable() ? View.VISIBLE : View.GONE);

        // Registers the three toggles and the save button so their taps reach onClick below.
        registerForClickListener(new int[]{R.id.share_facebook_status_btn, R.id.share_schedule_status_btn, R.id.share_location_status_btn, R.id.share_save_btn});

        refreshToggles();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Reads state again on resume, so changes made while the fragment was not in front show in
        // the toggles.
        refreshToggles();
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();

        // This tap changes no state here. The host handles login, and the toggle's checked state
        // follows preferences on the next refresh.
        if (id == R.id.share_facebook_status_btn)
        {
            mCallback.onClickLoginFacebook();
        }
        else if (id == R.id.share_schedule_status_btn)
        {
            // Flips the stored value, not the widget's own state, then syncs the widget to it.
            ScheduleShareManager.setSharingSchedule(!ScheduleShareManager.isSharingSchedule());
            refreshToggles();
        }
        else if (id == R.id.share_location_status_btn)
        {
            LocationShareManager.setSharingLocation(!LocationShareManager.isSharingLocation());
            refreshToggles();
        }
        else if (id == R.id.share_save_btn)
        {
            mCallback.onClickShareContinue(ScheduleShareManager.isSharingSchedule(), LocationShareManager.isSharingLocation());
        }
        else
        {
            // Any other id is left to the base class.
            super.onClick(v);
        }
    }

    /**
     * Mirrors stored login and sharing state into the widgets. It needs onViewCreated to have
     * assigned the toggles first.
     */
    private void refreshToggles()
    {
        boolean facebookLoggedIn = PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn();

        mFacebookToggle.setChecked(facebookLoggedIn);

        mScheduleShare.setEnabled(facebookLoggedIn);
        mLocationShare.setEnabled(facebookLoggedIn);

        mScheduleShare.setChecked(ScheduleShareManager.isSharingSchedule());
        mLocationShare.setChecked(LocationShareManager.isSharingLocation());
    }
}
