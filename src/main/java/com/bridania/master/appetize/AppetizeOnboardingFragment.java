/*
 * Shows an onboarding screen with login, signup and skip buttons inside a parent fragment, and
 * forwards each click to that parent through the Callback interface. The parent must implement
 * Callback, because the view setup casts it. When the user is already logged in, the login and
 * signup buttons are hidden, a success text is shown and the skip button reads as a continue
 * button. This check runs when the view is created and again on every resume.
 */
package com.bridania.master.appetize;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.appetize.utils.Preferences;
import com.bridania.master.appetize.utils.User;
import com.bridania.master.preferences.AppPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestButton;

public class AppetizeOnboardingFragment extends Fragment {

    private Callback mCallback;

    Button skipBtn;
    FestButton onboardingLoginBtn;
    FestButton onboardingSignupBtn;
    LinearLayout buttonContainer;
    TextView loggedInText;

    /**
     * Implemented by the parent fragment, which decides which screen follows each button.
     */
    public interface Callback {
        void onClickAppetizeLogin();
        void onClickAppetizeSignup();
        void onClickAppetizeSkip();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Called directly from onViewCreated with the parent fragment. A parent that does not
     * implement Callback fails here with a ClassCastException that names it.
     */
    public void onAttachFragment(Fragment childFragment) {
        try {
            mCallback = (Callback) childFragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(childFragment.toString()
                    + " must implement Callback");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.appetize_onboarding, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        onAttachFragment(getParentFragment());

        onboardingLoginBtn = (FestButton) view.findViewById(R.id.appetize_onboarding_login);
        onboardingSignupBtn = (FestButton) view.findViewById(R.id.appetize_onboarding_signup);

        // Loads the same Appetize settings into the static Preferences fields as
        // AppetizeActivity.onCreate does, each time the view is created.
        AppPreferences appPrefs = PreferencesFactory.getActiveAppPreferences();
        Preferences.API_KEY = appPrefs.getResString(R.string.APPETIZE_API_KEY);
        Preferences.venueId = appPrefs.getResInteger(R.integer.APPETIZE_VENUE_ID);
        Preferences.sourceServerParam = appPrefs.getResString(R.string.APPETIZE_SOURCE_SERVER_PARAM);
        Preferences.isAppetizeLogEnabled = appPrefs.getResBoolean(R.bool.APPETIZE_IS_LOG_ENABLED);
        Preferences.isUsingStageAPI = appPrefs.getResBoolean(R.bool.APPETIZE_IS_USING_STAGE_API);
        Preferences.showPoweredByAppetizeBadge = appPrefs.getResBoolean(R.bool.APPETIZE_SHOW_APPETIZE_BADGE);

        // One listener serves all three buttons and dispatches on the clicked view's id; any other
        // id is ignored.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final int id = v.getId();

                if (id == R.id.appetize_onboarding_login) {
                    mCallback.onClickAppetizeLogin();
                } else if (id == R.id.appetize_onboarding_signup) {
                    mCallback.onClickAppetizeSignup();
                } else if (id == R.id.appetize_onboarding_skip) {
                    mCallback.onClickAppetizeSkip();
                }
            }
        };

        onboardingLoginBtn.setOnClickListener(listener);
        onboardingSignupBtn.setOnClickListener(listener);
        // Must run before the skip listener is set, because checkUserLoggedIn is where skipBtn is
        // looked up. On first creation skipBtn would otherwise still be null here.
        checkUserLoggedIn(view);
        skipBtn.setOnClickListener(listener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rechecks on return, so a login completed on another screen switches this one to its
        // logged-in state.
        checkUserLoggedIn(getView());
    }

    /**
     * Looks the views up again from the given root on each call. It only switches to the logged-in
     * layout and never restores the buttons when the user is not logged in.
     */
    private void checkUserLoggedIn(View v) {
        buttonContainer = (LinearLayout) v.findViewById(R.id.appetize_onboarding_button_container);
        loggedInText = (TextView) v.findViewById(R.id.appetize_onboarding_success_text);
        skipBtn = (Button) v.findViewById(R.id.appetize_onboarding_skip);

        if (User.isUserLogged(getActivity().getApplicationContext())) {
            buttonContainer.setVisibility(View.GONE);
            loggedInText.setVisibility(View.VISIBLE);
            skipBtn.setText(R.string.appetize_onboarding_continue);
        }
    }
}
