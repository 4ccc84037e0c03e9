/*
 * Collects an email, name, password and confirmation, checks them locally, and creates or logs in
 * the account through User.loginOrRegisterUserWithEmail. On success it posts the user's email,
 * wrapped in a nested JSON object, with DataLoader and then calls onSuccessfulSignup. The "already
 * have an account" control forwards to onClickAppetizeLogin instead. The Callback is the host
 * activity once onboarding is complete, or the parent fragment, set in onViewCreated, while
 * onboarding is still running.
 */
package com.bridania.master.appetize.signup;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.bridania.master.R;
import com.bridania.master.appetize.base.BaseAppetizeFragment;
import com.bridania.master.appetize.utils.User;
import com.bridania.master.data.DataLoader;
import com.bridania.master.preferences.PreferencesFactory;

import org.json.JSONObject;

public class AppetizeSignupFragment extends BaseAppetizeFragment {

    public static final String TAG = AppetizeSignupFragment.class.getSimpleName();
    private Callback mCallback;
    private TextView alreadyAccount;
    private Button createAccount;
    private EditText mEmailField, mNameField, mPasswordField, mConfirmPasswordField;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Before onboarding is complete the host activity need not implement Callback; the parent
        // fragment supplies it later.
        if (PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            try {
                mCallback = castActivity(Callback.class);
            } catch (Exception e) {
                throw new ClassCastException(activity.toString()
                        + " must implement Callback");
            }
        }
    }

    /**
     * A fragment that does not implement Callback raises a ClassCastException naming it; a null
     * fragment leaves mCallback null.
     */
    public void onAttachFragment(Fragment fragment) {
        try {
            mCallback = (Callback) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString()
                    + " must implement Callback");
        }
    }

    public static AppetizeSignupFragment newInstance() {
        return new AppetizeSignupFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.appetize_create_account, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!PreferencesFactory.getGlobalPreferences().isOnboardingComplete()) {
            onAttachFragment(getParentFragment());
        }
        createAccount = (Button) view.findViewById(R.id.appetize_create_account);
        alreadyAccount = (TextView) view.findViewById(R.id.appetize_login_already);

        // One listener serves both controls and dispatches on the clicked view's id.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                int clickedId = v.getId();

                if (clickedId == R.id.appetize_create_account) {
                    onClickCreateAccount();
                } else if (clickedId == R.id.appetize_login_already) {
                    mCallback.onClickAppetizeLogin();
                }
            }
        };

        createAccount.setOnClickListener(listener);
        alreadyAccount.setOnClickListener(listener);

        mEmailField = (EditText) view.findViewById(R.id.appetize_signup_email);
        mNameField = (EditText) view.findViewById(R.id.appetize_signup_name);
        mPasswordField = (EditText) view.findViewById(R.id.appetize_signup_password);
        mConfirmPasswordField = (EditText) view.findViewById(R.id.appetize_signup_confirm);

        // Enter or D-pad center on the confirmation field submits the form on key-down only;
        // returning false leaves the event unconsumed.
        mConfirmPasswordField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                        case KeyEvent.KEYCODE_ENTER:
                            onClickCreateAccount();
                            break;
                        default:
                            break;
                    }
                }

                return false;
            }
        });
    }

    private void onClickCreateAccount() {
        String email = mEmailField.getText().toString();
        String name = mNameField.getText().toString();
        String password = mPasswordField.getText().toString();
        String confirmPassword = mConfirmPasswordField.getText().toString();

        // Invalid input gets one notification inside isValidCredentials and makes no network call.
        if (isValidCredentials(email, name, password, confirmPassword)) {
            User.loginOrRegisterUserWithEmail(email, password, name, null, getActivity(), new User.UserLoginResponseHandler() {

                @Override
                public void onSuccess(User user) {
                    try {
                        JSONObject appetizeUserInfo = new JSONObject();
                        appetizeUserInfo.put("username",user.getEmail());

                        JSONObject appetizeDataObject = new JSONObject();
                        appetizeDataObject.put("appetize", appetizeUserInfo);

                        JSONObject userInfoObject = new JSONObject();
                        userInfoObject.put("accounts", appetizeDataObject);

                        JSONObject userObject = new JSONObject();
                        userObject.put("user", userInfoObject);

                        Log.d(TAG, "Posting user info json: " + userObject.toString());
                        DataLoader.postUserInfo(getActivity().getApplicationContext(), userObject);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // This call sits outside the try, so the host learns of the signup even if
                    // posting user info threw.
                    mCallback.onSuccessfulSignup();
                }

                @Override
                public void onFailure(Throwable throwable, String message) {
                    // The server's message is shown as a short toast and the Callback is not
                    // called.
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Checks run in order and only the first problem is shown: the email must contain "@", then
     * the name must be non-empty, then the password must be non-empty and at least 5 characters,
     * then it must equal the confirmation exactly. For example, a bad email with an empty name
     * shows only the email message. "abcde" against "abcdE" passes the length check but shows the
     * mismatch message.
     */
    private boolean isValidCredentials(String email, String name, String password, String confirmPassword) {
        boolean isValid = false;

        if (!TextUtils.isEmpty(email) && email.contains("@")) {
            if (TextUtils.isEmpty(name)) {
                showNotification(R.string.appetize_valid_name);
            } else if (TextUtils.isEmpty(password)) {
                showNotification(R.string.appetize_signup_empty_password_error);
            } else if (password.length() < 5) {
                showNotification(R.string.appetize_short_pswd);
            } else if (!password.equals(confirmPassword)) {
                showNotification(R.string.appetize_passwords_match);
            } else {
                isValid = true;
            }
        } else {
            showNotification(R.string.appetize_valid_email);
        }

        return isValid;
    }

    /**
     * Implemented by the host activity or, during onboarding, by the parent fragment.
     */
    public interface Callback {

        void onSuccessfulSignup();

        void onClickAppetizeLogin();

    }
}
