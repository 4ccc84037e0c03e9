/*
 * Registers a new account from an email, a password and its confirmation, optionally linked to a
 * Facebook name and id. The Facebook button reads the account at once if Facebook is already
 * logged in. Otherwise it asks the host to start Facebook login and sets mFacebookClicked, so
 * onResume reads the account on return. The read fills the email field and stores the name and id,
 * which onClickSignUp passes to UserDataLoader.registerUser. Success finishes the host activity
 * and failure shows a notification.
 */
package com.bridania.master.sync.signup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.bridania.master.R;
import com.bridania.master.data.DataLoader;
import com.bridania.master.data.UserDataLoader;
import com.bridania.master.facebook.FacebookAccount;
import com.bridania.master.facebook.FacebookUtil;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sync.BaseSyncFragment;

public class SyncSignUpFragment extends BaseSyncFragment {

    public static final String TAG = SyncSignUpFragment.class.getSimpleName();

    private Callback mCallback;

    private EditText mEmailField;
    private EditText mPasswordField;
    private EditText mConfirmPasswordField;
    private ProgressDialog progressDialog;
    /**
     * Both stay empty until a Facebook account has been read, so a plain sign-up sends empty
     * strings for name and id.
     */
    private String mFacebookName = "";
    private String mFacebookId = "";

    /**
     * Set once the Facebook login screen is launched, so onResume knows to fetch the account when
     * the user returns. It is cleared once that fetch starts, so later resumes do not fetch it
     * again.
     */
    protected boolean mFacebookClicked = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mCallback = castActivity(Callback.class);
    }

    public static SyncSignUpFragment newInstance() {
        return new SyncSignUpFragment();
    }

    public SyncSignUpFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.sync_sign_up_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        registerForClickListener(new int[]{R.id.sync_signup_login_btn, R.id.sync_signup_btn,
                R.id.sync_signup_facebook_btn});

        mEmailField = (EditText) view.findViewById(R.id.sync_signup_email);
        mPasswordField = (EditText) view.findViewById(R.id.sync_signup_password);
        mConfirmPasswordField = (EditText) view.findViewById(R.id.sync_signup_confirm_password);

        progressDialog = new ProgressDialog(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Any progress dialog still showing from an earlier attempt is closed when the screen
        // returns.
        progressDialog.dismiss();

        // Both conditions must hold. If the user comes back without logging in to Facebook, the
        // flag stays set, so a later resume after a successful login still reads the account.
        if(mFacebookClicked && PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            mFacebookClicked = false;
            setFacebookDetails();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.sync_signup_login_btn) {
            mCallback.onClickLogIn();

        } else if (viewId == R.id.sync_signup_btn) {
            onClickSignUp();

        } else if (viewId == R.id.sync_signup_facebook_btn) {
            onClickFacebook();

        } else {
            super.onClick(v);
        }
    }

    protected void onClickFacebook() {
        if(!PreferencesFactory.getActiveSocialPreferences().isFacebookLoggedIn()){
            mCallback.onClickLoginFacebook();
            // The flag is set in the same call that starts login. onResume runs only when the user
            // comes back, so it sees the flag.
            mFacebookClicked = true;
        } else {
           // Already logged in, so the account is read straight away without leaving this screen.
           setFacebookDetails();
        }

    }

    private void onClickSignUp() {
        String email = mEmailField.getText().toString();
        String password = mPasswordField.getText().toString();
        String confirmPassword = mConfirmPasswordField.getText().toString();

        // As on the log-in screen, the dialog is shown before the input is checked, and each path
        // below dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(android.R.style.Widget_ProgressBar_Small);
        progressDialog.setMessage(getString(R.string.sync_signin_progress));
        progressDialog.show();

        if (isValidCredentials(email, password, confirmPassword)) {
            UserDataLoader.registerUser(getActivity(), mFacebookName, email, password, mFacebookId,
                    new DataLoader.OnPostDataLoaderListener() {
                        @Override
                        public void onFinished() {
                            progressDialog.dismiss();

                            Log.d(TAG, "user registration completed");
                            // The request may end after the fragment has left its activity, so the
                            // null check avoids finishing an activity that is gone.
                            Activity activity = getActivity();
                            if (activity != null) {
                                activity.finish();
                            }
                        }

                        @Override
                        public void onError() {
                            progressDialog.dismiss();

                            Log.d(TAG, "user registration error");

                            showNotification(R.string.sync_invalid_login);
                        }
                    }
            );
        } else {
            progressDialog.dismiss();
        }
    }

    protected void setFacebookDetails() {
        // The result comes back through the callback. onComplete overwrites the email field and
        // replaces any earlier name and id, and leaves both password fields untouched. On error
        // the field and stored values keep their previous contents and only a debug line is
        // logged.
        FacebookUtil.retrieveAccount(new FacebookUtil.RetrieveAccountCallback() {
            @Override
            public void onComplete(FacebookAccount facebookAccount) {
                mEmailField.setText(facebookAccount.email);
                mFacebookName = facebookAccount.name;
                mFacebookId = facebookAccount.id;
            }

            @Override
            public void onError(Exception exception) {
                Log.d(TAG, "Account retrieval failed: " + exception.getMessage());
            }
        });
    }

    private boolean isValidCredentials(String email, String password, String confirmPassword) {
        boolean isValid = false;

        if (TextUtils.isEmpty(email) || !email.contains("@")) {
            showNotification(R.string.sync_invalid_email);
        } else {
            if (TextUtils.isEmpty(password)) {
                showNotification(R.string.sync_no_password);
            } else if (password.length() < 8) {
                showNotification(R.string.sync_password_too_short);
            } else if (!password.equals(confirmPassword)) {
                showNotification(R.string.sync_different_passwords);
            } else {
                isValid = true;
            }
        }

        return isValid;
    }

    /**
     * Implemented by the host activity: onClickLogIn switches to the log-in screen, and
     * onClickLoginFacebook starts Facebook login, which the fragment follows up in onResume.
     */
    public interface Callback {
        void onClickLogIn();

        void onClickLoginFacebook();
    }
}
