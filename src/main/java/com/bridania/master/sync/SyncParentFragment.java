/*
 * Shows the sync buttons in a layout that depends on whether a user is logged in, and passes skip,
 * log-in and sign-up taps to the host activity through Callback. Views are looked up once in
 * onViewCreated. refreshButtons re-reads the login state on every onResume, so the screen is up to
 * date when the user returns from another activity. Log-out is handled here: once UserDataLoader
 * reports success, all AttendingDao records are removed and the buttons are refreshed.
 */
package com.bridania.master.sync;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.onboarding.BaseOnboardingActivity;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;
import com.garravik.data.wrapper.AttendingDao;

public class SyncParentFragment extends BaseFragment {

    private static final String TAG = SyncParentFragment.class.getSimpleName();

    private View mLoginSignupHolder;
    private FestButton mSkipBtn;
    /**
     * Holds the skip button's text from the layout, so refreshButtons can put it back after it has
     * been replaced by the continue label.
     */
    private CharSequence mSkipDefaultText;
    private View mLogOutBtn;
    private Callback mCallback;

    public static SyncParentFragment newInstance() {
        return new SyncParentFragment();
    }

    public SyncParentFragment() {

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host activity must implement Callback; onClick uses it for skip, log-in and sign-up.
        mCallback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.sync_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginSignupHolder = view.findViewById(R.id.sync_login_singup_holder);
        mLogOutBtn = view.findViewById(R.id.sync_log_out_btn);

        mSkipBtn = (FestButton) view.findViewById(R.id.sync_skip_btn);
        mSkipDefaultText = mSkipBtn.getText();

        // Taps on these four views reach onClick below.
        registerForClickListener(new int[]{R.id.sync_skip_btn, R.id.sync_setup_login_btn,
                R.id.sync_setup_signup_btn, R.id.sync_log_out_btn});

        // The header is shown only when the host is an onboarding activity and is hidden in every
        // other host.
        if (!(getActivity() instanceof BaseOnboardingActivity)) {
            view.findViewById(R.id.sync_header).setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshButtons();
    }

    /**
     * When logged in, shows the log-out button, hides the log-in/sign-up holder and relabels skip
     * as continue. When logged out, it does the reverse and restores the saved skip text. It uses
     * the views found in onViewCreated, so it must not run before that.
     */
    private void refreshButtons() {
        if(PreferencesFactory.getUserPreferences().isUserLoggedIn()) {
            mLogOutBtn.setVisibility(View.VISIBLE);
            mLoginSignupHolder.setVisibility(View.GONE);

            mSkipBtn.setText(getString(R.string.onboarding_continue));
        } else {
            mLogOutBtn.setVisibility(View.GONE);
            mLoginSignupHolder.setVisibility(View.VISIBLE);

            mSkipBtn.setText(mSkipDefaultText);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sync_skip_btn) {
            mCallback.onClickSyncSkip();

        } else if (viewId == R.id.sync_setup_login_btn) {
            mCallback.onClickSyncLogIn();

        } else if (viewId == R.id.sync_setup_signup_btn) {
            mCallback.onClickSyncSignUp();

        } else if (viewId == R.id.sync_log_out_btn) {
            onClickSyncLogOut();

        } else {
            // Any other id falls through to the base fragment's handler.
            super.onClick(v);
        }
    }

    private void onClickSyncLogOut() {
        // When nobody is logged in the tap is ignored and no log-out request is made.
        if (PreferencesFactory.getUserPreferences().isUserLoggedIn()) {
            UserDataLoader.logOutUser(getActivity(), new DataLoader.OnPostDataLoaderListener() {
                @Override
                public void onFinished() {
                    // Clears the stored attending records belonging to the signed-out user, and
                    // refreshButtons then shows the logged-out layout. On error the buttons stay
                    // as they are and only a debug line is logged.
                    new AttendingDao().removeAll();
                    refreshButtons();
                }

                @Override
                public void onError() {
                    Log.d(TAG, "error signing out user");
                }
            });
        }
    }

    /**
     * Implemented by the host activity, which decides where each choice leads.
     */
    public interface Callback {
        void onClickSyncSkip();

        void onClickSyncSignUp();

        void onClickSyncLogIn();
    }
}
